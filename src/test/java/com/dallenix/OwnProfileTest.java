/*
 * Robolectric tests for the settings activity's own-profile screens, run against the stub server
 * that StubTest provides. Each test signs a user in with a registration code, builds
 * SettingActivity with an optional mode extra, puts a profile fragment in the container and drives
 * it through list rows and dialogs. It then checks the stored preferences and what the server
 * returns for that user. The helpers share the activity and controller fields that open sets, so
 * open must run before any of them. Most helpers idle the main looper after a click so that queued
 * work and dialogs settle before the next step.
 */
package com.dallenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class OwnProfileTest extends StubTest {

    /**
     * Both fields are replaced on each open, so the helpers act on the activity built last, which
     * matters in the loop that reopens once per request.
     */
    private SettingActivity settings;
    private ActivityController<SettingActivity> controller;

    /**
     * Signs in before the activity is built, since setup runs create and resume with whatever
     * sign-in state exists at that moment; a null mode is put as a null "mode" extra.
     */
    private void open(User user, int registCd, String mode) {
        signIn(user, registCd);
        controller = Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("mode", mode)).setup();
        settings = controller.get();
    }

    /** Opens a screen without running the main looper, so that its request's reply waits. */
    private void show(Fragment screen) {
        // addToBackStack lets back() return to the previous screen, and executePendingTransactions
        // applies the replace at once while tasks posted to the main looper stay queued.
        settings.getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).addToBackStack(null).commit();
        settings.getSupportFragmentManager().executePendingTransactions();
    }

    private Fragment shown() {
        // Idling first runs pending transactions and posted callbacks, so the fragment read from
        // the container is the one the last action produced.
        shadowOf(Looper.getMainLooper()).idle();
        return settings.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private ListView list(int id) {
        ListView list = shown().getView().findViewById(id);
        // The shadow lays out the adapter's rows as children of the list, so that getChildAt
        // returns them.
        shadowOf(list).populateItems();
        return list;
    }

    private void clickRow(int position) {
        ListView list = list(R.id.listView);
        // Passes the position as the row id as well, and can only click rows that list has laid
        // out as children.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String rowText(int listId, int position, int textId) {
        // Reads one TextView inside a row of any list on the shown screen, for example the content
        // column of row 2 of the menu.
        return ((TextView) list(listId).getChildAt(position).findViewById(textId)).getText().toString();
    }

    private void ok() {
        // Presses the positive button of the current dialog, then idles so the work that its
        // handler posts runs before the test goes on.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save() {
        // The register button asks first, so ok confirms that dialog; every save in these tests
        // goes through this pair.
        shown().getView().findViewById(R.id.btnRegist).performClick();
        ok();
    }

    private void back() {
        // The back button lives on the activity, not the fragment, so it works whichever screen is
        // shown.
        settings.findViewById(R.id.btnBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuRowsOpenTheProfileScreens() throws Exception {
        // A stored open-mode of 1 must appear as entry 1 of profileOpenCds in the menu's third
        // row.
        AppUtils.putIntPreference(context(), "PREFS", "PROFILE_OPEN", 1);
        open(newUser("dev-2", "はなこ", 1, 25, "35.69", "139.70"), 2, null);
        ListView settingsList = list(R.id.listView);
        settingsList.performItemClick(settingsList.getChildAt(0), 0, 0);
        assertTrue(shown() instanceof ProfileMenuFragment);
        String[] modes = context().getResources().getStringArray(R.array.profileOpenCds);
        assertEquals(modes[1], rowText(R.id.listView, 2, R.id.content));

        // Rows 0 to 3 of the profile menu open these screens in order. back() after each one
        // returns to the menu, so the next row index refers to the same list.
        Class<?>[] screens = {BasicProfileFragment.class, DetailedProfileFragment.class,
                ProfileOpenSettingFragment.class, MyProfileFragment.class};
        for (int row = 0; row < screens.length; row++) {
            clickRow(row);
            assertEquals(screens[row], shown().getClass());
            back();
        }
    }

    @Test
    public void basicProfileMakesAProvisionalUserRegistered() throws Exception {
        User user = new User();
        // The provisional user is built by hand from the stub's endpoints: the uid comes from
        // activate and the key from init, each taken as the second tab-separated field of the
        // reply.
        user.uid = call("users/activate?identification_id=" + DEVICE).split("\t")[1];
        call("inspects/inspectInit?uid=" + user.uid + "&identification_id=" + DEVICE);
        user.key = call("users/init?identification_id=" + DEVICE).split("\t")[1];
        open(user, 1, "regist");
        assertTrue(shown() instanceof BasicProfileFragment);

        // With an empty nickname the save is refused, and the registration code stays at 1.
        save();
        until("refusal", () -> dialogShows("ニックネームを入力してください。"));
        assertEquals(1, AppUtils.getIntPreference(context(), "PREFS", "REGIST_CD"));

        clickRow(0);
        ((EditText) dialog().findViewById(R.id.text)).setText("みさき");
        ok();
        // Row 1 opens a choice dialog whose ok accepts the preselected item and then loads a
        // second list from the server.
        clickRow(1);
        ok();
        // Waits until the dialog's list is filled and its first entry differs from the fixed one,
        // so the reloaded list is showing. Its first entry is kept and accepted as the city.
        until("cities", () -> dialog().isShowing() && dialog().getListView() != null
                && dialog().getListView().getCount() > 0 && !dialog().getListView().getItemAtPosition(0).equals("北海道"));
        String city = (String) dialog().getListView().getItemAtPosition(0);
        ok();
        clickRow(2);
        DatePickerDialog birthDay = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 4 here is May, and the row shows 1995-05-20.
        birthDay.updateDate(1995, 4, 20);
        birthDay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("1995-05-20", rowText(R.id.listView, 2, R.id.content));

        save();
        until("saved", () -> dialogShows(context().getString(R.string.dialogMessage24)));
        // A successful save moves the registration code from 1 to 2 and sets REGIST_RELOAD, which
        // the search grid reads when it resumes.
        assertEquals(2, AppUtils.getIntPreference(context(), "PREFS", "REGIST_CD"));
        assertEquals(1, AppUtils.getIntPreference(context(), "PREFS", "REGIST_RELOAD"));
        assertEquals("日本, 東京都, " + city, pref("PROFILE_ADDRESS"));
        // The reply is tab-separated: index 1 holds the nickname, 3 the same address string that
        // is stored in PROFILE_ADDRESS, and 6 the birth date.
        String[] profile = call("users/getLoginUserData?id=" + user.key + "&open_flag=1").split("\t");
        assertEquals("みさき", profile[1]);
        assertEquals("日本, 東京都, " + city, profile[3]);
        assertEquals("1995-05-20", profile[6]);
    }

    @Test
    public void myProfileShowsTheUsersOwnData() throws Exception {
        User user = newUser("dev-2", "はなこ", 1, 25, "35.69", "139.70");
        // The points are set on the server before the screen opens, so the value that textMyPoint
        // formats must come from the server's reply.
        server.state.setPoints(user.id, 42);
        open(user, 2, null);
        // No back stack is needed here. The header title stays empty until the profile reply fills
        // it, which is what the wait polls for.
        settings.getSupportFragmentManager().beginTransaction().replace(R.id.container, new MyProfileFragment()).commit();
        until("profile", () -> ((TextView) settings.findViewById(R.id.headerTitle)).getText().length() > 0);
        assertEquals("はなこ", ((TextView) settings.findViewById(R.id.headerTitle)).getText().toString());
        assertEquals(context().getString(R.string.textMyPoint, "42"), ((TextView) shown().getView().findViewById(R.id.pointText)).getText().toString());
        assertEquals("はなこ", rowText(R.id.profileList, 0, R.id.profileValue));
        assertEquals(View.GONE, shown().getView().findViewById(R.id.btnVideo).getVisibility());
    }

    @Test
    public void detailedProfileIsSavedOnTheServer() throws Exception {
        User user = newUser("dev-2", "はなこ", 1, 25, "35.69", "139.70");
        open(user, 2, null);
        // The commit is not executed here; the first shown() call idles the looper and applies it
        // before the text is set.
        settings.getSupportFragmentManager().beginTransaction().replace(R.id.container, new DetailedProfileFragment()).commit();
        ((EditText) shown().getView().findViewById(R.id.editTextSelfIntroduction)).setText("よろしく");
        clickRow(0);
        ((EditText) dialog().findViewById(R.id.height)).setText("58");
        ok();
        clickRow(0);   // opens on the two digits just entered
        EditText height = dialog().findViewById(R.id.height);
        // Selection start 2 is the end of "58", so the cursor sits after the stored value when the
        // dialog reopens.
        assertEquals(2, height.getSelectionStart());
        height.setText("158");
        ok();
        // Row 1 is a single-choice list. Choosing item 2 stores PROFILE_PARAM1 as 2, and the
        // server returns it as field 11.
        clickRow(1);
        shadowOf(dialog()).clickOnItem(2);
        ok();
        save();
        until("saved", () -> dialogShows(context().getString(R.string.dialogMessage24)));
        assertEquals(158, AppUtils.getIntPreference(context(), "PREFS", "PROFILE_HEIGHT_INT"));
        assertEquals(2, AppUtils.getIntPreference(context(), "PREFS", "PROFILE_PARAM1"));
        // Fields 9, 10 and 11 of the reply hold the self-introduction, the height and the chosen
        // item index, all as text.
        String[] profile = call("users/getLoginUserData?id=" + user.key + "&open_flag=1").split("\t");
        assertEquals("よろしく", profile[9]);
        assertEquals("158", profile[10]);
        assertEquals("2", profile[11]);
    }

    @Test
    public void customVisibilityHidesFieldsFromOthersAndIsStored() throws Exception {
        User viewer = newUser("dev-9", "みる", 0, 30, "35.69", "139.70");
        User user = newUser("dev-2", "はなこ", 1, 25, "35.69", "139.70");
        open(user, 2, null);
        settings.getSupportFragmentManager().beginTransaction().replace(R.id.container, new ProfileOpenSettingFragment()).commit();
        Spinner mode = shown().getView().findViewById(R.id.openCdSpinner);
        // Spinner position 1 is the custom mode. Idling lets the selection listener run before the
        // per-field list is checked for visibility.
        mode.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list(R.id.listView).getVisibility());
        clickRow(0);
        // Item 1 for row 0 is stored as OPEN_NICK_NAME 1 and keeps the nickname out of what the
        // viewer receives.
        shadowOf(dialog()).clickOnItem(1);
        ok();
        clickRow(1);   // the address: only for those who exchanged messages
        shadowOf(dialog()).clickOnItem(2);
        ok();
        save();
        until("saved", () -> dialogShows(context().getString(R.string.dialogMessage25)));
        assertEquals(1, AppUtils.getIntPreference(context(), "PREFS", "PROFILE_OPEN"));
        assertEquals(1, AppUtils.getIntPreference(context(), "PREFS", "OPEN_NICK_NAME"));
        // The viewer's fetch of this user's data must contain neither the nickname nor the address
        // district.
        String seen = call("users/getUserData?id=" + viewer.key + "&target_user_id=" + user.id + "&type=1");
        assertFalse(seen.contains("はなこ"));
        assertFalse(seen.contains("新宿区"));
        // A message from the viewer alone does not reveal the address. Once the user replies, the
        // exchange is mutual and the address shows, while the nickname stays hidden.
        call("messages/sendMessage?id=" + viewer.key + "&user_id=" + user.id + "&type=1&message=hi");
        assertFalse(call("users/getUserData?id=" + viewer.key + "&target_user_id=" + user.id + "&type=1").contains("新宿区"));
        call("messages/sendMessage?id=" + user.key + "&user_id=" + viewer.id + "&type=1&message=hello");
        seen = call("users/getUserData?id=" + viewer.key + "&target_user_id=" + user.id + "&type=1");
        assertTrue(seen.contains("新宿区"));
        assertFalse(seen.contains("はなこ"));
    }

    @Test
    public void aRequestThatFailsAfterItsScreenIsClosedLeavesNoProgressDialog() throws Exception {
        User user = newUser("dev-2", "はなこ", 1, 25, "35.69", "139.70");
        // With the server stopped, every request below ends in a failure instead of a reply.
        server.stop();
        // Each runnable starts a single request on a freshly opened activity and leaves its
        // progress dialog up. runOneTask runs only the posted click handler, so the request is
        // started but its outcome has not yet been handled.
        Runnable[] requests = {
                () -> show(new MyProfileFragment()),   // loads the profile
                () -> { show(new DetailedProfileFragment()); shown().getView().findViewById(R.id.btnRegist).performClick();
                        shadowOf(Looper.getMainLooper()).idle(); dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                        shadowOf(Looper.getMainLooper()).runOneTask(); },   // the Yes button's handler alone
                () -> { show(new BasicProfileFragment()); clickRow(1);
                        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                        shadowOf(Looper.getMainLooper()).runOneTask(); },   // loads the cities
                () -> { show(new BasicProfileFragment()); shown().getView().findViewById(R.id.btnRegist).performClick();
                        shadowOf(Looper.getMainLooper()).idle(); dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                        shadowOf(Looper.getMainLooper()).runOneTask(); },
                // Last: the tap's click guard re-arms itself through the closed screen's looper post.
                () -> { show(new ProfileOpenSettingFragment()); settings.findViewById(R.id.btnRegist).performClick(); },
        };
        // Each iteration opens a new activity, starts one request and checks that progress shows.
        // It then pauses, stops and destroys the activity; the failure that lands afterwards must
        // still close the progress dialog.
        for (int i = 0; i < requests.length; i++) {
            open(user, 2, null);
            requests[i].run();
            assertTrue("request " + i, progressShowing());
            controller.pause().stop().destroy();
            until("progress closed after request " + i, () -> !progressShowing());
        }
    }
}
