/*
 * Covers the chat features of MainActivity against the stub server: the thread list and its tabs,
 * a single thread with paging and attachments, and the header actions (favorite, limit, block,
 * report, profile). Each test starts from the two users made in twoUsers, with me signed in.
 * Messages are posted through the server API with send, so they are already there when a screen
 * loads. The short helpers pass main to the StubTest versions, so chatList, openThread or an
 * explicit build must set main first. Some tests hold the server.state monitor to delay the stub's
 * replies, or stop the server, to check what late replies and failures do to views that are gone.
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
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class ChatTest extends StubTest {

    User me, taro;
    MainActivity main;

    @Before
    public void twoUsers() throws Exception {
        me = newUser(DEVICE, "ハナコ", 1, 25, "35.69", "139.70");
        taro = newUser("device-2", "タロウ", 2, 30, "35.68", "139.76");
        // Only me is signed in, so me is the one using the screens; taro acts only through server
        // calls.
        signIn(me, 2);
    }

    String send(User from, User to, String text) throws Exception {
        // The sender authenticates with its own key. Uri.encode keeps Japanese text and reserved
        // characters intact in the query, and the raw reply is returned.
        return call("messages/sendMessage?id=" + from.key + "&user_id=" + to.id + "&type=1&message=" + Uri.encode(text));
    }

    /**
     * Every shortcut below passes main, so it must already hold the activity under test.
     */
    Fragment screen() {
        return screen(main);
    }

    ListView rows(int id, int n) {
        return rows(main, id, n);
    }

    String header() {
        return header(main);
    }

    /** Starts the main screen and opens the chat list with its nav button. */
    ListView chatList(int threads) {
        // Builds a new MainActivity on each call and replaces main with it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(R.id.btnNavChat);
        return rows(R.id.messageList, threads);
    }

    /** Opens the chat list and taps the first row, which opens that thread. */
    ListView openThread(int threads, int messages) {
        // Row 0 is the newest thread, so after send it is the partner's thread.
        shadowOf(chatList(threads)).performItemClick(0);
        return rows(R.id.chatList, messages);
    }

    void click(int id) {
        click(main, id);
    }

    @Test
    public void chatListShowsThreadsFiltersByTabAndOpensThem() throws Exception {
        // The list holds two rows: taro's thread first, then the sign-up notice. The thread row
        // shows taro's prefecture and age, the text, the textNow time and a visible unread mark.
        send(taro, me, "こんにちは");
        ListView list = chatList(2);   // the thread and the sign-up notice

        View thread = row(list, 0);
        assertEquals("タロウ", text(thread, R.id.nickName));
        assertEquals("東京都 30歳", text(thread, R.id.userData));
        assertEquals("こんにちは", text(thread, R.id.message));
        assertEquals(context().getString(R.string.textNow), text(thread, R.id.messageTime));
        assertEquals(View.VISIBLE, thread.findViewById(R.id.unread).getVisibility());
        assertTrue(text(row(list, 1), R.id.message).startsWith("ハナコさん、ご登録ありがとうございます。"));

        // The btnInformation tab keeps only the notice row, and tapping it opens
        // SystemChatFragment.
        click(R.id.btnInformation);
        rows(R.id.messageList, 1);
        shadowOf(list).performItemClick(0);
        until("system message", () -> screen() instanceof SystemChatFragment);

        click(R.id.btnBack);
        until("chat list", () -> screen() instanceof HomeFragment);
        // The btnIndividual tab keeps only taro's thread, which opens ChatFragment with taro's id
        // under userId.
        click(R.id.btnIndividual);
        list = rows(R.id.messageList, 1);
        assertEquals("タロウ", text(row(list, 0), R.id.nickName));
        shadowOf(list).performItemClick(0);
        until("chat", () -> screen() instanceof ChatFragment);
        assertEquals(taro.id, screen().getArguments().getInt("userId"));
        assertEquals("こんにちは", text(row(rows(R.id.chatList, 1), 0), R.id.receiverMessage));

        // Back on the list, its tabs are made again with すべて and every kept row. A row tapped
        // before the list's reload lands opens its thread; the late reply leaves the gone list alone.
        synchronized (server.state) {   // holds the stub's replies
            click(R.id.btnBack);
            list = main.findViewById(R.id.messageList);
            assertEquals(2, list.getAdapter().getCount());
            shadowOf(list).performItemClick(0);
        }
        rows(R.id.chatList, 1);
        loaded();
    }

    @Test
    public void longPressDeletesAThreadAfterAsking() throws Exception {
        send(taro, me, "こんにちは");
        ListView list = chatList(2);
        // The long-click listener is called directly, with row 0 as the view. Confirming the
        // dialog deletes the thread on the server, leaving one row.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        assertTrue(dialogShows(context().getString(R.string.dialogConfirmDeleteMessage)));
        yes();
        rows(R.id.messageList, 1);

        assertFalse(call("messages/getAllMessages?id=" + me.key).contains("こんにちは"));

        // A new message after the delete makes a new thread at row 0 once btnReload fetches again.
        send(taro, me, "また");
        click(R.id.btnReload);
        list = rows(R.id.messageList, 2);
        assertEquals("また", text(row(list, 0), R.id.message));
    }

    @Test
    public void openingAThreadShowsItsPartnerAndPagesAndMarksItRead() throws Exception {
        server.state.setPoints(taro.id, 1000);
        for (int i = 1; i <= 55; i++) send(taro, me, "m" + i);
        // Opening the thread loads 51 rows: row 0 is the next button and rows 1 to 50 hold m6 to
        // m55, with the newest at the bottom. Opening also marks the last message read on the
        // server (field 4 is "true").
        ListView chat = openThread(2, 51);   // the newest 50 under a "next" row

        assertEquals("タロウ", header());
        assertEquals(ContextCompat.getColor(main, R.color.green1), ((TextView) main.findViewById(R.id.headerTitle)).getCurrentTextColor());
        assertEquals("m55", text(row(chat, 50), R.id.receiverMessage));
        assertEquals("true", server.state.lastMessage(me.id, taro.id)[4]);

        // btnNext loads the older five, replacing the button row: 55 rows with m1 at the top.
        row(chat, 0).findViewById(R.id.btnNext).performClick();
        rows(R.id.chatList, 55);
        assertEquals("m1", text(row(chat, 0), R.id.receiverMessage));

        // A push opens the thread with its message id only: the partner is looked up.
        long thread = screen().getArguments().getLong("messageId");
        // Type 2 with only messageId makes the screen look up the partner, and the thread loads
        // its first 51 rows again.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("messageId", thread).putExtra("type", 2)).setup().get();
        until("partner", () -> header().equals("タロウ"));
        assertEquals(51, rows(R.id.chatList, 51).getCount());
    }

    @Test
    public void sendingATextWithAPictureChargesPointsAndReachesThePartner() throws Exception {
        send(taro, me, "こんにちは");
        openThread(2, 1);
        // 20000 bytes in a repeating 0-255 pattern let the stored upload be compared byte for
        // byte.
        byte[] picture = new byte[20000];
        for (int i = 0; i < picture.length; i++) picture[i] = (byte) i;
        Uri photo = document("photo.jpg", "image/jpeg", picture);

        click(R.id.btnAttachment);
        yes();   // the preselected choice: a picture
        pick(main, photo);
        ((TextView) main.findViewById(R.id.message)).setText("よろしく");
        click(R.id.btnSendMessage);
        until("sent", () -> dialogShows(context().getString(R.string.dialogMessage11)));

        // From the fields checked here: field 0 is the sender id, 1 the text, 2 the image path and
        // 4 the partner's read flag. The send costs 5 points, taking 100 to 95, and clears the
        // input.
        String[] last = server.state.lastMessage(me.id, taro.id);
        assertEquals(String.valueOf(me.id), last[0]);
        assertEquals("よろしく", last[1]);
        assertArrayEquals(picture, server.state.file(last[2]));
        assertEquals("false", last[4]);   // unread for the partner
        assertEquals(100 - 5, server.state.userById(me.id).getPoints());
        ListView chat = rows(R.id.chatList, 2);
        assertEquals("", ((TextView) main.findViewById(R.id.message)).getText().toString());

        // Row 1 is the message just sent. Its image button starts ImageViewActivity with the
        // stored image path as imageURL.
        row(chat, 1).findViewById(R.id.btnSenderImage).performClick();
        Intent viewer = started(main, i -> opens(i, ImageViewActivity.class));
        assertEquals(last[2], viewer.getStringExtra("imageURL"));
    }

    @Test
    public void aVideoOpensAViewerAndALinkMessageOpensThePointScreen() throws Exception {
        send(taro, me, "こんにちは");
        openThread(2, 1);
        Uri clip = document("clip.mp4", "video/mp4", new byte[9000]);
        click(R.id.btnAttachment);
        shadowOf(dialog()).clickOnItem(1);   // a video
        yes();
        pick(main, clip);
        ((TextView) main.findViewById(R.id.message)).setText("動画です");
        click(R.id.btnSendMessage);
        until("sent", () -> dialogShows(context().getString(R.string.dialogMessage11)));
        String video = server.state.lastMessage(me.id, taro.id)[3];
        assertEquals(9000, server.state.file(video).length);

        ListView chat = rows(R.id.chatList, 2);
        row(chat, 1).findViewById(R.id.btnSenderVideo).performClick();
        Intent viewer = started(main, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals(video, viewer.getDataString());
        assertEquals("video/*", viewer.getType());

        // A posted link message appears as row 2 after reload, and tapping its text switches to
        // the point screen.
        server.state.postLink(taro.id, me.id, "ポイントを購入して続きを読む");
        click(R.id.btnReload);
        chat = rows(R.id.chatList, 3);
        row(chat, 2).findViewById(R.id.receiverMessage).performClick();
        until("point screen", () -> screen() instanceof BillingFragment);
    }

    @Test
    public void sendingNeedsTextPointsAndAPartnerThatCanBeWritten() throws Exception {
        send(taro, me, "こんにちは");
        openThread(2, 1);

        // Sending with no text shows dialogMessage10 and posts nothing.
        click(R.id.btnSendMessage);
        assertTrue(dialogShows(context().getString(R.string.dialogMessage10)));
        assertEquals(1, server.state.thread(me.id, taro.id).size());

        // With 3 points the send is refused with the point error. No message is added and nothing
        // is charged.
        server.state.setPoints(me.id, 3);
        ((TextView) main.findViewById(R.id.message)).setText("よろしく");
        click(R.id.btnSendMessage);
        until("point error", () -> dialogShows(context().getString(R.string.dialogPointErrorMessage)));
        assertEquals(1, server.state.thread(me.id, taro.id).size());
        assertEquals(3, server.state.userById(me.id).getPoints());
        press(DialogInterface.BUTTON_NEGATIVE);

        server.state.setPoints(me.id, 100);
        // After me blocks taro, the server's refusal text is shown as it is, and the points stay
        // at 100.
        call("users/userBlock?id=" + me.key + "&target_user_id=" + taro.id);
        click(R.id.btnSendMessage);
        until("refusal", () -> dialogShows("ブロック中のユーザーにはメッセージを送信できません。"));
        assertEquals(1, server.state.thread(me.id, taro.id).size());
        assertEquals(100, server.state.userById(me.id).getPoints());
    }

    @Test
    public void favoriteLimitBlockAndReportFromTheChat() throws Exception {
        send(taro, me, "こんにちは");
        call("favorites/regist?id=" + me.key + "&target_user_id=" + taro.id);
        openThread(2, 1);

        // Since taro is already a favorite, the first press removes it and the second adds it
        // back.
        click(R.id.btnFavorite);   // already a favorite: removes it
        until("unfavorite", () -> !server.state.isFavorite(me.id, taro.id) && server.quietFor(100));
        click(R.id.btnFavorite);
        until("favorite", () -> dialogShows(context().getString(R.string.dialogAddFavoriteResult)));
        assertTrue(server.state.isFavorite(me.id, taro.id));

        // The limit costs 30 points, shown in dialogMessage3. After confirming, taro is free for
        // me and the points go from 100 to 70.
        click(R.id.btnLimit);
        until("limit cost", () -> dialogShows(context().getString(R.string.dialogMessage3, 30)));
        yes();
        until("limited", () -> dialogShows(context().getString(R.string.dialogMessage4)));
        assertTrue(server.state.isFreeFor(me.id, taro.id));
        assertEquals(100 - 30, server.state.userById(me.id).getPoints());

        // Blocking takes three dialogs: the choice (block preselected), the dialogMessage7
        // confirmation and the dialogMessage8 result. It files no report.
        click(R.id.btnBlock);
        yes();   // the preselected choice: block
        assertTrue(dialogShows(context().getString(R.string.dialogMessage7)));
        yes();
        until("blocked", () -> dialogShows(context().getString(R.string.dialogMessage8)));
        assertTrue(server.state.isBlocked(me.id, taro.id));
        assertTrue(server.state.reports().isEmpty());

        // Once taro is blocked, the button offers only the report, which is stored with taro's id
        // in field 1. The last yes returns to the list, where the blocked thread is gone and only
        // the notice remains.
        click(R.id.btnBlock);   // blocked: only the report is left
        assertTrue(dialogShows(context().getString(R.string.dialogMessage39)));
        yes();
        until("reported", () -> dialogShows(context().getString(R.string.dialogMessage40)));
        List<String[]> reports = server.state.reports();
        assertEquals(1, reports.size());
        assertEquals(String.valueOf(taro.id), reports.get(0)[1]);
        yes();
        until("chat list", () -> screen() instanceof HomeFragment);
        assertEquals(1, rows(R.id.messageList, 1).getCount());   // the blocked partner's thread is gone
    }

    @Test
    public void limitAndFavoriteFailuresShowTheirDialogs() throws Exception {
        send(taro, me, "こんにちは");
        openThread(2, 1);
        // 10 points are fewer than the limit's cost of 30, so the point error shows, the limit is
        // not set and nothing is charged.
        server.state.setPoints(me.id, 10);
        click(R.id.btnLimit);
        until("limit cost", () -> dialogShows(context().getString(R.string.dialogMessage3, 30)));
        yes();
        until("point error", () -> dialogShows(context().getString(R.string.dialogPointErrorMessage)));
        assertFalse(server.state.isFreeFor(me.id, taro.id));
        assertEquals(10, server.state.userById(me.id).getPoints());
        press(DialogInterface.BUTTON_NEGATIVE);

        // After taro withdraws, adding the favorite is refused with the server's own text.
        call("secessions/execute?id=" + taro.key + "&reason=4");
        click(R.id.btnFavorite);
        until("refusal", () -> dialogShows("お気に入りに登録できません。"));
        assertFalse(server.state.isFavorite(me.id, taro.id));
    }

    @Test
    public void profileButtonOpensTheProfileOrAsksAProvisionalUserToMakeOne() throws Exception {
        send(taro, me, "こんにちは");
        openThread(2, 1);
        // btnProfile opens ProfileFragment with taro's id.
        click(R.id.btnProfile);
        until("profile", () -> screen() instanceof ProfileFragment);
        assertEquals(taro.id, screen().getArguments().getInt("userId"));

        click(R.id.btnBack);
        until("chat", () -> screen() instanceof ChatFragment);
        // With REGIST_CD set to 1, btnProfile shows dialogMessage35 and stays on the chat.
        AppUtils.putIntPreference(context(), "PREFS", "REGIST_CD", 1);
        click(R.id.btnProfile);
        assertTrue(dialogShows(context().getString(R.string.dialogMessage35)));
        assertTrue(screen() instanceof ChatFragment);
    }

    @Test
    public void systemMessageShowsItsTextAndOpensItsLink() throws Exception {
        // The "||" in the text becomes a line break after the title. The notice's row position is
        // not fixed here, so the tap picks whichever row starts with 新しい.
        server.state.sendSystemMessage(me.id, "新しい機能のお知らせ||詳しくは https://example.invalid/news をご覧ください。");
        ListView list = chatList(2);
        shadowOf(list).performItemClick(text(row(list, 0), R.id.message).startsWith("新しい") ? 0 : 1);
        until("notice", () -> main.findViewById(R.id.systemMessage) != null
                && ((TextView) main.findViewById(R.id.systemMessage)).getText().toString().startsWith("新しい機能のお知らせ\n"));
        // The time has the form like 3月5日 9:07. Tapping the text starts ACTION_VIEW on the link
        // found in it.
        assertTrue(((TextView) main.findViewById(R.id.receiverDatetime)).getText().toString().matches("\\d+月\\d+日 \\d+:\\d\\d"));

        click(R.id.systemMessage);
        Intent link = started(main, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("https://example.invalid/news", link.getDataString());
    }

    /** The request just started keeps its progress up; once the screen is destroyed, its failure must close it. */
    static void failureClosesTheProgressOf(ActivityController<MainActivity> screen, String request) {
        // Precondition: the request has just been sent and its progress is still up. After the
        // activity is destroyed, the failing reply must close it.
        assertTrue(request, progressShowing());
        screen.pause().stop().destroy();
        until(request + ": progress closed", () -> !progressShowing());
    }

    @Test
    public void failuresAfterTheChatListWasDestroyedCloseTheProgress() throws Exception {
        send(taro, me, "こんにちは");
        // Two activities: the first holds the delete confirmation, and the second is built while
        // the server is still up so it can load.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        main = first.get();
        click(R.id.btnNavChat);
        ListView list = rows(R.id.messageList, 2);
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        until("started", () -> server.quietFor(200));
        loaded();

        server.stop();   // no connection from here on
        // The server is stopped first, so the confirmed delete fails after the first activity is
        // destroyed.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();   // the confirmation sends the delete
        failureClosesTheProgressOf(first, "delete");

        // Showing the chat list on the second activity starts its load against the stopped server,
        // which must also fail and close its progress.
        second.get().showFragment("Chat");
        second.get().getSupportFragmentManager().executePendingTransactions();
        failureClosesTheProgressOf(second, "chat list");
    }

    @Test
    public void aRefusedReloadEmptiesTheChatListAndSaysSo() throws Exception {
        send(taro, me, "こんにちは");
        ListView list = chatList(2);
        // A one-time key the server does not accept makes the reload fail. The list is emptied and
        // noDataText shows.
        AppUtils.putStringPreference(context(), "PREFS", "ONETIME_KEY", "expired");
        click(R.id.btnReload);
        until("refusal", () -> dialogShows(context().getString(R.string.dialogErrorMessage)));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.noDataText).getVisibility());
    }

    @Test
    public void repliesThatComeWhileTheChatWaitsOnTheBackStackLeaveItsGoneViewAlone() throws Exception {
        send(taro, me, "こんにちは");
        call("users/sendFreeUser?id=" + taro.key + "&gold=30&target_user_id=" + me.id);   // free: a send goes out at once
        openThread(2, 1);
        ((TextView) main.findViewById(R.id.message)).setText("よろしく");
        // Both clicks run while replies are held, so the send's reply arrives after the chat has
        // gone to the back stack. The sent dialog must still show, and the message is stored.
        synchronized (server.state) {   // holds the stub's replies
            click(R.id.btnSendMessage);
            click(R.id.btnProfile);   // the chat goes to the back stack and its view is gone
        }
        until("sent", () -> dialogShows(context().getString(R.string.dialogMessage11)));
        assertEquals("よろしく", server.state.lastMessage(me.id, taro.id)[1]);
        yes();

        click(R.id.btnBack);
        rows(R.id.chatList, 2);
        // After taro blocks me, the reload's reply arrives while the profile is showing. Back on
        // the chat, the rebuilt rows must hide inputForm.
        call("users/userBlock?id=" + taro.key + "&target_user_id=" + me.id);   // its rows now hide the input form
        synchronized (server.state) {
            click(R.id.btnReload);
            click(R.id.btnProfile);
        }
        until("replies", () -> screen() instanceof ProfileFragment && server.quietFor(200));
        click(R.id.btnBack);
        rows(R.id.chatList, 2);
        assertEquals(View.GONE, main.findViewById(R.id.inputForm).getVisibility());
    }

    @Test
    public void aPointReplyWhileTheChatIsStoppedLeavesSendingPossible() throws Exception {
        send(taro, me, "こんにちは");
        // The stopped-activity case itself is run by sendAfterAPointReplyWhileStopped once the
        // thread with its one message is open.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        click(R.id.btnNavChat);
        shadowOf(rows(R.id.messageList, 2)).performItemClick(0);
        rows(R.id.chatList, 1);
        sendAfterAPointReplyWhileStopped(screen, "よろしく", me, taro);
    }
}
