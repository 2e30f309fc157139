/*
 * Drives SplashActivity's start chain against the stub server that StubTest starts before each
 * test, and checks which dialog or screen each starting state leads to. Each test first seeds
 * preferences or server state, then starts the activity and polls with until, because server
 * replies are handled only as the main looper runs.
 */
package com.dallenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends StubTest {

    private SplashActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume, so the start chain is
        // already under way when this returns.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void firstStartAsksThenActivatesAndOpensSignUp() {
        SplashActivity splash = start(new Intent());
        String uidQuestion = context().getString(R.string.dialogMessage1);
        until("uid dialog", () -> dialogShows(uidQuestion));

        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(splash, UserRegistActivity.class);
        // The uid that the chain stored must be one the server now knows.
        assertEquals(server.state.userByUid(pref("UID")).getUid(), pref("UID"));
    }

    @Test
    public void registeredUserLogsInAndOpensMainWithPushExtras() throws Exception {
        // The activate reply is tab-separated, and the uid is its second field.
        String uid = call("users/activate?identification_id=" + DEVICE).split("\t")[1];
        AppUtils.putStringPreference(context(), "PREFS", "UID", uid);
        // With a uid and REGIST_CD 1 already stored, the test expects no uid question, only the
        // login and MainActivity.
        AppUtils.putIntPreference(context(), "PREFS", "REGIST_CD", 1);

        SplashActivity splash = start(new Intent().putExtra("messageId", 7L).putExtra("type", 3));
        Intent[] main = new Intent[1];
        // A one-element array carries the intent out of the lambda, which cannot assign a local
        // variable.
        until("MainActivity", () -> (main[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        assertEquals(7L, main[0].getLongExtra("messageId", 0));
        assertEquals(3, main[0].getIntExtra("type", 0));
        assertEquals(server.state.userByUid(uid).getKey(), pref("ONETIME_KEY"));
        assertFalse(pref("ONETIME_KEY").isEmpty());
        // The token users/init was sent is one line.
        assertFalse(AppUtils.buildSessionToken(uid, 4).contains("\n"));
    }

    @Test
    public void unknownUidIsClearedAndTheStartBeginsAgain() {
        AppUtils.putStringPreference(context(), "PREFS", "UID", "unknown-uid");
        AppUtils.putIntPreference(context(), "PREFS", "REGIST_CD", 2);

        start(new Intent());
        String uidQuestion = context().getString(R.string.dialogMessage1);
        until("uid dialog", () -> dialogShows(uidQuestion));
        // The unknown uid is cleared to an empty string before the uid question is asked again.
        assertEquals("", pref("UID"));
    }

    @Test
    public void serverAnswersStopOrDivertTheStart() {
        server.state.setForcedUpdate("更新してください", "https://example.invalid/update");
        SplashActivity splash = start(new Intent());
        until("update notice", () -> dialogShows("更新してください"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("update page", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals("https://example.invalid/update", shadowOf(splash).getNextStartedActivity().getDataString());
        // After opening the update page the splash stays open rather than finishing.
        assertFalse(splash.isFinishing());

        // Clearing the forced update lets the next start get past that check to the inspect step,
        // where type 2 diverts it.
        server.state.setForcedUpdate(null, null);
        server.state.setInspectType(DEVICE, 2);
        Intent[] list = new Intent[1];
        SplashActivity diverted = start(new Intent());
        until("UserListActivity", () -> (list[0] = shadowOf(diverted).getNextStartedActivity()) != null);
        assertEquals(UserListActivity.class.getName(), list[0].getComponent().getClassName());
        assertEquals(2, list[0].getIntExtra("typeCd", 0));

        // With the server stopped, the start's call fails and an error dialog must stay on screen.
        server.stop();
        start(new Intent());
        String error = context().getString(R.string.dialogErrorMessage);
        until("error dialog", () -> dialogShows(error));
        assertTrue(dialog().isShowing());
    }
}
