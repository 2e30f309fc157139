package com.dallenix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import butterknife.internal.DebouncingOnClickListener;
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
        // ButterKnife re-enables clicks through the main looper, which each test starts afresh.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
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

    /** Whether a dialog on screen shows this message. */
    static boolean dialogShows(String text) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && text.contentEquals(shadowOf((AlertDialog) d).getMessage())) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the activity to start another one and starts it as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        // Requests without a component (permission requests, views) are passed over.
        until(type.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null);
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    static String pref(String key) {
        return AppUtils.getStringPreference(context(), "PREFS", key);
    }

    /** Clicks a view and runs what the click posted (butterknife's debounce re-enables clicks). */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the latest dialog (DialogInterface.BUTTON_POSITIVE, ...). */
    static void press(int button) {
        click(dialog().getButton(button));
    }

    /** A first start: SplashActivity makes the uid and opens the sign-up screen. */
    static UserRegistActivity openSignUp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
        String uidQuestion = context().getString(R.string.dialogMessage1);
        until("uid dialog", () -> dialogShows(uidQuestion));
        press(DialogInterface.BUTTON_POSITIVE);
        return next(splash, UserRegistActivity.class);
    }
}
