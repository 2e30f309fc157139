/*
 * Checks MainActivity on its own and through the routes into it. It covers the profile saved at
 * start, footer navigation, refusals, the unread badge, the banner and news popup, push tokens and
 * notifications, permission prompts, and the page and image viewers. Most tests create a user on
 * the server and sign in through open. They then poll with until, because each screen fetches its
 * data on its own. alert and alerts search every dialog shown so far. push and tap replay a
 * notification's route from the messaging service through SplashActivity to MainActivity.
 */
package com.dallenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

import host.Host;

public class MainScreenTest extends StubTest {

    private MainActivity open(User user, int registCd) {
        // Signing in before the activity is built lets its start read this sign-in and registCd.
        signIn(user, registCd);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Fragment shown(MainActivity main) {
        // Whatever fragment now fills R.id.container; tests compare it with the screen class they
        // expect.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** A shown AlertDialog with this message (progress dialogs may come after it). */
    private static AlertDialog alert(String text) {
        // Searches every dialog shown so far, not only the latest. It returns one still showing
        // whose whole message matches, or null when there is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && text.contentEquals(shadowOf((AlertDialog) d).getMessage())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** How many AlertDialogs with this message have been shown. */
    private static int alerts(String text) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs count too, so a message shown twice yields 2.
            if (d instanceof AlertDialog && text.contentEquals(shadowOf((AlertDialog) d).getMessage())) n++;
        }
        return n;
    }

    private static int icon(MainActivity main, int id) {
        // The resource id the footer image was made from; tests compare a button's icon before and
        // after a tap.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensWithTheProfileSavedAndTheSearchGrid() throws Exception {
        User me = newUser(DEVICE, "たろう", 1, 30, "35.69", "139.69");
        MainActivity main = open(me, 2);

        // The profile arrives asynchronously, so wait for the nickname before reading the other
        // preferences.
        until("profile", () -> "たろう".equals(pref("PROFILE_NICK_NAME")));
        assertEquals(1, AppUtils.getIntPreference(context(), "PREFS", "PROFILE_SEX_CD"));
        assertEquals("日本, 東京都, 新宿区", pref("PROFILE_ADDRESS"));
        assertEquals(birthYear(30), AppUtils.getIntPreference(context(), "PREFS", "PROFILE_BIRTH_YEAR"));
        assertEquals(1, AppUtils.getIntPreference(context(), "PREFS", "OPEN_LOCATION"));
        assertEquals(2, AppUtils.getIntPreference(context(), "PREFS", "REGIST_CD"));
        assertTrue(shown(main) instanceof SearchThumbnailFragment);
        assertEquals(context().getString(R.string.headerSearch), ((TextView) main.findViewById(R.id.headerTitle)).getText().toString());
        // No banner was set for this user, so the footer web view stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.footerWebBanner).getVisibility());
    }

    @Test
    public void footerButtonsSwapTheScreenAndBackReturnsToTheChatList() throws Exception {
        User me = newUser(DEVICE, "たろう", 0, 30, "35.69", "139.69");
        MainActivity main = open(me, 2);
        until("grid", () -> shown(main) instanceof SearchThumbnailFragment);

        main.findViewById(R.id.btnNavChat).performClick();
        until("chat list", () -> shown(main) instanceof HomeFragment);
        // Both the chosen button and the one it replaced change icon; the ids are compared as they
        // stand.
        assertEquals(0x7f08009e, icon(main, R.id.btnNavChat));
        assertEquals(0x7f0800a3, icon(main, R.id.btnNavSearch));

        main.findViewById(R.id.btnNavHistory).performClick();
        until("favorites", () -> shown(main) instanceof FavoriteFragment);
        assertEquals(0x7f0800a0, icon(main, R.id.btnNavHistory));
        assertEquals(0x7f08009d, icon(main, R.id.btnNavChat));

        main.findViewById(R.id.btnNavSearch).performClick();
        until("grid", () -> shown(main) instanceof SearchThumbnailFragment);
        assertEquals(0x7f0800a4, icon(main, R.id.btnNavSearch));

        // The point screen goes on the back stack instead of replacing the grid. Back returns to
        // the grid, and Back from the grid goes to the chat list.
        main.findViewById(R.id.btnNavPoint).performClick();
        until("point screen on the back stack", () -> main.getSupportFragmentManager().getBackStackEntryCount() == 1);
        main.findViewById(R.id.btnBack).performClick();
        until("back to grid", () -> shown(main) instanceof SearchThumbnailFragment);
        main.findViewById(R.id.btnBack).performClick();
        until("chat list", () -> shown(main) instanceof HomeFragment);

        main.findViewById(R.id.btnSetting).performClick();
        assertEquals(SettingActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void withoutAProfileTheUserIsProvisionalAndHistoryIsRefused() throws Exception {
        MainActivity main = open(provisionalUser(DEVICE), 0);
        // The user was signed in with registCd 0; the screen itself sets REGIST_CD to 1 when it
        // finds no profile.
        until("provisional", () -> AppUtils.getIntPreference(context(), "PREFS", "REGIST_CD") == 1);
        assertEquals("", pref("PROFILE_NICK_NAME"));

        main.findViewById(R.id.btnNavHistory).performClick();
        String required = context().getString(R.string.dialogMessage21);
        until("profile required", () -> dialogShows(required));
        assertFalse(shown(main) instanceof FavoriteFragment);
        // The dialog's positive button opens SettingActivity in "regist" mode instead of the
        // history tab.
        dialogWith(required).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent regist = started(main);
        assertEquals(SettingActivity.class.getName(), regist.getComponent().getClassName());
        assertEquals("regist", regist.getStringExtra("mode"));
    }

    @Test
    public void aFailedProfileReplyShowsTheServersMessage() throws Exception {
        User me = newUser(DEVICE, "たろう", 0, 30, "35.69", "139.69");
        // The server refuses every request made with this key.
        me.key = "expired-key";
        open(me, 2);
        // The profile's reply and the grid's both carry it.
        until("message", () -> alerts("ログイン情報を確認できません。アプリを再起動してください。") == 2);
        // The server's own message replaces the generic error, and nothing of the profile is
        // stored.
        assertEquals(0, alerts(context().getString(R.string.dialogErrorMessage)));
        assertEquals("", pref("PROFILE_NICK_NAME"));
    }

    @Test
    public void theBadgeShowsWhileAMessageIsUnread() throws Exception {
        User me = newUser(DEVICE, "たろう", 0, 30, "35.69", "139.69");   // sign-up leaves a welcome message
        MainActivity main = open(me, 2);
        View badge = main.findViewById(R.id.unreadBadge);
        until("badge", () -> badge.getVisibility() == View.VISIBLE);

        // getAllMessages answers tab-separated fields, the first being the welcome message's id.
        // Reading it through the server marks it read outside the app, and the next footer tap
        // refreshes the badge.
        String welcome = call("messages/getAllMessages?id=" + me.key).split("\t")[0];
        call("messages/getMessage?id=" + me.key + "&message_id=" + welcome);   // read on another device
        main.findViewById(R.id.btnNavSearch).performClick();
        until("no badge", () -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void theBannerLinksToAPageAndTheNewsPopupCloses() throws Exception {
        User me = newUser(DEVICE, "たろう", 0, 30, "35.69", "139.69");
        String banner = server.baseUrl() + "files/payment.html";
        // Both are stored on the server before the activity starts, so its first requests find
        // them.
        server.state.setBanner(me.id, banner);
        server.state.setNews(me.id, "メンテナンスのお知らせ");
        MainActivity main = open(me, 2);

        WebView footer = main.findViewById(R.id.footerWebBanner);
        until("banner", () -> footer.getVisibility() == View.VISIBLE);
        assertEquals(banner, shadowOf(footer).getLastLoadedUrl());
        String link = "https://example.invalid/campaign";
        // Returning true means the WebView does not follow the link; the app opens it in
        // WebViewActivity instead.
        assertTrue(shadowOf(footer).getWebViewClient().shouldOverrideUrlLoading(footer, link));
        WebViewActivity page = next(main, WebViewActivity.class);
        assertEquals(link, shadowOf((WebView) page.findViewById(R.id.webContent)).getLastLoadedUrl());

        // The news popup is added under the activity's content view, not shown as a dialog. It
        // loads getAndroidInformations with the user's key, and its close button removes it.
        View root = main.findViewById(android.R.id.content);
        until("news", () -> root.findViewById(R.id.webContent) != null);
        WebView news = root.findViewById(R.id.webContent);
        assertEquals(server.baseUrl() + "articles/getAndroidInformations/?id=" + me.key, shadowOf(news).getLastLoadedUrl());
        assertTrue(Host.page(news).contains("メンテナンスのお知らせ"));
        ((View) news.getParent()).findViewById(R.id.btnClose).performClick();
        assertNull(root.findViewById(R.id.webContent));
    }

    /**
     * Has Firebase keep a push token, as it does after fetching one (its token store's saveToken),
     * so that getToken() answers it without asking Google's servers, which this machine can't reach.
     */
    private static void firebaseHasToken(String token) throws Exception {
        FirebaseMessaging.getInstance();   // opens Firebase's token store
        // The store is a static field, hence get(null).
        Field field = FirebaseMessaging.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(null);
        Method save = store.getClass().getDeclaredMethod("saveToken", String.class, String.class, String.class, String.class);
        save.setAccessible(true);
        // Saves the token under the app's own sender id, as a completed fetch would.
        save.invoke(store, "", context().getString(R.string.gcm_defaultSenderId), token, "1");
    }

    @Test
    public void thePushTokenIsSentOnce() throws Exception {
        User me = newUser(DEVICE, "たろう", 0, 30, "35.69", "139.69");
        firebaseHasToken("token-1");
        // buildActivity comes before signIn and setup comes after it, so the activity's start sees
        // the sign-in.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
        signIn(me, 2);
        MainActivity main = screen.setup().get();
        // Waits on appController.resumed before reading what the server stored as the notification
        // id.
        until("token sent", () -> main.appController.resumed);
        assertEquals("token-1", server.state.userById(me.id).getNotificationId());

        firebaseHasToken("token-2");   // once sent, a token is not sent again while the app runs
        // A pause and resume would give a resend its chance; the sleep leaves time for any request
        // before the server is checked again.
        screen.pause().resume();
        Thread.sleep(500);
        until("resumed", () -> true);
        assertEquals("token-1", server.state.userById(me.id).getNotificationId());
    }

    /** Delivers a data message to the app's messaging service as the host does, and answers the notification posted. */
    private static Notification push(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder(DEVICE + "@fcm.googleapis.com");
        // keyValues come in pairs: a key at each even index, its value right after.
        for (int i = 0; i < keyValues.length; i += 2) message.addData(keyValues[i], keyValues[i + 1]);
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        service.onMessageReceived(message.build());
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The app posts under id 1, and getNotification gives null when nothing was posted.
        // cancelAll empties the manager so the next push starts clean.
        Notification posted = shadowOf(manager).getNotification(1);
        manager.cancelAll();
        return posted;
    }

    /** Taps the notification: its intent starts SplashActivity, whose start chain opens MainActivity. */
    private static MainActivity tap(Notification notification) {
        // The intent wrapped in the notification's PendingIntent, as the system would launch it.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        return next(splash, MainActivity.class);
    }

    @Test
    public void aPushMessageOpensTheSystemMessageThroughTheStartChain() throws Exception {
        User me = newUser(DEVICE, "たろう", 0, 30, "35.69", "139.69");
        signIn(me, 2);
        // The first tab-separated field is the welcome message's id, which the push below points
        // at.
        String welcome = call("messages/getAllMessages?id=" + me.key).split("\t")[0];

        // Type 3 with a message id opens the system message, not a chat.
        Notification notification = push("message", "運営事務局からのお知らせ", "message_id", welcome, "type", "3");
        assertEquals("channel1", notification.getChannelId());
        assertEquals("運営事務局からのお知らせ", shadowOf(notification).getContentText());

        MainActivity main = tap(notification);
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(manager.getNotificationChannel("channel1") != null);
        until("system message", () -> shown(main) instanceof SystemChatFragment);
        TextView text = main.findViewById(R.id.systemMessage);
        until("message text", () -> text.getText().toString().startsWith("たろうさん、ご登録ありがとうございます。"));
    }

    @Test
    public void aPushMessageOpensAChatOrAProfile() throws Exception {
        User me = newUser(DEVICE, "たろう", 0, 30, "35.69", "139.69");
        User her = newUser("device-2", "はなこ", 1, 25, "35.70", "139.70");
        signIn(me, 2);
        // The second tab-separated field of sendMessage's answer is the new message's id.
        String chat = call("messages/sendMessage?id=" + her.key + "&user_id=" + me.id + "&type=1&message=hello").split("\t")[1];

        // With only user_id, the tap opens that user's profile.
        MainActivity profile = tap(push("message", "足あとがつきました", "user_id", String.valueOf(her.id)));
        until("profile", () -> shown(profile) instanceof ProfileFragment);
        assertEquals(her.id, shown(profile).getArguments().getInt("userId"));

        // A message id with its type wins over a user id.
        MainActivity main = tap(push("message", "はなこさんからメッセージ", "message_id", chat, "type", "2", "user_id", String.valueOf(her.id)));
        until("chat", () -> shown(main) instanceof ChatFragment);
        assertEquals(Long.parseLong(chat), shown(main).getArguments().getLong("messageId"));
        assertEquals(2, shown(main).getArguments().getInt("messageTypeCd"));

        assertNull(push("message_id", chat, "type", "2"));   // no text: nothing is posted
    }

    @Test
    public void permissionsAreAskedAtTheStart() throws Exception {
        User me = newUser(DEVICE, "たろう", 0, 30, "35.69", "139.69");
        ((AppController) context()).stopped = true;   // a restored uid: location is asked for
        MainActivity main = open(me, 2);
        // Fine location first, coarse second.
        String[] location = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, location[0]);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, location[1]);
        // Granted: the last location is asked of Google Play services' fused provider, which this
        // machine doesn't have (the task fails), so LATITUDE/LONGITUDE keep their values.
        shadowOf((Application) context()).grantPermissions(location);
        // Called by hand with both results 0, which is PERMISSION_GRANTED.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, location, new int[]{0, 0});

        String asked = context().getString(R.string.dialog_notification_permission);
        AlertDialog explain = alert(asked);
        // The flag is stored when the explanation is shown. Its positive button then asks for
        // POST_NOTIFICATIONS.
        assertTrue(AppUtils.getBooleanPreference(context(), "PREFS", "SHOWED_NOTIFICATION_DIALOG"));
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("notification permission asked", () -> Manifest.permission.POST_NOTIFICATIONS.equals(
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]));

        // A second start asks for POST_NOTIFICATIONS directly; the stored flag keeps the
        // explanation from showing again, so alerts still counts one.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(again).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, alerts(asked));
    }

    @Test
    public void pagesAndImagesOpenFromTheirExtrasAndClose() {
        String url = server.baseUrl() + "files/payment.html";
        // WebViewActivity loads its "url" extra, and its close button finishes it.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", url)).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webContent)).getLastLoadedUrl());
        page.findViewById(R.id.btnClose).performClick();
        assertTrue(page.isFinishing());

        // Without a url extra, it shows the generic error dialog and stays open.
        WebViewActivity blank = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertTrue(dialogShows(context().getString(R.string.dialogErrorMessage)));
        assertFalse(blank.isFinishing());

        String image = server.baseUrl() + "files/inspect1.png";
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, new Intent().putExtra("imageURL", image)).setup().get();
        ImageView picture = viewer.findViewById(R.id.imageView);
        // Picasso hands decoded images over in batches after 200 ms: let the host's clock run.
        until("image", () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return picture.getDrawable() != null;
        });
        assertEquals(160, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());   // the server's picture
        viewer.findViewById(R.id.btnClose).performClick();
        assertTrue(viewer.isFinishing());

        // An empty imageURL finishes the viewer at once.
        assertTrue(Robolectric.buildActivity(ImageViewActivity.class, new Intent().putExtra("imageURL", "")).setup().get().isFinishing());
    }

    private static int birthYear(int age) {
        // Subtracts the age from the current year in Tokyo: in year Y, birthYear(30) is Y − 30,
        // the value the saved profile is compared with.
        return LocalDate.now(ZoneId.of("Asia/Tokyo")).getYear() - age;
    }
}
