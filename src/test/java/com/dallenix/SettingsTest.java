/*
 * Robolectric tests that sign a user in, open SettingActivity and drive its screens through the
 * fragment held in R.id.container, checking the screens that open, the dialogs, the stored
 * preferences and the test server's state. Every helper reads the settings field, so openSettings
 * must run before any of them, and a later openSettings call replaces the activity they act on.
 * The helpers idle the main looper before looking up the shown fragment, so pending transactions
 * and callbacks have run. Only send and clickToggle skip that idle after the tap, which leaves a
 * request in flight for the failure test.
 */
package com.dallenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends StubTest {

    /**
     * Both fields are overwritten by each openSettings call, so a test that opens the activity
     * twice works only on the second instance afterwards.
     */
    private SettingActivity settings;
    private ActivityController<SettingActivity> controller;

    private SettingActivity openSettings(User user, int registCd) {
        // The user is signed in before the activity is built, so the activity sees this user and
        // registration code from its first lifecycle call. Most tests pass 2; one passes 1 to
        // reach the profile prompt.
        signIn(user, registCd);
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        settings = controller.get();
        return settings;
    }

    private void open(Fragment screen) {
        // The transaction is committed and then run at once with executePendingTransactions, so
        // the next shown() lookup already finds the new screen.
        settings.getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).addToBackStack(null).commit();
        settings.getSupportFragmentManager().executePendingTransactions();
    }

    /** ButterKnife re-enables clicks with a post to the tapped view, which a closed screen never runs. */
    private static void enableClicks() throws Exception {
        // The field is set with a null target, so it is one flag shared by every debounced
        // listener. If it were left false after a destroyed screen, the next loop pass in the
        // failure test would drop its clicks.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** Taps a button and leaves the request to fail later: the main looper is not run. */
    private void send(int id) {
        shown().getView().findViewById(id).performClick();
    }

    private Fragment shown() {
        // Idling first runs posted transactions and callbacks, so the lookup sees the screen that
        // the last tap opened.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return settings.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void clickRow(int position) {
        ListView list = shown().getView().findViewById(R.id.listView);
        // populateItems lays out the adapter's rows; without it getChildAt could return null for
        // rows never drawn.
        shadowOf(list).populateItems();
        // The same number is passed as position and as row id.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void clickToggle(int position) {
        ListView list = shown().getView().findViewById(R.id.listView);
        shadowOf(list).populateItems();
        // The tap goes to the toggle inside the row rather than to the row, and the looper is not
        // idled, so the save request is still pending on return.
        list.getChildAt(position).findViewById(R.id.toggle).performClick();
    }

    private void type(int id, String text) {
        ((EditText) shown().getView().findViewById(id)).setText(text);
    }

    private void click(int id) {
        shown().getView().findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        // Resolves a string resource so it can be compared with a dialog's message text.
        return context().getString(id);
    }

    private void back() {
        // The back button belongs to the activity, not to the shown fragment, so it is found on
        // settings.
        settings.findViewById(R.id.btnBack).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsOpenTheirScreensAndProvisionalUsersAreAskedForAProfile() throws Exception {
        // With registration code 2 the first screen is SettingFragment.
        openSettings(newUser("dev-2", "はなこ", 1, 25, "35.69", "139.70"), 2);
        assertTrue(shown() instanceof SettingFragment);
        // rows and screens pair by index: row 0 opens ProfileMenuFragment, row 1
        // MailAddressFragment, row 2 SucceedFragment, row 5 CrossingSettingFragment, row 10
        // ArticleFragment. After each one, back must return to SettingFragment.
        int[] rows = {0, 1, 2, 5, 10};
        Class<?>[] screens = {ProfileMenuFragment.class, MailAddressFragment.class, SucceedFragment.class,
                CrossingSettingFragment.class, ArticleFragment.class};
        for (int i = 0; i < rows.length; i++) {
            clickRow(rows[i]);
            assertEquals(screens[i], shown().getClass());
            back();
            assertTrue(shown() instanceof SettingFragment);
        }
        // Rows 11 to 13 start ProvisionalTermsActivity instead of a fragment, with articleCd equal
        // to row minus 11: row 11 gives 0, row 13 gives 2.
        for (int row = 11; row <= 13; row++) {
            clickRow(row);
            Intent terms = shadowOf(settings).getNextStartedActivity();
            assertEquals(ProvisionalTermsActivity.class.getName(), terms.getComponent().getClassName());
            assertEquals(row - 11, terms.getIntExtra("articleCd", -1));
        }
        // Back on the top settings screen starts MainActivity and finishes this activity.
        back();
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());

        // With registration code 1, row 5 asks for a profile first; the positive button opens
        // BasicProfileFragment, and closing it goes to MainActivity.
        openSettings(newUser("dev-3", "じろう", 0, 33, "35.69", "139.70"), 1);
        clickRow(5);
        assertTrue(dialogShows(text(R.string.dialogMessage21)));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shown() instanceof BasicProfileFragment);
        settings.findViewById(R.id.btnClose).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchesSaveOnTheServerAndLocally() throws Exception {
        User user = newUser("dev-2", "はなこ", 1, 25, "35.69", "139.70");
        // The flag starts at 1, so the first tap on row 4 turns crossing off both on the server
        // and in the preferences.
        AppUtils.putIntPreference(context(), "PREFS", "CROSSING_FLAG", 1);
        openSettings(user, 2);

        clickToggle(4);
        // The save runs asynchronously, so the stored flag is polled with until rather than read
        // right after the tap.
        until("crossing off", () -> AppUtils.getIntPreference(context(), "PREFS", "CROSSING_FLAG") == 0);
        assertFalse(server.state.userById(user.id).isCrossingOn());
        clickToggle(7);
        until("location hidden", () -> AppUtils.getIntPreference(context(), "PREFS", "OPEN_LOCATION") == 1);
        clickToggle(8);
        until("location fixed", () -> AppUtils.getIntPreference(context(), "PREFS", "LOCK_LOCATION") == 1);

        // Replacing the one-time key makes the server refuse the next toggle; the stored flag then
        // stays at 0 rather than flipping back to 1.
        AppUtils.putStringPreference(context(), "PREFS", "ONETIME_KEY", "stale-key");
        clickToggle(4);
        until("refusal", () -> dialogShows("ログイン情報を確認できません。アプリを再起動してください。"));
        assertEquals(0, AppUtils.getIntPreference(context(), "PREFS", "CROSSING_FLAG"));
    }

    @Test
    public void mailAddressIsRequiredSavedAndNotShared() throws Exception {
        User other = newUser("dev-9", "ほか", 0, 40, "35.69", "139.70");
        // Another account claims the address first, so saving it from this account must be
        // refused.
        call("users/registMailAddress?id=" + other.key + "&mail_address=taken@example.com&password=pass1");
        openSettings(newUser("dev-2", "はなこ", 1, 25, "35.69", "139.70"), 2);
        clickRow(1);

        // Saving with both fields empty only shows a validation dialog.
        click(R.id.btnSave);
        assertTrue(dialogShows(text(R.string.dialogMessage26)));

        type(R.id.mailAddress, "taken@example.com");
        type(R.id.password, "secret");
        click(R.id.btnSave);
        until("refusal", () -> dialogShows("このメールアドレスは既に使われています。"));
        // After the refusal the stored address is still empty.
        assertEquals("", pref("MAIL_ADDRESS"));

        // The password field still holds secret from the refused attempt, so only the address is
        // changed.
        type(R.id.mailAddress, "hanako@example.com");
        click(R.id.btnSave);
        until("saved", () -> dialogShows(text(R.string.dialogMessage27)));
        assertEquals("hanako@example.com", pref("MAIL_ADDRESS"));
        assertEquals("secret", pref("PASSWORD"));
    }

    @Test
    public void takeOverMovesThisDeviceToTheOtherAccountAndRestarts() throws Exception {
        User old = newUser("dev-9", "まえ", 0, 40, "35.69", "139.70");
        call("users/registMailAddress?id=" + old.key + "&mail_address=old@example.com&password=pass1");
        openSettings(newUser("dev-2", "いま", 1, 25, "35.69", "139.70"), 2);
        // Row 2 takes over the old account with its address and password; afterwards this device
        // stores the old account's UID and key with registration code 2, and the positive button
        // restarts from SplashActivity.
        clickRow(2);
        type(R.id.mailAddress, "old@example.com");
        type(R.id.password, "pass1");
        click(R.id.btnSubmit);
        until("taken over", () -> dialogShows(text(R.string.dialogMessage33)));
        assertEquals(old.uid, pref("UID"));
        assertEquals(server.state.userByUid(old.uid).getKey(), pref("ONETIME_KEY"));
        assertEquals(2, AppUtils.getIntPreference(context(), "PREFS", "REGIST_CD"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("restart", () -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void crossingSettingsAreSavedWithUnsetAgesForBadInput() throws Exception {
        openSettings(newUser("dev-2", "はなこ", 1, 25, "35.69", "139.70"), 2);
        // A stored age of 30 is set before the crossing screen opens; the second row click is made
        // inside CrossingSettingFragment and opens the age dialog.
        AppUtils.putIntPreference(context(), "PREFS", "CROSSING_AGE1_INT", 30);
        clickRow(5);
        clickRow(4);
        EditText[] ages = {dialog().findViewById(R.id.age1), dialog().findViewById(R.id.age2)};
        ((RadioGroup) dialog().findViewById(R.id.radioGroup)).check(R.id.ageSelect1);
        // An empty field and 4x are both unusable ages, so after saving both stored ages are 0 and
        // the earlier 30 is overwritten.
        ages[0].setText("");
        ages[1].setText("4x");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(R.id.btnRegist);
        until("saved", () -> dialogShows(text(R.string.dialogMessage28)));
        assertEquals(0, AppUtils.getIntPreference(context(), "PREFS", "CROSSING_AGE1_INT"));
        assertEquals(0, AppUtils.getIntPreference(context(), "PREFS", "CROSSING_AGE2_INT"));
    }

    @Test
    public void helpShowsTheServersTextAndLeadsToInquiryAndWithdrawal() throws Exception {
        User user = newUser("dev-2", "はなこ", 1, 25, "35.69", "139.70");
        openSettings(user, 2);
        clickRow(10);
        // The help text comes from the server, so the test waits until the content view is
        // non-empty.
        until("help text", () -> ((TextView) shown().getView().findViewById(R.id.content)).length() > 0);

        click(R.id.btnInquiry);
        assertTrue(shown() instanceof InquiryFragment);
        // Sending an empty message shows a validation dialog, and no inquiry reaches the server.
        click(R.id.btnSend);
        assertTrue(dialogShows(text(R.string.dialogMessage30)));
        assertTrue(server.state.inquiries().isEmpty());
        type(R.id.message, "通知が届きません");
        click(R.id.btnSend);
        until("sent", () -> dialogShows(text(R.string.dialogMessage11)));
        // Each inquiry is stored as an array whose index 1 holds the message text; after success
        // the input is cleared.
        assertEquals("通知が届きません", server.state.inquiries().get(0)[1]);
        assertEquals(0, ((EditText) shown().getView().findViewById(R.id.message)).length());

        // Back returns from InquiryFragment to the help screen, which holds the withdrawal button.
        back();
        click(R.id.btnSecession);
        assertTrue(shown() instanceof SecessionSelectFragment);
    }

    @Test
    public void withdrawalTakesTheChosenReasonAndLeavesTheUserOutOfSearches() throws Exception {
        User searcher = newUser("dev-9", "さがす", 0, 30, "35.69", "139.70");
        User user = newUser("dev-2", "はなこ", 1, 25, "35.69", "139.70");
        String search = "users/search?id=" + searcher.key + "&gold=0&order=1";
        assertTrue(call(search).contains("はなこ"));
        openSettings(user, 2);
        // The transaction is committed without executing it at once, and the reasons load
        // asynchronously, so the test waits for radio buttons to appear.
        settings.getSupportFragmentManager().beginTransaction().replace(R.id.container, new SecessionSelectFragment()).commit();
        until("reasons", () -> ((RadioGroup) shown().getView().findViewById(R.id.radioGroup)).getChildCount() > 0);
        ((RadioGroup) shown().getView().findViewById(R.id.radioGroup)).check(1);
        click(R.id.btnSecession);
        assertTrue(shown() instanceof SecessionFragment);
        click(R.id.btnSecession);
        until("withdrawn", () -> dialogShows(text(R.string.dialogMessage32)));
        // Withdrawal sets the stored registration code to 1, marks the user withdrawn and drops
        // the nickname from the other user's search results; the positive button then finishes the
        // activity.
        assertEquals(1, AppUtils.getIntPreference(context(), "PREFS", "REGIST_CD"));
        assertTrue(server.state.userById(user.id).isWithdrawn());
        assertFalse(call(search).contains("はなこ"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("closed", () -> settings.isFinishing());
    }

    @Test
    public void failedRequestsLeaveNoProgressDialogAndWithdrawalWaitsForReasons() throws Exception {
        User user = newUser("dev-2", "はなこ", 1, 25, "35.69", "139.70");
        // With the server stopped, every request in the loop fails.
        server.stop();
        // SecessionFragment gets reason 1 as an argument, so it can send a withdrawal without the
        // select screen.
        Bundle reason = new Bundle();
        reason.putInt("reasonId", 1);
        // Each entry leaves exactly one request in flight with its progress dialog showing.
        Runnable[] requests = {
                () -> open(new ArticleFragment()),   // loads the help text
                () -> { open(new InquiryFragment()); type(R.id.message, "通知が届きません"); send(R.id.btnSend); },
                () -> { clickRow(1); type(R.id.mailAddress, "hanako@example.com"); type(R.id.password, "secret"); send(R.id.btnSave); },
                () -> { clickRow(2); type(R.id.mailAddress, "old@example.com"); type(R.id.password, "pass1"); send(R.id.btnSubmit); },
                () -> { clickRow(5); send(R.id.btnRegist); },
                () -> clickToggle(4),   // crossing
                () -> clickToggle(7),   // open location
                () -> clickToggle(8),   // lock location
                () -> open(new SecessionSelectFragment()),   // loads the reasons
                () -> { Fragment secession = new SecessionFragment(); secession.setArguments(reason); open(secession); send(R.id.btnSecession); },
        };
        for (int i = 0; i < requests.length; i++) {
            // Each pass builds a fresh activity, starts one request, checks the progress dialog,
            // destroys the activity while the request is pending, and waits for the failure to
            // close the dialog. Clicks are then re-enabled for the next pass.
            openSettings(user, 2);
            requests[i].run();
            assertTrue("request " + i, progressShowing());
            controller.pause().stop().destroy();
            until("progress closed after request " + i, () -> !progressShowing());
            enableClicks();
        }

        // With no reasons loaded, withdrawing has no reason to send and the screen stays.
        openSettings(user, 2);
        // The reasons request fails against the stopped server, which shows the error dialog and
        // leaves the list empty.
        open(new SecessionSelectFragment());
        until("error", () -> dialogShows(text(R.string.dialogErrorMessage)));
        // The tap does nothing visible: the screen stays on SecessionSelectFragment.
        click(R.id.btnSecession);
        assertTrue(shown() instanceof SecessionSelectFragment);
    }
}
