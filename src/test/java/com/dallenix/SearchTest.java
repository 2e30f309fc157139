/*
 * Tests for MainActivity's search screens, run against the stub server: the thumbnail grid, the
 * list view, and the search settings with their points charge. open signs a user in and keeps the
 * activity controller in the screen field, so tests can pause, stop, restart and resume it. grid,
 * list and settingRows wait until the container holds the expected fragment with the expected row
 * count. Rows are read by calling the adapter's getView directly. Two helpers start a request
 * while holding the stub state's monitor, so no reply lands before the screen has been left or the
 * app stopped. This checks that late replies and failures close the progress dialog and touch no
 * views that are gone.
 */
package com.dallenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchTest extends StubTest {

    /**
     * Set by open. whileAway and the registration-reload test drive the lifecycle through it.
     */
    private ActivityController<MainActivity> screen;

    private MainActivity open(User user, int registCd) {
        signIn(user, registCd);
        screen = Robolectric.buildActivity(MainActivity.class);
        return screen.setup().get();
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The grid once the current search screen holds n tiles. */
    private static GridView grid(MainActivity main, int n) {
        // Checks the fragment type and that its view exists before the cast and count, so the wait
        // keeps polling instead of failing while a screen change is still in progress.
        until(n + " tiles", () -> shown(main) instanceof SearchThumbnailFragment && shown(main).getView() != null
                && ((GridView) shown(main).getView().findViewById(R.id.thumbnailGrid)).getCount() == n);
        return shown(main).getView().findViewById(R.id.thumbnailGrid);
    }

    private static String nickname(AbsListView list, int position) {
        // A fresh row view is built from the adapter rather than read from laid-out children, so
        // any position can be read whether or not it is on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.nickName)).getText().toString();
    }

    private static void tap(AbsListView list, int position) {
        // The same freshly built view is passed as the clicked row, and the position doubles as
        // the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Users made one after another (the newest first in a search by sign-up). */
    private List<User> others(int count) throws Exception {
        List<User> users = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // Ages run as 20 + i % 10, so user 21 is 21 and user 10 is 20.
            users.add(newUser("device-" + (i + 1), "user" + i, 1, 20 + i % 10, "35.70", "139.70"));
        }
        return users;
    }

    @Test
    public void theGridPagesThroughOtherUsersAndOpensAProfile() throws Exception {
        User me = newUser(DEVICE, "たろう", 0, 30, "35.69", "139.69");
        List<User> others = others(21);
        MainActivity main = open(me, 2);

        // The first page holds 20 of the 21 users, newest first, so user21 is tile 0 and the next
        // button stays hidden until the last tile is selected.
        GridView grid = grid(main, 20);
        assertEquals("user21", nickname(grid, 0));
        View next = main.findViewById(R.id.btnNextSearch);
        assertFalse(next.getVisibility() == View.VISIBLE);
        grid.setSelection(19);
        until("next button", () -> next.getVisibility() == View.VISIBLE);
        next.performClick();
        // The next page adds the one remaining user, so the grid grows to 21 with user1 last.
        grid(main, 21);
        assertEquals("user1", nickname(grid, 20));
        grid.setSelection(20);
        until("next button", () -> next.getVisibility() == View.VISIBLE);
        next.performClick();   // an empty page: no more users
        loaded();
        // After an empty page, selecting the last tile no longer shows the next button.
        grid.setSelection(20);
        assertFalse(next.getVisibility() == View.VISIBLE);

        // A reload starts again from the first page of 20, and paging is possible again.
        main.findViewById(R.id.btnReload).performClick();
        grid(main, 20);
        grid.setSelection(19);
        until("next button after the reload", () -> next.getVisibility() == View.VISIBLE);

        tap(grid, 0);
        until("profile", () -> shown(main) instanceof ProfileFragment);
        // The tapped tile's user is passed to the profile as the userId argument; others.get(20)
        // is user21.
        assertEquals(others.get(20).id, shown(main).getArguments().getInt("userId"));
    }

    private static AlertDialog choose(int item) {
        // Clicks a choice item and then the positive button, and returns the dialog so a caller
        // can still inspect it.
        AlertDialog choices = dialog();
        shadowOf(choices).clickOnItem(item);
        choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return choices;
    }

    @Test
    public void aProvisionalUserSeesNearbyUsersAndCanMakeAProfileOrReportOne() throws Exception {
        User near = newUser("device-2", "ちかい", 1, 25, "35.691", "139.691");
        User far = newUser("device-3", "とおい", 1, 25, "34.69", "135.50");
        User me = provisionalUser(DEVICE);
        MainActivity main = open(me, 1);

        GridView grid = grid(main, 2);
        assertEquals("", nickname(grid, 0));   // nicknames only for registered users

        tap(grid, 0);
        choose(0);   // make a profile
        // Choice 0 starts SettingActivity in regist mode, the same mode that the basic-profile
        // test opens with.
        Intent regist = started(main);
        assertEquals(SettingActivity.class.getName(), regist.getComponent().getClassName());
        assertEquals("regist", regist.getStringExtra("mode"));

        tap(grid, 0);   // the nearest
        choose(1);   // report this user
        until("confirm", () -> dialogShows(context().getString(R.string.dialogMessage42)));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("reported", () -> dialogShows(context().getString(R.string.dialogMessage43)));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the report, the reported nearby user leaves the grid and is blocked in the stub,
        // while the distant user is not.
        grid(main, 1);
        assertTrue(server.state.userById(me.id).hasBlocked(near.id));
        assertFalse(server.state.userById(me.id).hasBlocked(far.id));
    }

    @Test
    public void theGridReloadsOnResumeAfterRegistrationAndIgnoresAReplyForALeftScreen() throws Exception {
        User me = newUser(DEVICE, "たろう", 0, 30, "35.69", "139.69");
        MainActivity main = open(me, 2);
        grid(main, 0);
        // An empty result shows noDataText.
        assertEquals(View.VISIBLE, main.findViewById(R.id.noDataText).getVisibility());

        newUser("device-2", "はなこ", 1, 25, "35.70", "139.70");
        AppUtils.putIntPreference(context(), "PREFS", "REGIST_RELOAD", 1);   // set when a profile is made
        // Closing the settings brings this main screen back (singleTask), as the system does.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The main screen is paused and stopped while the settings are open, so the new intent
        // plus restart and resume replay the system's return to a singleTask activity.
        screen.pause().stop();
        settings.findViewById(R.id.btnClose).performClick();
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, context().getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        screen.newIntent(back).restart().resume();
        assertEquals("はなこ", nickname(grid(main, 1), 0));
        // The resume consumes the flag: it reloads the grid, which now holds the new user, and
        // resets REGIST_RELOAD to 0.
        assertEquals(0, AppUtils.getIntPreference(context(), "PREFS", "REGIST_RELOAD"));

        leaveWhileReloading(main);
        grid(main, 1);
    }

    /**
     * Reloads and opens the search settings before the reply lands: the search screen stays on
     * the back stack without its views, and the reply must not touch them. Then goes back.
     */
    private void leaveWhileReloading(MainActivity main) {
        synchronized (server.state) {   // holds the stub's replies
            main.findViewById(R.id.btnReload).performClick();
            // Idling starts the reload and shows its progress before the settings button is
            // pressed.
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.btnSearchSetting).performClick();
            // The settings screen is applied while the lock is still held, so the search screen is
            // already detached when the reply is released.
            main.getSupportFragmentManager().executePendingTransactions();
        }
        settingRows(main);
        until("the reload's reply", () -> !ShadowDialog.getLatestDialog().isShowing());   // its progress closes
        // Back returns to the search screen, which rebuilds its views; the callers then check that
        // its content is intact.
        main.getOnBackPressedDispatcher().onBackPressed();
    }

    private static ListView settingRows(MainActivity main) {
        until("search settings", () -> shown(main) instanceof SearchSettingFragment);
        return shown(main).getView().findViewById(R.id.listView);
    }

    private static String setting(ListView rows, int position) {
        View row = rows.getAdapter().getView(position, null, rows);
        return ((TextView) row.findViewById(R.id.content)).getText().toString();
    }

    /** Row positions of the search settings (SettingKeys.orderFields). */
    static final int SEX = 2, AGE = 3;

    private static void setAges(ListView rows, String from, String to) {
        // Sets an age range: ageSelect1 picks the range mode and the two fields give its bounds.
        // The helper waits for the dialog to close so the row text has been updated before it is
        // read.
        tap(rows, AGE);
        AlertDialog ages = dialog();
        ((RadioButton) ages.findViewById(R.id.ageSelect1)).setChecked(true);
        ((EditText) ages.findViewById(R.id.age1)).setText(from);
        ((EditText) ages.findViewById(R.id.age2)).setText(to);
        ages.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("ages set", () -> !ages.isShowing());
    }

    /** Lets the reply with the search's cost (points/getActionPoint) land before Search is pressed. */
    private static void costArrives() throws InterruptedException {
        // The cost reply comes from the stub on another thread, so real time has to pass; the
        // looper alone cannot bring it in.
        Thread.sleep(300);
        until("idle", () -> true);
    }

    @Test
    public void searchSettingsAreSavedAndTheSearchIsCharged() throws Exception {
        User me = newUser(DEVICE, "たろう", 0, 30, "35.69", "139.69");
        newUser("device-2", "はなこ", 1, 25, "35.70", "139.70");
        newUser("device-3", "さくら", 1, 40, "35.70", "139.70");
        newUser("device-4", "じろう", 0, 25, "35.70", "139.70");
        MainActivity main = open(me, 2);
        grid(main, 3);

        main.findViewById(R.id.btnSearchSetting).performClick();
        ListView rows = settingRows(main);
        assertEquals("指定なし", setting(rows, SEX));
        tap(rows, SEX);
        // Choice 2 is stored as SEARCH_SEX 2 and matches the users made with sex 1.
        choose(2);
        until("sex shown", () -> setting(rows, SEX).equals("女性"));
        setAges(rows, "20", "30");
        assertEquals("20歳〜30歳", setting(rows, AGE));
        costArrives();

        main.findViewById(R.id.btnSearch).performClick();
        // Of the three other users, only one has sex 1 and an age within 20 to 30, so one tile
        // remains. The search takes 10 points.
        GridView grid = grid(main, 1);
        assertEquals("はなこ", nickname(grid, 0));
        assertEquals(2, AppUtils.getIntPreference(context(), "PREFS", "SEARCH_SEX"));
        assertEquals(20, AppUtils.getIntPreference(context(), "PREFS", "SEARCH_AGE1_INT"));
        assertEquals(30, AppUtils.getIntPreference(context(), "PREFS", "SEARCH_AGE2_INT"));
        assertEquals(100 - 10, server.state.userById(me.id).getPoints());
    }

    @Test
    public void anEmptyOrNonNumericAgeIsUnsetAndTheListReturnsToTheList() throws Exception {
        User me = newUser(DEVICE, "たろう", 0, 30, "35.69", "139.69");
        newUser("device-2", "はなこ", 1, 25, "35.70", "139.70");
        // A stored lower bound of 50 with no upper bound shows as a lower bound only.
        AppUtils.putIntPreference(context(), "PREFS", "SEARCH_AGE1_INT", 50);
        MainActivity main = open(me, 2);
        grid(main, 0);

        main.findViewById(R.id.btnSearchList).performClick();
        until("list", () -> shown(main) instanceof SearchListFragment);
        main.findViewById(R.id.btnSearchSetting).performClick();
        ListView rows = settingRows(main);
        assertEquals("50歳以上", setting(rows, AGE));
        // An empty field and a non-numeric one both clear the range, so both bounds are stored as
        // 0.
        setAges(rows, "", "abc");
        assertEquals("指定なし", setting(rows, AGE));
        costArrives();

        main.findViewById(R.id.btnSearch).performClick();
        until("list", () -> shown(main) instanceof SearchListFragment);
        ListView list = shown(main).getView().findViewById(R.id.searchList);
        until("one row", () -> list.getCount() == 1);
        assertEquals(0, AppUtils.getIntPreference(context(), "PREFS", "SEARCH_AGE1_INT"));
        assertEquals(0, AppUtils.getIntPreference(context(), "PREFS", "SEARCH_AGE2_INT"));

        main.findViewById(R.id.btnReload).performClick();   // a reload of the same search costs nothing
        until("reloaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list.getCount());
        assertEquals(100 - 10, server.state.userById(me.id).getPoints());
    }

    private static ListView list(MainActivity main, int rows) {
        until(rows + " rows", () -> shown(main) instanceof SearchListFragment && shown(main).getView() != null
                && ((ListView) shown(main).getView().findViewById(R.id.searchList)).getCount() == rows);
        return shown(main).getView().findViewById(R.id.searchList);
    }

    @Test
    public void theListShowsEachUsersDetailsAndOpensAProfile() throws Exception {
        User me = newUser(DEVICE, "たろう", 0, 30, "35.69", "139.69");
        // The nearby user is 0.0035 degrees of latitude away, about 389 m. The other is 0.11
        // degrees away, about 12 km.
        User near = newUser("device-2", "ちかい", 1, 25, "35.6935", "139.69");
        newUser("device-3", "とおい", 1, 33, "35.80", "139.69");
        call("users/registProfile?id=" + near.key + "&self_introduction=" + URLEncoder.encode("よろしく", "UTF-8"));
        MainActivity main = open(me, 2);
        grid(main, 2);

        main.findViewById(R.id.btnSearchList).performClick();
        ListView list = list(main, 2);
        // Rows come newest first, so the user made last is row 0. After another user is added, the
        // nearby user moves to row 2.
        View far = list.getAdapter().getView(0, null, list), close = list.getAdapter().getView(1, null, list);
        assertEquals("とおい", text(far, R.id.nickName));
        assertEquals("33歳 東京都 新宿区", text(far, R.id.userData));
        assertEquals("12km", text(far, R.id.distance));
        assertEquals("ちかい", text(close, R.id.nickName));
        assertEquals("389m", text(close, R.id.distance));
        assertEquals("よろしく", text(close, R.id.selfIntroduction));

        newUser("device-4", "あたらしい", 1, 28, "35.69", "139.69");
        main.findViewById(R.id.btnReload).performClick();
        list(main, 3);

        tap(list, 2);
        until("profile", () -> shown(main) instanceof ProfileFragment);
        assertEquals(near.id, shown(main).getArguments().getInt("userId"));
        main.getOnBackPressedDispatcher().onBackPressed();
        list(main, 3);
        // The reply that lands while the settings are open must not touch the detached list
        // either.
        leaveWhileReloading(main);
        list(main, 3);
        // Switching back to the grid shows the same three users.
        main.findViewById(R.id.btnSearchThumbnail).performClick();
        grid(main, 3);
    }

    @Test
    public void aSearchWithoutEnoughPointsOffersPointsAndOtherFailuresShowTheirMessage() throws Exception {
        User me = newUser(DEVICE, "たろう", 0, 30, "35.69", "139.69");
        newUser("device-2", "はなこ", 1, 25, "35.70", "139.70");
        // A balance of 5 is below the search's price, so the search is refused and no points are
        // taken.
        server.state.setPoints(me.id, 5);
        MainActivity main = open(me, 2);
        grid(main, 1);
        main.findViewById(R.id.btnSearchList).performClick();
        list(main, 1);

        main.findViewById(R.id.btnSearchSetting).performClick();
        settingRows(main);
        costArrives();
        main.findViewById(R.id.btnSearch).performClick();
        until("point error", () -> dialogShows(context().getString(R.string.dialogPointErrorMessage)));
        assertEquals(5, server.state.userById(me.id).getPoints());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        call("secessions/execute?id=" + me.key + "&reason=1");   // withdrawn on another device
        main.findViewById(R.id.btnReload).performClick();
        // After withdrawal, the reload gets the server's message instead of a list.
        until("message", () -> dialogShows("プロフィールを登録するとご利用いただけます。"));
    }

    /**
     * Starts a request and leaves the app (Home) before its reply or failure lands, then comes
     * back: the progress dialog must be gone, else it blocks the screen for good.
     */
    private void whileAway(Runnable request) {
        synchronized (server.state) {   // holds the stub's reply
            request.run();
            assertTrue(progressShowing());
            // The app is stopped while the lock is still held, so the reply or failure arrives
            // only after the stop, and the dialog must close without the screen in front.
            screen.pause().stop();
        }
        until("progress closed", () -> !progressShowing());
        // The app comes back so the next request starts from a resumed screen.
        screen.restart().resume();
    }

    @Test
    public void aSearchThatEndsWhileTheAppIsAwayLeavesNoProgressDialog() throws Exception {
        User me = newUser(DEVICE, "たろう", 0, 30, "35.69", "139.69");
        newUser("device-2", "はなこ", 1, 25, "35.70", "139.70");
        MainActivity main = open(me, 2);
        grid(main, 1);
        Runnable reload = () -> main.findViewById(R.id.btnReload).performClick();
        whileAway(reload);
        main.findViewById(R.id.btnSearchList).performClick();
        list(main, 1);
        whileAway(reload);

        // With the server stopped, the same requests end in failures, which must close the dialog
        // too.
        server.stop();
        whileAway(reload);
        whileAway(() -> {
            main.findViewById(R.id.btnSearchThumbnail).performClick();
            // Executing the transaction at once makes the grid start its load inside the locked
            // section.
            main.getSupportFragmentManager().executePendingTransactions();   // the grid loads at once
        });
    }

    @Test
    public void aProvisionalSearchOrReportThatEndsWhileTheAppIsAwayLeavesNoProgressDialog() throws Exception {
        newUser("device-2", "ちかい", 1, 25, "35.691", "139.691");
        MainActivity main = open(provisionalUser(DEVICE), 1);
        GridView grid = grid(main, 1);
        Runnable reload = () -> main.findViewById(R.id.btnReload).performClick();
        Runnable report = () -> {
            tap(grid, 0);
            choose(1);
            until("confirm", () -> dialogShows(context().getString(R.string.dialogMessage42)));
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The report request is started but its outcome is not yet handled when the app
            // leaves.
            shadowOf(Looper.getMainLooper()).runOneTask();   // the Yes button's handler alone
        };
        whileAway(reload);
        whileAway(report);
        server.stop();
        whileAway(reload);
        whileAway(report);
    }
}
