/*
 * Tests for another user's profile screen inside MainActivity, run against the stub server. The
 * @Before method makes two users and uploads a full detailed profile, with a picture and a video,
 * for the second one through a multipart post. It reads back their stored locations, makes the
 * first user favorite the second, and signs the first user in as registered. Each test then opens
 * the profile from the favorites list on the history tab. It checks the shown fields, the recorded
 * visit, the favorite toggle, the paid picture and video, point shortfalls, messages with
 * attachments, limits, blocks, reports, and a point reply that arrives while the screen is
 * stopped. Balances are read from the stub's state, not from the app.
 */
package com.dallenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ProfileTest extends StubTest {

    User me, taro;
    MainActivity main;
    String picture, video;

    @Before
    public void usersWithAProfile() throws Exception {
        me = newUser(DEVICE, "ハナコ", 1, 25, "35.69", "139.70");
        taro = newUser("device-2", "タロウ", 2, 30, "35.68", "139.76");
        // The detailed profile with a picture and a video, as the own-profile screen sends it.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("id", taro.key)
                .addFormDataPart("self_introduction", Uri.encode("よろしくお願いします"))
                .addFormDataPart("height", "175")
                .addFormDataPart("prof1", "3").addFormDataPart("prof2", "1")
                .addFormDataPart("prof3", "2").addFormDataPart("prof4", "1")
                .addFormDataPart("picture", "face.png", RequestBody.create(new byte[]{1, 2, 3}, MediaType.get("image/png")))
                .addFormDataPart("movie", "walk.mp4", RequestBody.create(new byte[]{4, 5, 6}, MediaType.get("video/mp4")))
                .build();
        // try-with-resources closes the response, and the body must be exactly SUCCESS for the
        // profile to count as stored.
        try (Response reply = new OkHttpClient().newCall(new Request.Builder()
                .url(server.baseUrl() + "users/registProfile").post(body).build()).execute()) {
            assertEquals("SUCCESS", reply.body().string());
        }
        // The user's own data carries the stored picture and video locations at indexes 12 and 14.
        // The paid-view test compares what the viewers open against them.
        String[] data = call("users/getUserData?id=" + taro.key + "&target_user_id=" + taro.id + "&type=1").split("\t");
        picture = data[12];
        video = data[14];
        // The favorite is registered before sign-in, so the history tab's favorites list already
        // holds this user when a test opens it.
        call("favorites/regist?id=" + me.key + "&target_user_id=" + taro.id);
        // Code 2 is the registered state that the own-profile tests see after a successful basic
        // profile save.
        signIn(me, 2);
    }

    Fragment screen() {
        return screen(main);
    }

    void click(int id) {
        click(main, id);
    }

    /** Opens the history screen (the favorites tab) and taps the favorite, which opens the profile. */
    void openProfile() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(R.id.btnNavHistory);
        // The tap on the list's single favorite opens the profile, which is ready once the header
        // shows the user's nickname.
        shadowOf(rows(main, R.id.listView, 1)).performItemClick(0);
        until("profile", () -> header(main).equals("タロウ"));
    }

    int points() {
        // Reads the live balance from the stub, so each charge shows as soon as the server applies
        // it.
        return server.state.userById(me.id).getPoints();
    }

    @Test
    public void profileShowsTheUsersFieldsAndRecordsTheVisit() {
        openProfile();
        assertEquals(ContextCompat.getColor(main, R.color.green1), ((TextView) main.findViewById(R.id.headerTitle)).getCurrentTextColor());
        ListView fields = main.findViewById(R.id.profileList);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < fields.getAdapter().getCount(); i++) {
            shown.add(text(row(fields, i), R.id.profileTitle) + ":" + text(row(fields, i), R.id.profileValue));
        }
        // The distance row comes from the two users' coordinates, 35.69,139.70 and 35.68,139.76,
        // shown as 5.5km. The detail rows map the codes sent in @Before to their labels.
        assertEquals(Arrays.asList("ニックネーム:タロウ", "住所:日本 東京都 新宿区", "距離:5.5km", "年齢:30歳", "身長:175cm",
                "体型:普通", "職業:会社員", "お酒:たまに飲む", "タバコ:吸わない"), shown);
        assertEquals("よろしくお願いします", ((TextView) main.findViewById(R.id.selfIntroduction)).getText().toString());
        until("video button", () -> main.findViewById(R.id.btnVideo).getVisibility() == View.VISIBLE);
        ImageView still = main.findViewById(R.id.thumbnailVideo);
        until("video still", () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));   // Picasso hands images over in batches
            return still.getDrawable() != null;
        });
        // Opening the profile records one visit to the user, made by the signed-in user.
        assertEquals(Arrays.asList(me.id), server.state.visitors(taro.id));

        click(R.id.btnFavorite);   // a favorite already: the tap removes it
        until("removed", () -> !server.state.isFavorite(me.id, taro.id) && server.quietFor(100));
        click(R.id.btnFavorite);
        until("added", () -> dialogShows(context().getString(R.string.dialogAddFavoriteResult)));
        assertTrue(server.state.isFavorite(me.id, taro.id));
    }

    @Test
    public void profileOfAUserWhoLeftShowsTheServersMessage() throws Exception {
        // The user withdraws after the favorites list has loaded, so the row is still there, but
        // opening it brings the server's refusal and records no visit.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(R.id.btnNavHistory);
        ListView favorites = rows(main, R.id.listView, 1);
        call("secessions/execute?id=" + taro.key + "&reason=1");
        shadowOf(favorites).performItemClick(0);
        until("refusal", () -> dialogShows("このユーザーは退会したか、存在しません。"));
        assertTrue(server.state.visitors(taro.id).isEmpty());
    }

    @Test
    public void paidPictureAndVideoSpendPointsOnceThenOpen() {
        openProfile();
        until("picture price", () -> main.findViewById(R.id.imageFilter).getVisibility() == View.VISIBLE);
        click(R.id.thumbnailImage);
        // The picture viewer receives the location read in @Before, and the first view takes 5
        // points.
        Intent viewer = started(main, i -> opens(i, ImageViewActivity.class));
        assertEquals(picture, viewer.getStringExtra("imageURL"));
        assertEquals(100 - 5, points());

        until("video button", () -> main.findViewById(R.id.btnVideo).getVisibility() == View.VISIBLE);
        click(R.id.btnVideo);
        // The video opens through an ACTION_VIEW intent whose data is the stored video location,
        // and it costs a further 10.
        viewer = started(main, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals(video, viewer.getDataString());
        assertEquals(100 - 5 - 10, points());

        click(R.id.btnBack);   // paid once: the next visit shows the picture free
        until("favorites", () -> screen() instanceof FavoriteFragment);
        shadowOf(rows(main, R.id.listView, 1)).performItemClick(0);
        until("profile and prices", () -> screen() instanceof ProfileFragment && server.quietFor(200));
        // On the second visit the price overlay is gone, and opening the picture leaves the
        // balance unchanged.
        assertEquals(View.GONE, main.findViewById(R.id.imageFilter).getVisibility());
        click(R.id.thumbnailImage);
        assertEquals(picture, started(main, i -> opens(i, ImageViewActivity.class)).getStringExtra("imageURL"));
        assertEquals(100 - 5 - 10, points());
    }

    @Test
    public void shortPointsStopThePaidViewsAndTheProfile() throws Exception {
        // A balance of 3 is below the picture's price of 5, so each paid action below must be
        // refused without any charge.
        server.state.setPoints(me.id, 3);
        openProfile();
        until("picture price", () -> main.findViewById(R.id.imageFilter).getVisibility() == View.VISIBLE);
        click(R.id.thumbnailImage);
        until("point error", () -> dialogShows(context().getString(R.string.dialogPointErrorMessage)));
        assertFalse(startedAny(main, i -> opens(i, ImageViewActivity.class)));
        assertEquals(3, points());
        press(DialogInterface.BUTTON_NEGATIVE);

        ((TextView) main.findViewById(R.id.message)).setText("はじめまして");
        click(R.id.btnSendMessage);
        until("point error", () -> dialogShows(context().getString(R.string.dialogPointErrorMessage)));
        assertTrue(server.state.thread(me.id, taro.id).isEmpty());
        press(DialogInterface.BUTTON_NEGATIVE);

        // A second favorite and a profile-view cost of 20 make opening a new profile unaffordable.
        // After the reload the newer favorite is row 0.
        User jiro = newUser("device-3", "ジロウ", 2, 28, "35.70", "139.71");
        call("favorites/regist?id=" + me.key + "&target_user_id=" + jiro.id);
        server.state.setProfileViewCost(20);
        click(R.id.btnBack);
        until("favorites", () -> screen() instanceof FavoriteFragment);
        click(R.id.btnReload);
        ListView favorites = rows(main, R.id.listView, 2);
        assertEquals("ジロウ", text(row(favorites, 0), R.id.nickName));
        shadowOf(favorites).performItemClick(0);
        until("point error", () -> dialogShows(context().getString(R.string.dialogPointErrorMessage)));
        press(DialogInterface.BUTTON_NEGATIVE);   // and back to the list
        until("favorites", () -> screen() instanceof FavoriteFragment);
        // The refused profile records no visit and takes no points.
        assertTrue(server.state.visitors(jiro.id).isEmpty());
        assertEquals(3, points());
    }

    @Test
    public void messageWithAPictureFromTheProfile() throws Exception {
        openProfile();
        // Sending with an empty message field shows dialogMessage10 and stores nothing.
        click(R.id.btnSendMessage);
        assertTrue(dialogShows(context().getString(R.string.dialogMessage10)));
        assertTrue(server.state.thread(me.id, taro.id).isEmpty());

        // A 30000-byte photo filled with the value 7 is offered as a picked document through the
        // attachment button's yes dialog. The stub stores the file, and its bytes must come back
        // unchanged.
        byte[] photo = new byte[30000];
        Arrays.fill(photo, (byte) 7);
        Uri document = document("photo.png", "image/png", photo);
        click(R.id.btnAttachment);
        yes();
        pick(main, document);
        ((TextView) main.findViewById(R.id.message)).setText("はじめまして");
        click(R.id.btnSendMessage);
        until("sent", () -> dialogShows(context().getString(R.string.dialogMessage11)));
        // The last message's field 1 is its text and field 2 is the key of the stored file. The
        // message costs 5 points.
        String[] last = server.state.lastMessage(me.id, taro.id);
        assertEquals("はじめまして", last[1]);
        assertArrayEquals(photo, server.state.file(last[2]));
        assertEquals(100 - 5, points());
    }

    @Test
    public void limitBlockAndReportFromTheProfile() {
        openProfile();
        click(R.id.btnLimit);
        // The limit's price of 30 is formatted into dialogMessage3 before the confirmation, and
        // the same 30 is taken from the balance.
        until("limit price", () -> dialogShows(context().getString(R.string.dialogMessage3, 30)));
        yes();
        until("limited", () -> dialogShows(context().getString(R.string.dialogMessage4)));
        assertTrue(server.state.isFreeFor(me.id, taro.id));
        assertEquals(100 - 30, points());

        // The report choices are [block, report]: each leads to its own question, request and answer.
        click(R.id.btnBlock);
        yes();   // the preselected choice: block
        assertTrue(dialogShows(context().getString(R.string.dialogMessage7)));
        yes();
        until("blocked", () -> dialogShows(context().getString(R.string.dialogMessage8)));
        assertTrue(server.state.isBlocked(me.id, taro.id));
        assertTrue(server.state.reports().isEmpty());

        click(R.id.btnBlock);   // blocked: only the report is left
        assertTrue(dialogShows(context().getString(R.string.dialogMessage39)));
        yes();
        until("reported", () -> dialogShows(context().getString(R.string.dialogMessage40)));
        // Field 1 of the report entry is the reported user's id, as text.
        assertEquals(String.valueOf(taro.id), server.state.reports().get(0)[1]);
        yes();
        // Dismissing the report's answer leaves the profile and shows HomeFragment.
        until("chat list", () -> screen() instanceof HomeFragment);
    }

    @Test
    public void reportChoiceReportsWithoutBlocking() {
        openProfile();
        click(R.id.btnBlock);
        // Item 1 is the report choice, so the request files one report and sets no block.
        shadowOf(dialog()).clickOnItem(1);
        yes();
        assertTrue(dialogShows(context().getString(R.string.dialogMessage39)));
        yes();
        until("reported", () -> dialogShows(context().getString(R.string.dialogMessage40)));
        assertEquals(1, server.state.reports().size());
        assertFalse(server.state.isBlocked(me.id, taro.id));
    }

    @Test
    public void aPointReplyWhileTheProfileIsStoppedLeavesSendingPossible() {
        // The controller is kept so that the shared helper can stop and restart the activity
        // around the point reply.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        click(R.id.btnNavHistory);
        shadowOf(rows(main, R.id.listView, 1)).performItemClick(0);
        until("profile", () -> header(main).equals("タロウ") && server.quietFor(200));
        loaded();
        sendAfterAPointReplyWhileStopped(screen, "はじめまして", me, taro);
    }
}
