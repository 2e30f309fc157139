package com.dallenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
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
        // A new start of the app: no progress dialog is held from an earlier test's screens.
        Field progress = AppUtils.class.getDeclaredField("progressDialog");
        progress.setAccessible(true);
        progress.set(null, null);
        // ButterKnife re-enables clicks through the main looper, which each test starts afresh.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @After
    public void stopServer() {
        // Let the app finish the calls it started, so that no reply arrives in the next test, and
        // run what it posted: ButterKnife's click guard re-arms itself with a post to the main
        // looper, and without it no bound view takes the next test's click.
        Host.runUntil(() -> server.quietFor(300), 5000);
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

    /** The newest dialog on screen that is not a progress dialog (else the newest dialog). */
    static AlertDialog dialog() {
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.app.Dialog d = shown.get(i);
            if (d instanceof AlertDialog && d.isShowing() && !(d instanceof android.app.ProgressDialog)) return (AlertDialog) d;
        }
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The dialog on screen that shows this message, or null. */
    static AlertDialog dialogWith(String text) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && text.contentEquals(shadowOf((AlertDialog) d).getMessage())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Whether a dialog on screen shows this message. */
    static boolean dialogShows(String text) {
        return dialogWith(text) != null;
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

    // ---- picking a file for an attachment (ChatTest, ProfileTest) ----------------------------------

    /** A document provider as a picker app offers one: each document's name and type, and its bytes. */
    public static class Documents extends ContentProvider {
        final java.util.Map<String, String> types = new java.util.HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return types.get(uri.getLastPathSegment()); }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Documents documents;

    /**
     * Offers a document to pick. Its stream hands the bytes out as a stream from another app's
     * provider does: available() tells only what is ready now, not the whole length.
     */
    Uri document(String name, String type, byte[] data) {
        if (documents == null) documents = Robolectric.setupContentProvider(Documents.class, "com.dallenix.test.documents");
        documents.types.put(name, type);
        Uri uri = Uri.parse("content://com.dallenix.test.documents/" + name);
        shadowOf(context().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(data) {
            @Override
            public synchronized int available() {
                return Math.min(super.available(), 4096);
            }
        });
        return uri;
    }

    /** Waits for the app to open the document picker and picks the document in it. */
    static void pick(Activity activity, Uri document) {
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        until("document picker", () -> (request[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && Intent.ACTION_OPEN_DOCUMENT.equals(request[0].intent.getAction()));
        shadowOf(activity).receiveResult(request[0].intent, Activity.RESULT_OK, new Intent().setData(document));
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

    /** Waits for the activity to start another one and answers its intent (permission requests passed over). */
    static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        until("a started activity", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        return next[0];
    }

    /**
     * Waits for the activity to start one that matches, passing over others it started meanwhile
     * (MainActivity may ask for the location permission when it starts).
     */
    static Intent started(Activity from, java.util.function.Predicate<Intent> which) {
        Intent[] intent = new Intent[1];
        until("started activity", () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null && which.test(intent[0]));
        return intent[0];
    }

    static boolean opens(Intent intent, Class<? extends Activity> type) {
        return intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
    }

    /** Answers whether the activity started one that matches (and passes over the ones it started). */
    static boolean startedAny(Activity from, java.util.function.Predicate<Intent> which) {
        boolean any = false;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) any |= which.test(i);
        return any;
    }

    // ---- driving the main screen's fragments (ChatTest, ProfileTest, HistoryTest) -------------------

    /** Taps a view of the activity and lets the app handle the tap. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void yes() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The fragment shown in the main screen's container. */
    static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until the list of the activity shows n rows, and answers it. */
    static ListView rows(Activity activity, int id, int n) {
        until(n + " rows", () -> {
            ListView list = activity.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == n;
        });
        return activity.findViewById(id);
    }

    /** The view the list's adapter makes for a row. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The main screen's header title. */
    static String header(Activity activity) {
        return ((TextView) activity.findViewById(R.id.headerTitle)).getText().toString();
    }

    /** Whether a progress dialog is on screen; one that the app never dismissed stays there. */
    static boolean progressShowing() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) return true;
        }
        return false;
    }

    /** Waits while the app's progress dialog is up: it covers the screen, so the user waits too. */
    static void loaded() {
        until("loading", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Sends text from the chat or profile open on the screen, with the point lookup's reply coming
     * while the screen is stopped: once it is back, sending again must work and reach the partner.
     */
    void sendAfterAPointReplyWhileStopped(ActivityController<MainActivity> screen, String text, User from, User to) {
        MainActivity main = screen.get();
        ((TextView) main.findViewById(R.id.message)).setText(text);
        main.findViewById(R.id.btnSendMessage).performClick();   // the point lookup goes out
        screen.pause().stop();
        until("point reply", () -> server.quietFor(200));
        screen.start().resume();
        loaded();
        assertFalse(progressShowing());
        click(main, R.id.btnSendMessage);
        until("sent", () -> dialogShows(context().getString(R.string.dialogMessage11)));
        assertEquals(text, server.state.lastMessage(from.id, to.id)[1]);
    }
}
