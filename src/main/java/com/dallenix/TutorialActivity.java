package com.dallenix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TutorialActivity extends AppCompatActivity {
    @BindView(R.id.webContent)
    WebView webContent;
    private ApiService apiService;
    private AppController appController;
    private String uid;
    /**
     * Stays empty if URL encoding fails, and is then sent as an empty string.
     */
    private String userAgent = "";
    /**
     * Set before initUser is enqueued and cleared at the start of both of its callbacks.
     */
    private boolean requestInFlight = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);
        ButterKnife.bind(this);
        // FLAG_SECURE: keep the screen out of screenshots
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        apiService = ((AppController)getApplication()).getApiService();
        appController = (AppController)getApplication();

        try {
            // A throwaway WebView supplies the default user agent string. URL encoding turns
            // spaces into + and slashes into %2F before the string is sent as a request value.
            userAgent = URLEncoder.encode((new WebView(this)).getSettings().getUserAgentString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        webContent.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLogger.debugWithTag("linkClick", url);
                // Only this exact URL is handled by the app: returning true stops the WebView from
                // loading it, while any other URL gets default handling.
                if(url.equals("app://viewType=1")) {
                    openUserList();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Each page start shows the progress dialog and each page finish dismisses it.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AppUtils.showProgressDialog(TutorialActivity.this, getString(R.string.loadingMessage));
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                AppUtils.dismissProgressDialog();
                super.onPageFinished(view, url);
            }
        });

        Uri.Builder authUriBuilder = new Uri.Builder();
        authUriBuilder.scheme(SettingKeys.getProtocol());
        authUriBuilder.encodedAuthority(SettingKeys.getHost(""));
        authUriBuilder.path("/tutorials/");
        authUriBuilder.appendQueryParameter("app_cd", getPackageName());

        webContent.loadUrl(authUriBuilder.build().toString());

        // UID checked by openUserList and used to build the session token in registerAndContinue.
        uid = AppUtils.getStringPreference(getApplicationContext(), "PREFS", "UID");
    }

    /**
     * Sends initUser with a session token built from the UID, the stored coordinates, language,
     * device id, app version, user agent, package name, advertising id and OS release. A SUCCESS
     * reply with at least two fields stores the second field as ONETIME_KEY. A fourth field, when
     * present, appears in a non-cancelable dialog whose Yes button moves on to MainActivity;
     * otherwise MainActivity opens at once.
     */
    private void registerAndContinue() {
        if (requestInFlight) {
            return;
        }
        requestInFlight = true;

        PackageManager manager = getPackageManager();
        String linkedAppVersion = "";
        try {
            // The version name stays empty if the package lookup fails.
            linkedAppVersion = manager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String sessionToken = AppUtils.buildSessionToken(uid, 4);
        String latitude = AppUtils.getStringPreference(getApplicationContext(), "PREFS", "LATITUDE");
        String longitude = AppUtils.getStringPreference(getApplicationContext(), "PREFS", "LONGITUDE");

        apiService.initUser(sessionToken, latitude, longitude, AppUtils.getLanguageTag(), AppUtils.getAndroidId(this), linkedAppVersion, userAgent, getPackageName(), appController.advertisingId, Build.VERSION.RELEASE).enqueue(new Callback() {
            public void onFailure(Call call, Throwable throwable) {
                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                // Cleared before the destroyed check, so the flag never stays set after a reply.
                requestInFlight = false;
                if(TutorialActivity.this.isDestroyed())
                    return;
                TutorialActivity.this.showErrorDialog();
            }


            // Opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this activity, so back
            // navigation does not return to the tutorial.
            private void onConfirm(DialogInterface dialog, int which) {
                Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            public void onResponse(Call call, Response response) {
                requestInFlight = false;
                if(TutorialActivity.this.isDestroyed())
                    return;
                // The progress dialog opened by openUserList stays up through both requests until
                // this point.
                AppUtils.dismissProgressDialog();
                if (response.isSuccessful()) {
                    String body = (String)response.body();
                    ArrayList<String> tab = AppUtils.parseTabList(body);

                    // For a reply parsed as SUCCESS, key, x, text, the key is stored and text
                    // becomes the dialog message. With only SUCCESS and key, MainActivity opens
                    // directly.
                    if (tab.size() > 1 && ((String)tab.get(0)).equals("SUCCESS")) {
                        AppUtils.putStringPreference(TutorialActivity.this.getApplicationContext(), "PREFS", "ONETIME_KEY", tab.get(1));
                        if (tab.size() > 3) {
                            new AlertDialog.Builder(TutorialActivity.this)
                                    .setMessage(tab.get(3))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.dialogYes, (dialog, which) -> onConfirm(dialog, which))
                                    .show();
                        } else {
                            Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                        return;
                    }

                }
                // Reached for a non-successful response and for any body that is not SUCCESS
                // followed by a key.
                TutorialActivity.this.showErrorDialog();
            }
        });
    }

    /**
     * Calls inspectInit with the UID and device details. The reply must parse to exactly two
     * fields: SUCCESS and an integer type.
     */
    private void openUserList() {
        if(uid.isEmpty()) {
            AppUtils.showAlertDialog(this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            return;
        }
        AppUtils.showProgressDialog(this, getString(R.string.loadingMessage));
        apiService.inspectInit(uid, AppUtils.getAndroidId(this), 1, getPackageName(), userAgent, appController.advertisingId).enqueue(new Callback() {
            public void onFailure(Call call, Throwable throwable) {
                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                if(TutorialActivity.this.isDestroyed())
                    return;
                TutorialActivity.this.showErrorDialog();
            }

            public void onResponse(Call call, Response response) {
                if(TutorialActivity.this.isDestroyed())
                    return;
                if (response.isSuccessful()) {
                    String body = (String)response.body();
                    ArrayList<String> tab = AppUtils.parseTabList(body);
                    // For example, SUCCESS and 2 opens UserListActivity with typeCd 2, while
                    // SUCCESS and 0 falls through to registration.
                    if (tab.size() != 2 || !((String)tab.get(0)).equals("SUCCESS")) {
                        TutorialActivity.this.showErrorDialog();
                        return;
                    }
                    if (Integer.parseInt(tab.get(1)) != 0) {
                        AppUtils.dismissProgressDialog();
                        Intent intent = new Intent(TutorialActivity.this, UserListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("typeCd", Integer.parseInt(tab.get(1)));
                        startActivity(intent);
                        finish();
                        return;
                    }

                    // The progress dialog is left showing; registerAndContinue's reply dismisses
                    // it.
                    registerAndContinue();
                    return;
                }

                TutorialActivity.this.showErrorDialog();
            }
        });
    }

    /**
     * Closes the loading dialog before showing the generic error alert, because callers arrive
     * here while a request's dialog may still be up.
     */
    private void showErrorDialog() {
        AppUtils.dismissProgressDialog();
        AppUtils.showAlertDialog(this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
    }
}
