/*
 * Runs a sign-up screen where the user picks a sex, enters a nickname, an age and an address,
 * accepts the terms and submits everything in one registration call. The address comes either from
 * the device location or from a prefecture-then-city picker. The location path goes from the
 * permission request to the last known fix, or to a one-shot update, and then to
 * ProfileAddressActivity, whose result fills the address fields. Every failure on that path falls
 * back to showPrefecturePicker. A SUCCESS reply stores registration and search defaults in
 * preferences, sends analytics events and opens the tutorial.
 */
package com.dallenix;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserRegistActivity extends AppCompatActivity {
    public static final String TAG = UserRegistActivity.class.getSimpleName();

    /* Variables */
    private ApiService api;
    /**
     * Read from preferences in onCreate and sent as the first registration argument.
     */
    private String uid;
    /**
     * Stays null until requestLocation runs with a granted permission, which is why onStop
     * null-checks it.
     */
    private FusedLocationProviderClient locationClient = null;
    /**
     * Holds the city names from the latest getCities reply, indexed by cityIndex when the city
     * dialog is confirmed.
     */
    private String[] cities;
    /**
     * sex is 0 for the male button and 1 for the female button; prefectureIndex is the item
     * pre-checked when the picker opens; cityIndex is reset to 0 each time a new city list
     * arrives.
     */
    private int sex = 0 , prefectureIndex = 12, cityIndex = 0;
    /**
     * Stay empty until the picker or the address activity fills them, and are sent as they are at
     * sign-up time.
     */
    private String countryCode = "", latitude = "", longitude = "";
    /**
     * Blocks a second registration call while one is in flight; both Retrofit callbacks clear it.
     */
    private boolean submitting = false;

    /* Events */
    @OnTouch(R.id.scrollView)
    public boolean touchBackground(MotionEvent event) {
        // Clearing focus makes focusChange run with gainFocus false, which hides the keyboard when
        // the user taps outside the fields.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            nicknameText.clearFocus();
            ageText.clearFocus();
        }
        // Returning false leaves the event unconsumed, so the scroll view still scrolls.
        return false;
    }

    @OnFocusChange({R.id.nicknameText,R.id.ageText})
    public void focusChange(View view,boolean gainFocus) {
        if (!gainFocus) {
            AppUtils.hideKeyboard(this,view);
        }
    }

    @OnClick({R.id.btnSignUp})
    public void signUp() {
        // Ignores taps while a request is pending, so a slow reply cannot lead to a duplicate
        // registration.
        if (submitting) {
            return;
        }
        // Terms must be accepted before anything is sent; the flag is not set here, so the user
        // can tick the box and retry.
        if (!checkbox.isChecked()) {
            AppUtils.showAlertDialog(this, R.string.dialogError, R.string.dialogErrorConfirmTermsOfService, R.string.dialogOk);
            return;
        }
        submitting = true;
        AppUtils.showProgressDialog(this, getString(R.string.sendingMessage));
        // The address text, country code and coordinates are whatever the last address flow left
        // in place, and the empty defaults if none ran.
        api.registAllUser(uid, sex, AppUtils.getAndroidId(this), nicknameText.getText().toString(),
                ageText.getText().toString(), addressText.getText().toString(), countryCode, latitude, longitude,
                null, Build.VERSION.RELEASE).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                // The flag is reset before the dialogs, so the user can retry straight after a
                // network failure.
                submitting = false;
                AppUtils.dismissProgressDialog();
                AppUtils.showAlertDialog(UserRegistActivity.this, R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(Call call, Response response) {
                submitting = false;
                if (response.isSuccessful()) {
                    // The body is split into fields whose first entry is a status word, for
                    // example a body of FAILED followed by a reason yields a list whose second
                    // entry is shown as the error message.
                    ArrayList list = AppUtils.parseTabList((String) response.body());
                    AppUtils.dismissProgressDialog();
                    // The size check comes before get(1); a lone FAILED with no reason falls
                    // through to the generic error below.
                    if (list.size() > 1 && ((String) list.get(0)).equals("FAILED")) {
                        AppUtils.showMessageDialog(UserRegistActivity.this, R.string.dialogError, (String) list.get(1), R.string.dialogOk);
                        return;
                    }
                    if (list.size() > 0 && ((String) list.get(0)).equals("SUCCESS")) {
                        onRegistSuccess(list);
                        return;
                    }
                }
                // Reached for a non-2xx response or a body whose first field is neither status
                // word; the dismiss is repeated for the successful-but-unknown case.
                AppUtils.dismissProgressDialog();
                AppUtils.showAlertDialog(UserRegistActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    @OnClick({R.id.btnMale,R.id.btnFemale})
    public void clickSexButton(View view) {
        switch (view.getId()) {
            case R.id.btnMale:
                sex = 0;
                // Each branch sets the images of both buttons, so the pair always matches the
                // current value of sex.
                btnMale.setImageResource(2131230902);
                btnFemale.setImageResource(2131230899);
                break;
            case R.id.btnFemale:
                sex = 1;
                btnMale.setImageResource(2131230901);
                btnFemale.setImageResource(2131230900);
                break;
        }
    }

    @OnClick(R.id.addressText)
    public void clickAddress() {
        // With location services off there is no point asking for permission, so the picker opens
        // directly.
        if (AppUtils.isLocationEnabled(this)) {
            permissionLauncher.launch(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            });
        } else {
            showPrefecturePicker();
        }
    }

    @OnClick({R.id.terms,R.id.privacy,R.id.law})
    public void clickListItem(View view) {
        // Terms keeps the default 0, privacy maps to 1 and law to 2; the code goes to the terms
        // screen under the key articleCd.
        int articleCode = 0;
        switch (view.getId()) {
            case R.id.privacy:
                articleCode = 1;
                break;
            case R.id.law:
                articleCode = 2;
                break;
        }
        Intent intent = new Intent(this, ProvisionalTermsActivity.class);
        intent.putExtra("articleCd", articleCode);
        startActivity(intent);
    }

    @OnClick(R.id.succeed)
    public void clickSucceed() {
        // The fragment is laid over the container and added to the back stack, so Back removes it
        // instead of closing the activity.
        getSupportFragmentManager().beginTransaction().add(R.id.container, new RegistrationSucceedFragment()).addToBackStack(null).commit();
    }
    /* Events */

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
            // Availability can drop before any result arrives; the picker opens then so the user
            // is not left waiting.
            if (!locationAvailability.isLocationAvailable()) {
                AppLogger.debug("!isLocationAvailable");
                showPrefecturePicker();
            }
        }
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // Only the newest fix in the batch is used.
            Location location = locationResult.getLastLocation();
            if (location != null) {
                String latitude = String.valueOf(location.getLatitude());
                String longitude = String.valueOf(location.getLongitude());
                AppLogger.debugWithTag("location", latitude + " : " + longitude);
                AppUtils.putStringPreference(getApplicationContext(), "PREFS", "LATITUDE", latitude);
                AppUtils.putStringPreference(getApplicationContext(), "PREFS", "LONGITUDE", longitude);
                // Uses the same request code 2 as handleLocation, so onActivityResult treats both
                // paths alike.
                startActivityForResult(new Intent(UserRegistActivity.this, ProfileAddressActivity.class), 2);
            } else {
                showPrefecturePicker();
            }
            // Removing the callback after the first result makes the update request one-shot,
            // whether or not a fix came back.
            locationClient.removeLocationUpdates(this);
        }
    };

    /**
     * Registered in a field initializer because a launcher has to be created before the activity
     * starts.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            grantStates -> onPermissionResult((Map<String, Boolean>) grantStates));

    private void onPermissionResult(Map<String, Boolean> grantStates) {
        AppLogger.debugWithTag(TAG + " requestPermissionsLauncher", "grantStates " + grantStates.toString());
        // Either fine or coarse being granted is enough to try for a location.
        for (Map.Entry<String, Boolean> entry : grantStates.entrySet()) {
            if ((entry.getKey().equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    entry.getKey().equals(Manifest.permission.ACCESS_COARSE_LOCATION)) && entry.getValue()) {
                requestLocation();
                return;
            }
        }
        // Also reached when the result map is empty, as happens when the permission request is
        // cancelled.
        showPrefecturePicker();
    }

    void requestLocation() {
        AppLogger.debugWithTag(TAG, "getLocation");
        // Checks the permission again before touching the location client; if neither is granted,
        // nothing happens and no picker is shown.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationClient = LocationServices.getFusedLocationProviderClient(this);
            // The success listener can still receive null when the provider has no cached fix, so
            // handleLocation covers that case.
            locationClient.getLastLocation().addOnSuccessListener(this::handleLocation).addOnFailureListener(this::onLocationFailure);
        }
    }

    private void handleLocation(Location location) {
        if (location == null) {
            AppLogger.debugWithTag(TAG + " getLocation", "lastLocation is null requestLocationUpdates");
            // Asks for updates every 5000 ms, no faster than every 3000 ms, at balanced accuracy,
            // delivered on the main thread so the callback can start an activity directly.
            LocationRequest.Builder builder = new LocationRequest.Builder(5000);
            builder.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            builder.setMinUpdateIntervalMillis(3000);
            locationClient.requestLocationUpdates(builder.build(), locationCallback, Looper.getMainLooper());
        } else {
            String latitude = String.valueOf(location.getLatitude());
            String longitude = String.valueOf(location.getLongitude());
            AppLogger.debugWithTag("location", latitude + " : " + longitude);
            AppUtils.putStringPreference(getApplicationContext(), "PREFS", "LATITUDE", latitude);
            AppUtils.putStringPreference(getApplicationContext(), "PREFS", "LONGITUDE", longitude);
            // The coordinates stored just above are what the address activity reads through
            // preferences; its result comes back under request code 2.
            startActivityForResult(new Intent(this, ProfileAddressActivity.class), 2);
        }
    }

    private void onLocationFailure(Exception e) {
        showPrefecturePicker();
    }

    private void setFooterVisible(boolean isVisible) {
        // A true argument hides the footer and false shows it again, so the footer is out of the
        // way while the listener reports true.
        footerLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    private void onPrefectureSelected(DialogInterface dialog, int which) {
        // Only records the tapped row; nothing is loaded until OK is pressed.
        prefectureIndex = which;
    }

    private void onPrefectureConfirmed(DialogInterface dialog, int which) {
        loadCities();
    }

    private void onTutorialConfirmed(DialogInterface dialog, int which) {
        startActivity(new Intent(UserRegistActivity.this, TutorialActivity.class));
        // Finishing removes the sign-up screen from the back stack, so Back from the tutorial does
        // not return here.
        finish();
    }

    private void loadCities() {
        // The last entry has no city list to choose from
        if (prefectureIndex == 47) {
            addressText.setText(prefectures[prefectureIndex]);
            return;
        }
        // The server expects a 1-based prefecture number, so the default index 12 requests
        // prefecture 13.
        AppUtils.showProgressDialog(this, getString(R.string.loadingMessage));
        api.getCities(prefectureIndex + 1).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                AppUtils.dismissProgressDialog();
                AppUtils.showAlertDialog(UserRegistActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(Call call, Response response) {
                AppUtils.dismissProgressDialog();
                if (response.isSuccessful()) {
                    // Each row's first column is taken as a city name; an empty table is treated
                    // like a failed response.
                    ArrayList<ArrayList> list = AppUtils.parseTable((String) response.body());
                    if (list.size() != 0) {
                        cities = new String[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            cities[i] = (String) list.get(i).get(0);
                        }
                        cityIndex = 0;
                        new AlertDialog.Builder(UserRegistActivity.this)
                                .setCancelable(false)
                                .setTitle(getString(R.string.textCity))
                                .setSingleChoiceItems(cities, 0, (dialog, which) -> cityIndex = which)
                                .setPositiveButton(getString(R.string.dialogOk), (dialog, which)
                                        -> {
                                    // For example prefecture entry A and city B give the text 日本,
                                    // A, B; cancelling keeps the previous address text.
                                    String address = "日本, " + prefectures[prefectureIndex] + ", "+ cities[cityIndex];
                                    addressText.setText(address);
                                }
                                )
                                .setNegativeButton(getString(R.string.dialogCancel), null)
                                .show();
                        return;
                    }
                }
                // Covers both a non-2xx response and a successful reply with no rows.
                AppUtils.showAlertDialog(UserRegistActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    private void showPrefecturePicker() {
        // Choosing by prefecture always means JP with 0.0 coordinates, which overwrites values
        // from an earlier ProfileAddressActivity result.
        countryCode = "JP";
        latitude = "0.0";
        longitude = "0.0";
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.textPrefecture))
                .setSingleChoiceItems(prefectures, prefectureIndex, this::onPrefectureSelected)
                .setPositiveButton(getString(R.string.dialogOk), this::onPrefectureConfirmed)
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
    }

    private void onRegistSuccess(ArrayList list) {
        // These preferences are written before any dialog, so registration counts as done even if
        // the user leaves at the tutorial prompt.
        AppUtils.putIntPreference(getApplicationContext(), "PREFS", "REGIST_CD", 2);
        AppUtils.putIntPreference(getApplicationContext(), "PREFS", "CROSSING_FLAG", 1);
        AppUtils.putIntPreference(getApplicationContext(), "PREFS", "CROSSING_NOTICE", 1);
        AppUtils.putStringPreference(getApplicationContext(), "PREFS", "PROFILE_COUNTRY_CD", countryCode);
        AppUtils.putStringPreference(getApplicationContext(), "PREFS", "PROFILE_LATITUDE", latitude);
        AppUtils.putStringPreference(getApplicationContext(), "PREFS", "PROFILE_LONGITUDE", longitude);
        // Search defaults are written only when the application object is not yet initialized, so
        // existing settings are kept otherwise; sex 0 stores SEARCH_SEX 2 and sex 1 stores 1.
        if (!((AppController) getApplication()).initialized) {
            if (sex == 0) {
                AppUtils.putIntPreference(getApplicationContext(), "PREFS", "SEARCH_SEX", 2);
            } else {
                AppUtils.putIntPreference(getApplicationContext(), "PREFS", "SEARCH_SEX", 1);
            }
            AppUtils.putIntPreference(getApplicationContext(), "PREFS", "SEARCH_ATTACHMENT", 1);
            AppUtils.putIntPreference(getApplicationContext(), "PREFS", "SEARCH_ORDER", 1);
        }
        Adjust.trackEvent(new AdjustEvent("e5qeef"));
        // The age text picks one bucket event by decade, for example 34 fails the first two tests
        // and takes the under-40 branch; 70 and above share the last event.
        int age = Integer.parseInt(ageText.getText().toString());
        AdjustEvent event;
        if (age < 20) {
            event = new AdjustEvent("b6lfi8");
        } else if (age < 30) {
            event = new AdjustEvent("whs9k6");
        } else if (age < 40) {
            event = new AdjustEvent("4r2klf");
        } else if (age < 50) {
            event = new AdjustEvent("qlh3n9");
        } else if (age < 60) {
            event = new AdjustEvent("k0ala3");
        } else if (age < 70) {
            event = new AdjustEvent("7l1pz1");
        } else {
            event = new AdjustEvent("g7m65u");
        }
        Adjust.trackEvent(event);
        // A reply with exactly two fields shows the second one in a message before the tutorial;
        // any other size goes straight on.
        if (list.size() == 2) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.dialogMessage2, list.get(1)))
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialogOk, this::onTutorialConfirmed)
                    .show();
        } else {
            startActivity(new Intent(UserRegistActivity.this, TutorialActivity.class));
            finish();
        }
    }

    @BindView(R.id.btnMale) ImageView btnMale;
    @BindView(R.id.btnFemale) ImageView btnFemale;
    @BindView(R.id.addressText) EditText addressText;
    @BindView(R.id.ageText) EditText ageText;
    @BindView(R.id.nicknameText) EditText nicknameText;
    @BindView(R.id.footerLayout) LinearLayout footerLayout;
    @BindView(R.id.checkbox) CheckBox checkbox;
    @BindArray(R.array.prefectures) String[] prefectures;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       AppLogger.debugWithTag(TAG,"onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed child activities leave the address and coordinates as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 2) {
            // Reads the same keys the address activity returns: address, countryCd, latitude and
            // longitude.
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                addressText.setText(bundle.getString("address"));
                countryCode = bundle.getString("countryCd");
                latitude = bundle.getString("latitude");
                longitude = bundle.getString("longitude");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_regist);

        // Binding has to follow setContentView, because the binder looks views up in the layout
        // just inflated.
        ButterKnife.bind(this);

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        uid = AppUtils.getStringPreference(getApplicationContext(), "PREFS","UID");
        // Without a stored uid the screen shows an error and stops here, so api and the keyboard
        // listener are never set up.
        if (uid.isEmpty()) {
            AppUtils.showAlertDialog(this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            return;
        }
        api = ((AppController)getApplication()).getApiService();
        KeyboardVisibilityUtils.setKeyboardVisibilityListener(this,this::setFooterVisible);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any pending update request when the screen is hidden, so the callback does not
        // fire in the background.
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }
}
