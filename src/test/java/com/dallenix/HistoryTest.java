/*
 * Drives the history screen's three tabs (favorites, visits, crossings) inside MainActivity. Each
 * test first builds rows with direct server calls, then checks list order, row text and the
 * profile a row opens. The @Before method creates three users and signs in me with registCd 2
 * before any activity exists. openHistory must run before tab, because tab and the other helpers
 * act on the main field. Later tests cover refusal dialogs, progress dialogs of destroyed screens,
 * and replies that land while a tab waits on the back stack.
 */
package com.dallenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class HistoryTest extends StubTest {

    User me, taro, jiro;
    /**
     * Set by openHistory, or directly in the destroyed-screen test; tab and
     * reloadWhileTheTabGoesToTheBackStack read it, so it must be set first.
     */
    MainActivity main;

    @Before
    public void users() throws Exception {
        me = newUser(DEVICE, "ハナコ", 1, 25, "35.69", "139.70");
        taro = newUser("device-2", "タロウ", 2, 30, "35.68", "139.76");   // about 5.5 km away
        jiro = newUser("device-3", "ジロウ", 2, 28, "35.6905", "139.7005");   // next door
        signIn(me, 2);
    }

    /** Starts the main screen and opens the history screen (its favorites tab) with the nav button. */
    void openHistory() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(R.id.btnNavHistory, FavoriteFragment.class);
    }

    /** Taps a tab and waits for its list. */
    void tab(int button, Class<?> screen) {
        click(main, button);
        // The simple name only labels the wait; the check is on the fragment's class.
        until(screen.getSimpleName(), () -> screen.isInstance(screen(main)));
        loaded();
    }

    void favorite(User target) throws Exception {
        // Goes straight to the server, so rows exist before the screen loads, or appear only after
        // a reload.
        call("favorites/regist?id=" + me.key + "&target_user_id=" + target.id);
    }

    void view(User viewer, User target) throws Exception {
        // A type=1 profile read by viewer is what the visits tab of target lists.
        call("users/getUserData?id=" + viewer.key + "&target_user_id=" + target.id + "&type=1");
    }

    @Test
    public void favoritesTabListsReloadsOpensAndRemoves() throws Exception {
        favorite(taro);
        openHistory();
        ListView list = rows(main, R.id.listView, 1);
        assertEquals("タロウ", text(row(list, 0), R.id.nickName));
        assertEquals("30歳 東京都 新宿区", text(row(list, 0), R.id.userData));

        favorite(jiro);
        // jiro was favorited after the list loaded, so he shows only after the reload.
        click(main, R.id.btnReload);
        list = rows(main, R.id.listView, 2);
        assertEquals("ジロウ", text(row(list, 0), R.id.nickName));   // newest first

        // A long press asks for confirmation; yes() confirms, and the dialogMessage19 dialog marks
        // the delete as done.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        assertTrue(dialog().isShowing());
        yes();
        until("removed", () -> dialogShows(context().getString(R.string.dialogMessage19)));
        assertFalse(server.state.isFavorite(me.id, jiro.id));
        assertEquals("タロウ", text(row(rows(main, R.id.listView, 1), 0), R.id.nickName));

        // A plain tap opens the profile, whose header is the nickname and whose arguments carry
        // userId.
        shadowOf(list).performItemClick(0);
        until("profile", () -> header(main).equals("タロウ"));
        assertEquals(taro.id, screen(main).getArguments().getInt("userId"));
    }

    @Test
    public void visitsTabListsWhoViewedThisUserNewestFirst() throws Exception {
        // Taro views first and Jiro second, so Jiro leads the newest-first list.
        view(taro, me);
        view(jiro, me);
        openHistory();
        tab(R.id.btnVisit, VisitLogFragment.class);
        ListView list = rows(main, R.id.listView, 2);
        assertEquals("ジロウ", text(row(list, 0), R.id.nickName));
        assertEquals("28歳 東京都 新宿区", text(row(list, 0), R.id.userData));
        assertEquals("タロウ", text(row(list, 1), R.id.nickName));

        // Opening Taro's profile from the visits tab is itself a visit, so Taro's visitors begin
        // with me.
        shadowOf(list).performItemClick(1);
        until("profile", () -> header(main).equals("タロウ"));
        assertEquals(me.id, (int) server.state.visitors(taro.id).get(0));
    }

    @Test
    public void crossingsTabListsUsersMetNearbyWhileTheFlagIsOn() throws Exception {
        call("crossings/changeFlag?id=" + me.key + "&crossing_flag=0");
        newUser("device-4", "サブロウ", 2, 35, "35.6902", "139.7002");   // next door, while the flag is off
        call("crossings/changeFlag?id=" + me.key + "&crossing_flag=1");
        openHistory();
        tab(R.id.btnCrossing, CrossingLogFragment.class);
        ListView list = rows(main, R.id.listView, 1);   // Jiro: Taro is too far, Saburo came while the flag was off
        assertEquals("ジロウ", text(row(list, 0), R.id.nickName));
        // Crossing rows put the age after the address, the reverse of favorites and visits rows.
        assertEquals("東京都 新宿区 28歳", text(row(list, 0), R.id.userData));

        shadowOf(list).performItemClick(0);
        until("profile", () -> header(main).equals("ジロウ"));
    }

    @Test
    public void tabsSwitchBetweenEachOther() {
        // Every hop between the three tabs is tried in both directions; the header stays
        // headerHistory throughout.
        openHistory();
        tab(R.id.btnVisit, VisitLogFragment.class);
        tab(R.id.btnCrossing, CrossingLogFragment.class);
        tab(R.id.btnVisit, VisitLogFragment.class);
        tab(R.id.btnFavorite, FavoriteFragment.class);
        tab(R.id.btnCrossing, CrossingLogFragment.class);
        tab(R.id.btnFavorite, FavoriteFragment.class);
        assertEquals(context().getString(R.string.headerHistory), header(main));
    }

    @Test
    public void eachTabShowsTheServersRefusal() {
        openHistory();
        // After the first load, every request carries a key the server refuses. Each tab shows the
        // server's message, and yes() dismisses it before the next tab.
        AppUtils.putStringPreference(context(), "PREFS", "ONETIME_KEY", "expired");
        String refusal = "ログイン情報を確認できません。アプリを再起動してください。";
        click(main, R.id.btnReload);
        until("favorites refusal", () -> dialogShows(refusal));
        yes();
        tab(R.id.btnVisit, VisitLogFragment.class);
        until("visits refusal", () -> dialogShows(refusal));
        yes();
        tab(R.id.btnCrossing, CrossingLogFragment.class);
        until("crossings refusal", () -> dialogShows(refusal));
    }

    @Test
    public void failuresAfterTheScreenWasDestroyedCloseTheProgress() throws Exception {
        favorite(taro);
        List<ActivityController<MainActivity>> screens = new ArrayList<>();
        // Four screens are started, waiting for the server to fall quiet after each, so no startup
        // request is still open.
        for (int i = 0; i < 4; i++) {
            screens.add(Robolectric.buildActivity(MainActivity.class).setup());
            until("started", () -> server.quietFor(200));
            loaded();
        }
        // The first screen sends the delete; screens 1 to 3 each open one tab after the server has
        // stopped.
        main = screens.get(0).get();
        tab(R.id.btnNavHistory, FavoriteFragment.class);
        ListView list = rows(main, R.id.listView, 1);
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        server.stop();   // no connection from here on
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();   // the confirmation sends the delete
        failureClosesTheProgressOf(screens.get(0), "delete");
        String[] tabs = {"Favorite", "VisitLog", "CrossingLog"};
        for (int i = 0; i < tabs.length; i++) {
            // executePendingTransactions switches tabs at once, so the tab's request and its
            // progress dialog are already up for the check.
            screens.get(i + 1).get().showFragment(tabs[i]);
            screens.get(i + 1).get().getSupportFragmentManager().executePendingTransactions();
            failureClosesTheProgressOf(screens.get(i + 1), tabs[i]);
        }
    }

    /**
     * Asserts a progress dialog is showing, destroys the activity through pause, stop and destroy,
     * then waits for the progress to go. The request name labels both checks.
     */
    static void failureClosesTheProgressOf(ActivityController<MainActivity> screen, String request) {
        assertTrue(request, progressShowing());
        screen.pause().stop().destroy();
        until(request + ": progress closed", () -> !progressShowing());
    }

    /** Reloads the tab and opens the first row's profile before the reply comes, then goes back to the tab. */
    void reloadWhileTheTabGoesToTheBackStack(Class<?> tab) {
        // Taken before the reload, since the tab's view is gone once the profile replaces it.
        ListView list = main.findViewById(R.id.listView);
        synchronized (server.state) {   // holds the stub's replies
            // Both the reload and the row tap happen while replies are held, so the reply reaches
            // the tab only after it has gone to the back stack.
            click(main, R.id.btnReload);
            shadowOf(list).performItemClick(0);   // the profile replaces the tab, whose view is gone
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waits for the profile and the held replies, then Back brings the tab back.
        until("profile and replies", () -> screen(main) instanceof ProfileFragment && server.quietFor(200));
        click(main, R.id.btnBack);
        until(tab.getSimpleName(), () -> tab.isInstance(screen(main)));
    }

    @Test
    public void aReplyWhileTheTabWaitsOnTheBackStackIsShownWhenItComesBack() throws Exception {
        favorite(taro);
        view(taro, me);
        openHistory();
        rows(main, R.id.listView, 1);
        favorite(jiro);
        reloadWhileTheTabGoesToTheBackStack(FavoriteFragment.class);
        // The reply the tab got while hidden shows on return: two rows, Jiro first.
        assertEquals("ジロウ", text(row(rows(main, R.id.listView, 2), 0), R.id.nickName));

        tab(R.id.btnVisit, VisitLogFragment.class);
        rows(main, R.id.listView, 1);
        view(jiro, me);
        reloadWhileTheTabGoesToTheBackStack(VisitLogFragment.class);
        assertEquals("ジロウ", text(row(rows(main, R.id.listView, 2), 0), R.id.nickName));

        tab(R.id.btnCrossing, CrossingLogFragment.class);
        rows(main, R.id.listView, 1);
        // The crossings tab already lists Jiro, so after the reload the count stays at one.
        reloadWhileTheTabGoesToTheBackStack(CrossingLogFragment.class);
        assertEquals("ジロウ", text(row(rows(main, R.id.listView, 1), 0), R.id.nickName));
    }
}
