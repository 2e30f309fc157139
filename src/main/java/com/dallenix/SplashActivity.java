/*
 * Decides where the app goes at launch by running a chain of Retrofit calls, each started from the
 * previous callback, and finishes into UserListActivity, UserRegistActivity or MainActivity.
 * onCreate reads the stored uid and starts AdvertisingIdTask. Its result picks inspectStartUp when
 * there is no uid or inspectInit when there is one. A typeCd of 0 then runs getAndroidHomeInfo,
 * checkVersion, checkHomeFunction and isHomeRejected before routeNext. Each body is split by
 * AppUtils.parseTabList and its first item is checked. Server flags land on the shared
 * AppController, while UID, ONETIME_KEY and REGIST_CD persist in the "PREFS" preferences, where
 * SucceedFragment also reads and writes them.
 */
package com.dallenix;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Startup screen. Startup runs as a chain of network calls, each started from the previous
 * response: advertising id, then an inspect call, then getAndroidHomeInfo, checkNotice,
 * checkFeatureD, checkFeatureC and routeNext. Every onFailure handler shows the error dialog, and only the
 * uid dialog's button starts a new call.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Log tag used by AdvertisingIdTask when Play services are unavailable.
     */
    public static final String TAG = "SplashActivity";
    /**
     * Retrofit service taken from the application in onCreate; every server call made by this
     * screen goes through it.
     */
    private ApiService apiService;
    /**
     * Shared application object. It supplies the advertising id sent with each identifying call
     * and receives the configured, initialized, loggingEnabled and stopped flags.
     */
    private AppController appController;
    /**
     * Current user id. It is loaded from preferences in onCreate, replaced by authenticate or
     * saveNewUid, and cleared on a MISSING login; an empty value sends startup down the new-user
     * paths.
     */
    private String uid;
    /**
     * URL-encoded WebView user agent; it stays empty if encoding throws.
     */
    private String userAgent = "";
    /**
     * Holds the value of AppUtils.getAppVersion, which is sent to initUser and getAndroidHomeInfo.
     */
    private String deviceId = "";
    /**
     * True while an activate or initUser call is in flight, so a second retry or route cannot
     * start a duplicate. Both callbacks reset it first, before any branch that could call again.
     */
    private boolean requesting = false;

    // Activity生成
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        appController = (AppController) getApplication();
        apiService = appController.getApiService();

        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        String latitude = AppUtils.getStringPreference(getApplicationContext(), "PREFS", "LATITUDE");
        String longitude = AppUtils.getStringPreference(getApplicationContext(), "PREFS", "LONGITUDE");
        // If either coordinate is missing, both are reset to "0.0" so initUser always sends a
        // pair. The isEmpty calls here and on uid rely on getStringPreference returning a non-null
        // string.
        if(latitude.isEmpty() || longitude.isEmpty()){
            AppUtils.putStringPreference(getApplicationContext(), "PREFS", "LATITUDE", "0.0");
            AppUtils.putStringPreference(getApplicationContext(), "PREFS", "LONGITUDE", "0.0");
        }

        // Runs on every launch; re-creating an existing channel id keeps the settings the user
        // changed.
        createNotificationChannel();

        deviceId = AppUtils.getAppVersion(getApplicationContext());

        try {
            // A throwaway WebView supplies the default browser user agent. It is sent already
            // URL-encoded, so spaces become "+" and slashes become "%2F".
            userAgent = URLEncoder.encode(new WebView(this).getSettings().getUserAgentString(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Read before the task starts, because onPostExecute branches on whether it is empty.
        uid = AppUtils.getStringPreference(getApplicationContext(), "PREFS", "UID");

        (new AdvertisingIdTask(this)).execute();
    }

    /**
     * Registers or recovers this device through activate and is reached only from the uid dialog's
     * OK button. A reply of ["SUCCESS", uid] stores the new uid and goes to routeRegisteredUser.
     * ["SUCCESS", "PREVIOUS_ID", uid, flag, ...] hands the list to saveNewUid, and any other shape
     * shows the error dialog.
     */
    private void authenticate() {
        // Ignores the call while an earlier activate or initUser request is still pending.
        if(requesting) return;

        requesting = true;

        // The country code and the 1 are fixed arguments; the advertising id is whatever
        // AdvertisingIdTask left on the controller.
        apiService.activate(AppUtils.getLanguageTag(), "JP", 1, android.os.Build.VERSION.RELEASE, getPackageName(), AppUtils.getAndroidId(this), userAgent, appController.advertisingId).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                requesting = false;

                showErrorDialog();
            }

            @Override
            public void onResponse(Call call, Response response) {
                requesting = false;

                if(response.isSuccessful()){
                    ArrayList result = AppUtils.parseTabList((String) response.body());

                    if(result.size() != 0){
                        // Requires exactly two items, so a four-item PREVIOUS_ID reply never takes
                        // this branch even though it also starts with SUCCESS.
                        if(result.get(0).equals("SUCCESS") && result.size() == 2){
                            AppUtils.putStringPreference(getApplicationContext(), "PREFS", "UID", (String) result.get(1));
                            uid= (String) result.get(1);
                            routeRegisteredUser();
                        }else if(result.size() > 3 && result.get(0).equals("SUCCESS") && result.get(1).equals("PREVIOUS_ID")){
                            saveNewUid(result);
                        }else{
                            showErrorDialog();
                        }
                    }else{
                        showErrorDialog();
                    }
                }else{
                    showErrorDialog();
                }
            }
        });
    }

    /**
     * Logs in a registered user through initUser, sending a session token built from the uid
     * together with the stored coordinates. "MISSING" means the server does not know the uid: it
     * is wiped from memory and preferences and the new-user path runs. ["SUCCESS", key, ...]
     * stores the key as ONETIME_KEY and opens MainActivity in a new, cleared task.
     */
    private void loginWithKey(String uid) {
        if(requesting) return;

        requesting = true;

        apiService.initUser(AppUtils.buildSessionToken(uid, 4), AppUtils.getStringPreference(getApplicationContext(), "PREFS", "LATITUDE"), AppUtils.getStringPreference(getApplicationContext(), "PREFS", "LONGITUDE"), AppUtils.getLanguageTag(), AppUtils.getAndroidId(this), deviceId, userAgent, getPackageName(), appController.advertisingId, android.os.Build.VERSION.RELEASE).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                requesting = false;

                showErrorDialog();
            }

            @Override
            public void onResponse(Call call, Response response) {
                requesting = false;

                if(response.isSuccessful()){
                    ArrayList result = AppUtils.parseTabList((String) response.body());

                    if(result.size() != 0){
                        if(result.get(0).equals("MISSING")){
                            // Returns without touching the UI if the activity was destroyed while
                            // the request was pending.
                            if(isDestroyed()) return;
                            AppUtils.dismissProgressDialog();
                            // The parameter shadows the field, so the qualified name is needed to
                            // clear the field rather than the local copy.
                            SplashActivity.this.uid = "";
                            AppUtils.putStringPreference(getApplicationContext(), "PREFS", "UID", "");
                            // checkNewUser shows the progress dialog again and continues with
                            // inspectStartUp.
                            checkNewUser();
                        }else if(result.get(0).equals("SUCCESS") && result.size() > 1 ){
                            if(isDestroyed()) return;
                            AppUtils.dismissProgressDialog();
                            AppUtils.putStringPreference(getApplicationContext(), "PREFS", "ONETIME_KEY", (String) result.get(1));
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            // Notification extras from the launching intent are forwarded. A
                            // positive messageId with a positive type wins, and userId is copied
                            // only when that pair is absent. Example: messageId 5, type 0, userId
                            // 7 forwards only userId 7.
                            Intent preIntent = getIntent();
                            if(preIntent.getLongExtra("messageId", 0) > 0 && preIntent.getIntExtra("type", 0) > 0){
                                intent.putExtra("messageId", preIntent.getLongExtra("messageId", 0));
                                intent.putExtra("type", preIntent.getIntExtra("type", 0));
                            }else if(preIntent.getIntExtra("userId", 0) > 0){
                                intent.putExtra("userId", preIntent.getIntExtra("userId", 0));
                            }

                            // A fourth item is a message the user must acknowledge before
                            // MainActivity opens. The dialog cannot be cancelled, so OK is the
                            // only way on.
                            if(result.size() > 3){
                                new AlertDialog.Builder(SplashActivity.this)
                                        .setMessage((CharSequence) result.get(3))
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.dialogOk, (dialog, which) -> {
                                            startActivity(intent);
                                            finish();
                                        })
                                        .show();
                            }else{
                                startActivity(intent);
                                finish();
                            }
                        }else{
                            showErrorDialog();
                        }
                    }else{
                        showErrorDialog();
                    }
                }else{
                    showErrorDialog();
                }
            }
        });
    }

    /**
     * Asks checkVersion whether a notice applies. SUCCESS with a message ends the startup chain on
     * a non-cancellable dialog. Its button opens the supplied URL (third item, when non-empty) or
     * else this package's store page. Every other parsed reply, including an empty one, moves on
     * to checkFeatureD.
     */
    private void checkNotice(){
        apiService.checkVersion().enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                showErrorDialog();
            }

            @Override
            public void onResponse(Call call, Response response) {

                if(response.isSuccessful()){
                    ArrayList result = AppUtils.parseTabList((String) response.body());

                    if(result.size() > 1 && (result.get(0)).equals("SUCCESS")){
                        if(isDestroyed()) return;
                        AppUtils.dismissProgressDialog();
                        // Example: ["SUCCESS","Update","" ] takes the store-page branch because
                        // the URL item is empty.
                        if((result.size() > 2) && !((String) result.get(2)).isEmpty()){
                            String url = (String)result.get(2);
                            new AlertDialog.Builder(SplashActivity.this)
                                    .setMessage((CharSequence) result.get(1))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.dialogYes, (dialog, which) -> {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    })
                                    .show();
                        }else{
                            new AlertDialog.Builder(SplashActivity.this)
                                    .setMessage((CharSequence) result.get(1))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.dialogYes, (dialog, which) -> {
                                        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market" + "://details?id=" + getPackageName())));
                                    })
                                    .show();
                        }
                    }else{
                        checkFeatureD();
                    }
                }else{
                    showErrorDialog();
                }
            }
        });
    }

    /**
     * Last check before routing: isHomeRejected must answer exactly ["SUCCESS", value]. A value of
     * "1" sets appController.configured, any other value leaves the flag as it was, and routeNext
     * runs either way.
     */
    private void checkFeatureC(){
        apiService.isHomeRejected().enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                showErrorDialog();
            }

            @Override
            public void onResponse(Call call, Response response) {

                if(response.isSuccessful()){
                    ArrayList result = AppUtils.parseTabList((String) response.body());

                    if(result.size() == 2 && result.get(0).equals("SUCCESS")){
                        if(((String) result.get(1)).equals("1")){
                            appController.configured = true;
                        }
                        routeNext();
                    }else{
                        showErrorDialog();
                    }
                }else{
                    showErrorDialog();
                }
            }
        });
    }

    /**
     * Calls getAndroidHomeInfo with the app version and package name. Only a two-item SUCCESS
     * reply continues to checkNotice, and a second item of "0" first marks
     * appController.initialized.
     */
    private void checkFeatureB(){
        apiService.getAndroidHomeInfo(deviceId, getPackageName()).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                showErrorDialog();
            }

            @Override
            public void onResponse(Call call, Response response) {

                if(response.isSuccessful()){
                    ArrayList result = AppUtils.parseTabList((String) response.body());

                    if(result.size() == 2 && result.get(0).equals("SUCCESS")){
                        if(((String) result.get(1)).equals("0")){
                            appController.initialized = true;
                        }
                        checkNotice();
                    }else{
                        showErrorDialog();
                    }
                }else{
                    showErrorDialog();
                }
            }
        });
    }

    /**
     * Calls checkHomeFunction; any reply starting with SUCCESS continues to checkFeatureC.
     * loggingEnabled is set only when a third item exists and equals "1", so ["SUCCESS","x"]
     * continues with the flag untouched.
     */
    private void checkFeatureD(){
        apiService.checkHomeFunction().enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                showErrorDialog();
            }

            @Override
            public void onResponse(Call call, Response response) {

                if(response.isSuccessful()){
                    ArrayList result = AppUtils.parseTabList((String) response.body());

                    if((result.size()>0) && result.get(0).equals("SUCCESS")){
                        if(result.size() > 2 && ((String) result.get(2)).equals("1")){
                            appController.loggingEnabled = true;
                        }
                        checkFeatureC();
                    }else{
                        showErrorDialog();
                    }
                }else{
                    showErrorDialog();
                }
            }
        });
    }

    /**
     * Inspects a device that already has a uid, either at launch or after saveNewUid. The progress
     * dialog it shows stays up through the later checks until some branch dismisses it.
     */
    private void routeExistingUser(){
        if(isDestroyed()) return;
        AppUtils.showProgressDialog(this, getString(R.string.loadingMessage));
        apiService.inspectInit(uid, AppUtils.getAndroidId(this), 1, getPackageName(), userAgent, appController.advertisingId).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                showErrorDialog();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ArrayList result = AppUtils.parseTabList((String) response.body());
                    if (result.size() == 2 && result.get(0).equals("SUCCESS")) {
                        // The second item must parse as an int. "3" opens UserListActivity with
                        // typeCd 3, and "0" continues with checkFeatureB.
                        if((Integer.parseInt((String) result.get(1))) != 0){
                            if(isDestroyed()) return;
                            AppUtils.dismissProgressDialog();
                            Intent intent = new Intent(SplashActivity.this, UserListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("typeCd", Integer.valueOf((String) result.get(1)));
                            startActivity(intent);
                            finish();
                        }else{
                            checkFeatureB();
                        }
                    } else {
                        showErrorDialog();
                    }
                } else {
                    showErrorDialog();
                }
            }
        });
    }

    /**
     * Follows a fresh activate: it inspects the new uid and always leaves this screen. Unlike
     * routeExistingUser, it shows no progress dialog of its own and sends typeCd 0 to
     * UserRegistActivity instead of continuing the checks.
     */
    private void routeRegisteredUser(){
        apiService.inspectInit(uid, AppUtils.getAndroidId(this), 1, getPackageName(), userAgent, appController.advertisingId).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                showErrorDialog();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ArrayList result = AppUtils.parseTabList((String) response.body());
                    if (result.size() == 2 && result.get(0).equals("SUCCESS")) {
                        if(isDestroyed()) return;
                        AppUtils.dismissProgressDialog();
                        if((Integer.parseInt((String) result.get(1))) != 0){
                            Intent intent = new Intent(SplashActivity.this, UserListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("typeCd", Integer.valueOf((String) result.get(1)));
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(SplashActivity.this, UserRegistActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        // finish runs for both branches, so back navigation cannot return to the
                        // splash screen.
                        finish();
                    } else {
                        showErrorDialog();
                    }
                } else {
                    showErrorDialog();
                }
            }
        });
    }

    /**
     * New-device path, used when no uid is stored or after a MISSING login. inspectStartUp sends
     * no uid, and the reply's typeCd is routed as in routeExistingUser. With typeCd 0 the checks
     * run, and routeNext, still seeing an empty uid, shows the uid dialog.
     */
    private void checkNewUser(){
        if(isDestroyed()) return;
        AppUtils.showProgressDialog(this, getString(R.string.loadingMessage));
        apiService.inspectStartUp(AppUtils.getAndroidId(this), 1, getPackageName(), userAgent, appController.advertisingId).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                showErrorDialog();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ArrayList result = AppUtils.parseTabList((String) response.body());
                    if (result.size() == 2 && result.get(0).equals("SUCCESS")) {
                        if((Integer.parseInt((String) result.get(1))) != 0){
                            if(isDestroyed()) return;
                            AppUtils.dismissProgressDialog();
                            Intent intent = new Intent(SplashActivity.this, UserListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("typeCd", Integer.valueOf((String) result.get(1)));
                            startActivity(intent);
                            finish();
                        }else{
                            checkFeatureB();
                        }
                    } else {
                        showErrorDialog();
                    }
                } else {
                    showErrorDialog();
                }
            }
        });
    }

    /**
     * The dialog arguments are unused; a retry always goes through activate.
     */
    private void onRetryClicked(DialogInterface dialog, int id) {
        authenticate();   // リトライとして再度Auth APIを実行
    }

    /**
     * Final branch after the server checks. No uid leads to the uid dialog and from there to
     * authenticate. With a uid, REGIST_CD 0 opens UserRegistActivity, while the 1 or 2 that
     * saveNewUid and SucceedFragment write go on to loginWithKey.
     */
    private void routeNext(){
        if(isDestroyed()) return;
        if(uid.isEmpty()){
            AppUtils.dismissProgressDialog();
            showUidDialog();
        }else{
            int registCd = AppUtils.getIntPreference(getApplicationContext(), "PREFS", "REGIST_CD");
            if(registCd == 0){    // 未登録の場合
                AppUtils.dismissProgressDialog();
                Intent intent = new Intent(this, UserRegistActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }else{
                loginWithKey(uid);
            }
        }
    }

    /**
     * Non-cancellable, so the user cannot leave the splash screen without starting activate.
     */
    private void showUidDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.dialogMessage1)
                .setCancelable(false)
                .setPositiveButton(R.string.dialogOk, (dialog, which) -> onRetryClicked(dialog, which))
                .show();
    }

    // Notification Channel 設定
    private void createNotificationChannel() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notifications posted to "channel1" appear with high importance, a green light and
        // private lock-screen content.
        NotificationChannel notifyChannel = new NotificationChannel("channel1", getString(R.string.notificationChannelName), NotificationManager.IMPORTANCE_HIGH);
        notifyChannel.setLightColor(Color.GREEN);
        notifyChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        if (manager != null) {
            manager.createNotificationChannel(notifyChannel);
        }
    }

    /**
     * Also dismisses the shared progress dialog so it does not cover the error. Returns early once
     * the activity is destroyed, since its window can no longer host a dialog.
     */
    private void showErrorDialog(){
        if(isDestroyed()) return;
        AppUtils.dismissProgressDialog();
        AppUtils.showAlertDialog(this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
    }

    /**
     * Fetches the advertising id on a background thread, because AdvertisingIdClient may not be
     * called on the main thread, then continues startup on the main thread. The WeakReference lets
     * the activity be collected while the lookup runs, in which case onPostExecute does nothing.
     */
    private static class AdvertisingIdTask extends AsyncTask<Void, Void, String> {

        private final WeakReference<SplashActivity> activityRef;

        AdvertisingIdTask(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(Void... voids) {
            SplashActivity activity = activityRef.get();
            String advertisingId = "";
            try {
                final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
                // With limited ad tracking, and in both catch paths, the result is "".
                // appController.advertisingId then keeps its earlier value.
                if(!adInfo.isLimitAdTrackingEnabled()){
                    advertisingId = adInfo.getId();
                }
            } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                AppLogger.debugWithTag(SplashActivity.TAG, "GooglePlayServices not available.");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return advertisingId;
        }

        @Override
        protected void onPostExecute(String advertisingId) {
            AppLogger.debugWithTag("onPostExecute", "advertisingId: " + advertisingId);
            SplashActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // An empty result keeps whatever id the controller already holds.
            if (!TextUtils.isEmpty(advertisingId)) {
                activity.appController.advertisingId = advertisingId;
            }

            // The uid read in onCreate picks the path: empty goes to checkNewUser, otherwise
            // routeExistingUser.
            if (activity.uid.isEmpty()) {
                //Uidなし
                activity.checkNewUser();
            } else {
                //Uidあり
                activity.routeExistingUser();
            }
        }
    }

    // UID保存
    private void saveNewUid(ArrayList result) {

        // Handles activate's PREVIOUS_ID reply. It sets appController.stopped, stores the third
        // item as the uid and maps the fourth to REGIST_CD ("1" gives 2, anything else gives 1),
        // then re-inspects through routeExistingUser. The list needs at least four items, which
        // authenticate checks before calling.
        appController.stopped = true;

        AppUtils.putStringPreference(getApplicationContext(), "PREFS", "UID", (String) result.get(2));
        uid= (String) result.get(2);

        if(((String) result.get(3)).equals("1")){
            AppUtils.putIntPreference(getApplicationContext(), "PREFS", "REGIST_CD", 2);
        }else{
            AppUtils.putIntPreference(getApplicationContext(), "PREFS", "REGIST_CD", 1);
        }

        routeExistingUser();
    }

}
