/*
 * Takes a just-signed-up user from the tutorial either into MainActivity or to the inspect gate,
 * then drives UserListActivity with each type code. signedUp creates the account on the server and
 * stores only UID and REGIST_CD, with no one-time key. tapTutorialLink opens the tutorial and
 * follows its page's link, which starts the login. The tests read the server's call counts for
 * inspectInit, users/init and inspectImageList to show which requests each path made.
 */
package com.dallenix;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLEncoder;

import host.Host;

/** After sign-up: the tutorial (TutorialActivity) and the inspect gate (UserListActivity). */
public class OnboardingTest extends StubTest {

    /** A user as UserRegistActivity leaves it: signed up, not yet logged in. */
    private String signedUp() throws Exception {
        // activate answers tab-separated fields; the second is the new uid.
        String uid = call("users/activate?identification_id=" + DEVICE).split("\t")[1];
        // The address has non-ASCII text, so it is URL-encoded as UTF-8.
        call("users/registAll?id=" + uid + "&sex=0&identification_id=" + DEVICE + "&nick_name=ken&age=30&address="
                + URLEncoder.encode("日本, 東京都, 新宿区", "UTF-8") + "&country=JP&latitude=0.0&longitude=0.0");
        AppUtils.putStringPreference(context(), "PREFS", "UID", uid);
        AppUtils.putIntPreference(context(), "PREFS", "REGIST_CD", 2);
        return uid;
    }

    /** Opens the tutorial (as UserRegistActivity does) and taps its link to go on. */
    private TutorialActivity tapTutorialLink() throws Exception {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, new Intent()).setup().get();
        WebView page = tutorial.findViewById(R.id.webContent);
        assertEquals(server.baseUrl() + "tutorials/?app_cd=com.dallenix", shadowOf(page).getLastLoadedUrl());
        // followLink must report the link as followed for the login to start.
        assertTrue(Host.followLink(page));
        return tutorial;
    }

    @Test
    public void tutorialLinkLogsInAndOpensMain() throws Exception {
        String uid = signedUp();
        TutorialActivity tutorial = tapTutorialLink();

        Intent main = started(tutorial);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // CLEAR_TOP plus finishing the tutorial leave MainActivity on top.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(tutorial.isFinishing());
        // The login stores the server's key for this uid as ONETIME_KEY.
        assertEquals(server.state.userByUid(uid).getKey(), pref("ONETIME_KEY"));
        assertEquals(1, server.calls("inspects/inspectInit"));
    }

    @Test
    public void tutorialShowsAnErrorWithoutAUidOrALogin() throws Exception {
        // An empty UID stops before any request: the error shows and inspectInit is never called.
        AppUtils.putStringPreference(context(), "PREFS", "UID", "");
        tapTutorialLink();
        assertTrue(dialogShows(context().getString(R.string.dialogErrorMessage)));
        assertEquals(0, server.calls("inspects/inspectInit"));

        // A uid the server does not know: inspectInit passes, users/init refuses.
        AppUtils.putStringPreference(context(), "PREFS", "UID", "unknown-uid");
        TutorialActivity tutorial = tapTutorialLink();
        until("users/init", () -> server.calls("users/init") == 1);
        until("error dialog", () -> dialogShows(context().getString(R.string.dialogErrorMessage)));
        assertNull(shadowOf(tutorial).getNextStartedActivity());
        assertEquals("", pref("ONETIME_KEY"));
    }

    @Test
    public void inspectGateFromTheTutorialPointsAtTheMissingApp() throws Exception {
        signedUp();
        // Inspect type 2 for this device sends the tutorial to the gate, and users/init is never
        // called.
        server.state.setInspectType(DEVICE, 2);
        TutorialActivity tutorial = tapTutorialLink();
        UserListActivity gate = next(tutorial, UserListActivity.class);

        until("partner notice", () -> dialogShows("ご利用には提携アプリのインストールが必要です。"));
        GridView grid = gate.findViewById(R.id.thumbnailGrid);
        // The gate's grid lists the server's four images.
        assertEquals(4, grid.getAdapter().getCount());
        press(BUTTON_POSITIVE);
        Intent store = shadowOf(gate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens the store page of the partner app that is not installed.
        assertEquals("market://details?id=example.partner.app", store.getDataString());
        assertEquals(0, server.calls("users/init"));
    }

    private static UserListActivity openGate(int typeCd) {
        // typeCd picks how the gate behaves; 0 means none was given.
        return Robolectric.buildActivity(UserListActivity.class, new Intent().putExtra("typeCd", typeCd)).setup().get();
    }

    @Test
    public void inspectGateTypes() {
        // Type 1: the server's notice, then the screen closes.
        UserListActivity gate = openGate(1);
        until("notice", () -> dialogShows("現在この端末ではご利用いただけません。"));
        press(BUTTON_POSITIVE);
        assertTrue(gate.isFinishing());

        // Type 3: the first listed app that is not installed, with its own address.
        server.state.setLinkedApps(3, new String[]{"com.dallenix", "インストール済み"},
                new String[]{"example.new.app", "新しいアプリをインストールしてください。", "https://example.invalid/new"});
        gate = openGate(3);
        until("new app notice", () -> dialogShows("新しいアプリをインストールしてください。"));
        press(BUTTON_POSITIVE);
        // The second listed app is not installed, so its own address is opened.
        assertEquals("https://example.invalid/new", shadowOf(gate).getNextStartedActivity().getDataString());

        // A row with only the package name: no message, and the app's store page.
        server.state.setLinkedApps(3, new String[]{"example.bare.app"});
        UserListActivity bare = openGate(3);
        until("store notice", () -> dialogShows(""));
        press(BUTTON_POSITIVE);
        // With no address given, the store page is built from the package name.
        assertEquals("market://details?id=example.bare.app", shadowOf(bare).getNextStartedActivity().getDataString());

        // Every listed app installed: the server is told so and its notice closes the screen.
        server.state.setLinkedApps(2, new String[]{"com.dallenix", "インストール済み"});
        gate = openGate(2);
        until("done notice", () -> dialogShows("提携アプリを確認しました。アプリを終了します。"));
        press(BUTTON_POSITIVE);
        assertTrue(gate.isFinishing());

        // No type: an error and nothing asked.
        int asked = server.calls("inspects/inspectImageList");
        openGate(0);
        assertTrue(dialogShows(context().getString(R.string.dialogErrorMessage)));
        assertEquals(asked, server.calls("inspects/inspectImageList"));
    }
}
