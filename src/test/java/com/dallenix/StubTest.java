package com.dallenix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import host.Host;
import stub.StubServer;

/** Runs the app against the stub server on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTest {
    static final String DEVICE = "device-1";
    StubServer server;

    @Before
    public void startServer() throws Exception {
        Host.startProviders(context());
        server = StubServer.start(0);
        System.setProperty(AppController.BASE_URL_PROPERTY, server.baseUrl());
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        AppUtils.dismissProgressDialog();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Calls the stub as the app would (path and query), for setting up other users. */
    String call(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A user made through the stub's own endpoints, the way the app makes one. */
    static final class User {
        String uid, key;
        int id;
    }

    /** Activates a device, signs the user up there and logs in (inspectInit, then init). */
    User newUser(String device, String nickname, int sex, int age, String latitude, String longitude) throws Exception {
        User user = new User();
        user.uid = call("users/activate?identification_id=" + device).split("\t")[1];
        call("users/registAll?id=" + user.uid + "&sex=" + sex + "&identification_id=" + device + "&nick_name="
                + URLEncoder.encode(nickname, "UTF-8") + "&age=" + age + "&address="
                + URLEncoder.encode("日本, 東京都, 新宿区", "UTF-8") + "&country=JP&latitude=" + latitude + "&longitude=" + longitude);
        call("inspects/inspectInit?uid=" + user.uid + "&identification_id=" + device);
        user.key = call("users/init?identification_id=" + device + "&latitude=" + latitude + "&longitude=" + longitude).split("\t")[1];
        user.id = server.state.userByUid(user.uid).getId();
        return user;
    }

    /** Stores what the start chain stores for this user, as this device's user. */
    static void signIn(User user, int registCd) {
        AppUtils.putStringPreference(context(), "PREFS", "UID", user.uid);
        AppUtils.putStringPreference(context(), "PREFS", "ONETIME_KEY", user.key);
        AppUtils.putIntPreference(context(), "PREFS", "REGIST_CD", registCd);
    }

    static void until(String what, java.util.function.BooleanSupplier done) {
        assertTrue("timed out waiting for " + what, Host.runUntil(done, 10000));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static boolean dialogShows(String text) {
        AlertDialog d = dialog();
        return d != null && d.isShowing() && text.contentEquals(shadowOf(d).getMessage());
    }

    /** Waits for the activity to start another one and starts it as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        until(type.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    static String pref(String key) {
        return AppUtils.getStringPreference(context(), "PREFS", key);
    }

    /** A user who started the app but made no profile yet: activated and logged in, not signed up. */
    User provisionalUser(String device) throws Exception {
        User user = new User();
        user.uid = call("users/activate?identification_id=" + device).split("\t")[1];
        call("inspects/inspectInit?uid=" + user.uid + "&identification_id=" + device);
        user.key = call("users/init?identification_id=" + device + "&latitude=35.69&longitude=139.69").split("\t")[1];
        user.id = server.state.userByUid(user.uid).getId();
        return user;
    }

    /** Waits for the activity to start another one and answers its intent. */
    static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        until("a started activity", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }
}
