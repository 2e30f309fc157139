/*
 * Lets the user pick a profile location on a map and returns it to the caller as address,
 * countryCd, latitude and longitude extras with result -1 (RESULT_OK). onMapReady centers the map
 * on stored coordinates, and pressing OK reverse-geocodes the camera center; a Japanese result is
 * then checked with the server through checkCity. Geocoding errors, non-matching results, rejected
 * addresses and failed calls lead to a retry dialog, then a prefecture choice and a city list
 * loaded from getCities, and the chosen names are returned instead.
 */
package com.dallenix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindArray;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileAddressActivity extends AppCompatActivity implements OnMapReadyCallback {
    private static final String TAG = "ProfileAddressActivity";

    private ApiService api;

    /**
     * Set in onMapReady; clickBtnOk reads the camera position from it.
     */
    private GoogleMap mapState;
    private MapFragment mapFragment;
    /**
     * Country name, then admin area and locality when present, joined by ", "; returned as the
     * address extra.
     */
    private String address;
    private String countryCode;
    /**
     * The camera center as strings, filled by clickBtnOk and returned in every result, including
     * the manual prefecture and city path.
     */
    private String latitude;
    private String longitude;

    /**
     * Checked entry when the prefecture dialog opens, starting at 12. It is kept across retries,
     * so the dialog reopens on the last choice.
     */
    private int prefectureIndex;
    /**
     * Index into cityNames, reset to 0 each time a city list loads.
     */
    private int cityIndex;
    private String prefecture;

    @BindArray(R.array.prefectures) String[] prefectures;

    /**
     * Column 0 of each getCities row, in reply order.
     */
    private String[] cityNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_address);
        ButterKnife.bind(this);
        // FLAG_SECURE blocks screenshots and hides the window contents in the recent-apps preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        address = "";
        countryCode = "";
        latitude = "";
        longitude = "";
        prefectureIndex = 12;
        cityIndex = 0;
        prefecture = "";

        api = ((AppController) getApplication()).getApiService();

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously; onMapReady receives it.
        mapFragment.getMapAsync(this);
    }

    /**
     * mapState must already be set by onMapReady() before this runs.
     */
    @OnClick(R.id.btnOk)
    public void clickBtnOk() {
        AppUtils.showProgressDialog(this, getString(R.string.loadingMessage));

        CameraPosition cameraPosition = mapState.getCameraPosition();
        LatLng position = cameraPosition.target;
        // Stored as strings for the result extras, then parsed back for the geocoder.
        latitude = String.valueOf(position.latitude);
        longitude = String.valueOf(position.longitude);
        // Results are requested in Locale.JAPAN, the form that the prefix check below compares
        // against.
        Geocoder geocoder = new Geocoder(this, Locale.JAPAN);
        StringBuilder addressBuilder = new StringBuilder();

        try {
            // Asks for at most one match. An IOException, such as an unavailable geocoder service,
            // takes the retry path.
            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
            if (addresses != null) {
                if (!addresses.isEmpty()) {
                    Address addr = buildAddressString(addresses, addressBuilder);

                    address = addressBuilder.toString();
                    countryCode = addr.getCountryCode();
                    // A point with no country (e.g. at sea) has no code.
                    if (countryCode == null) countryCode = "";

                    AppLogger.debugWithTag("geocoder mAddress/mCountryCd", address + "/" + countryCode);

                    // Only a JP code whose built string starts with this prefix goes on to the
                    // server check. The progress dialog stays up, and validateAddress dismisses
                    // it.
                    if (countryCode.equals("JP") && address.startsWith("日本")) {
                        validateAddress();
                        return;
                    }
                }
            }
            // Reached for a null or empty result, or one that fails the country check.
            AppUtils.dismissProgressDialog();
            showRetryDialog();
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.debugWithTag("Geocoder Exception", e.getMessage());
            AppUtils.dismissProgressDialog();
            showRetryDialog();
        }
    }

    /**
     * Appends the first result's country name, then its admin area and locality when they are
     * non-empty, each after ", ". For example, country X with admin area A and no locality gives
     * "X, A". The Address is returned so the caller can read its country code.
     */
    private static Address buildAddressString(List addresses, StringBuilder addressBuilder) {
        Address addr = (Address) addresses.get(0);
        addressBuilder.append(addr.getCountryName());
        if (addr.getAdminArea() != null && !addr.getAdminArea().isEmpty()) {
            addressBuilder.append(", ");
            addressBuilder.append(addr.getAdminArea());
        }
        if (addr.getLocality() != null && !addr.getLocality().isEmpty()) {
            addressBuilder.append(", ");
            addressBuilder.append(addr.getLocality());
        }
        return addr;
    }

    /**
     * Expects the progress dialog to be showing. A non-JP code returns the values directly.
     * Otherwise checkCity decides: SUCCESS returns the values and closes the screen, while FAILED,
     * an empty reply, an HTTP error or a network failure dismiss the dialog and show the retry
     * dialog.
     */
    private void validateAddress() {
        if (!countryCode.equals("JP")) {
            AppUtils.dismissProgressDialog();
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            bundle.putString("countryCd", countryCode);
            bundle.putString("latitude", latitude);
            bundle.putString("longitude", longitude);
            setResult(-1, new Intent().putExtras(bundle));
            finish();
            return;
        }

        Call call = api.checkCity(address);

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    String parseStr = (String) response.body();
                    ArrayList tempList = AppUtils.parseTabList(parseStr);
                    AppUtils.dismissProgressDialog();
                    // A first field that is neither FAILED nor SUCCESS only dismisses the progress
                    // dialog and leaves the map screen open.
                    if (!tempList.isEmpty()) {
                        if (tempList.get(0).equals("FAILED")) {
                            showRetryDialog();
                        } else if (tempList.get(0).equals("SUCCESS")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("address", address);
                            bundle.putString("countryCd", countryCode);
                            bundle.putString("latitude", latitude);
                            bundle.putString("longitude", longitude);
                            setResult(-1, new Intent().putExtras(bundle));
                            finish();
                        }
                    } else {
                        showRetryDialog();
                    }
                } else {
                    AppUtils.dismissProgressDialog();
                    showRetryDialog();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                AppUtils.dismissProgressDialog();
                showRetryDialog();
            }
        });
    }

    /**
     * Not cancelable and offers only a Yes button, so the user must go on to the prefecture
     * choice.
     */
    private void showRetryDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.dialogMessage37)
                .setCancelable(false)
                .setPositiveButton(R.string.dialogYes, (dialog, which) -> onRetryConfirmed(dialog, which))
                .show();
    }

    private void onRetryConfirmed(DialogInterface dialog, int which) {
        showPrefectureDialog();
    }

    /**
     * A tap only records the index and OK commits it. Cancel closes the dialog and leaves the map
     * screen as it was.
     */
    private void showPrefectureDialog() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.textPrefecture))
                .setSingleChoiceItems(prefectures, prefectureIndex, (dialog, which) -> onPrefectureSelected(dialog, which))
                .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> onPrefectureConfirmed(dialog, which))
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
    }

    private void onPrefectureSelected(DialogInterface dialog, int which) {
        prefectureIndex = which;
    }

    private void onPrefectureConfirmed(DialogInterface dialog, int which) {
        // Uses the last tapped index, or the previously kept one if nothing was tapped.
        prefecture = prefectures[prefectureIndex];
        loadCities();
    }

    /**
     * Index 47 ends here. The prefecture string alone is returned as the address with countryCd
     * JP, and no cities are loaded.
     */
    private void loadCities() {
        if (prefectureIndex == 47) {
            AppLogger.debugWithTag(TAG, "address: " + prefecture);
            Bundle bundle = new Bundle();
            bundle.putString("address", prefecture);
            bundle.putString("countryCd", "JP");
            bundle.putString("latitude", latitude);
            bundle.putString("longitude", longitude);
            setResult(-1, new Intent().putExtras(bundle));
            finish();
            return;
        }

        AppUtils.showProgressDialog(this, getString(R.string.loadingMessage));

        // getCities takes a one-based number, so index 0 is sent as 1.
        Call call = api.getCities(prefectureIndex + 1);

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    String parseStr = (String) response.body();
                    // parseTable yields rows of columns; column 0 of each row is the city name
                    // that is shown.
                    ArrayList tempList = AppUtils.parseTable(parseStr);
                    AppUtils.dismissProgressDialog();
                    if (!tempList.isEmpty()) {
                        cityNames = new String[tempList.size()];
                        for (int i = 0; i < tempList.size(); i++) {
                            cityNames[i] = (String) ((ArrayList) tempList.get(i)).get(0);
                        }

                        // The dialog starts with the first city checked
                        cityIndex = 0;
                        // Its checked item 0 matches the reset cityIndex, so pressing OK without
                        // tapping returns the first city.
                        new AlertDialog.Builder(ProfileAddressActivity.this)
                                .setCancelable(false)
                                .setTitle(getString(R.string.textCity))
                                .setSingleChoiceItems(cityNames, 0, (dialog, which) -> onCitySelected(dialog, which))
                                .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> onCityConfirmed(dialog, which))
                                .setNegativeButton(getString(R.string.dialogCancel), null)
                                .show();
                        // Returning skips the error alert below, which only an empty list or an
                        // HTTP error reaches.
                        return;
                    }
                } else {
                    AppUtils.dismissProgressDialog();
                }

                // Both cases leave the progress dialog already dismissed and the map screen open.
                AppUtils.showAlertDialog(ProfileAddressActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                AppUtils.dismissProgressDialog();
                // Unlike an HTTP error, a network failure restarts the retry and prefecture flow.
                showRetryDialog();
            }

            private void onCitySelected(DialogInterface dialog, int which) {
                cityIndex = which;
            }

            private void onCityConfirmed(DialogInterface dialog, int which) {
                // Builds the same comma-joined shape as the geocoder path. For example, prefecture
                // P and city C give "日本, P, C".
                String address = "日本, " + prefecture + ", " + cityNames[cityIndex];
                AppLogger.debugWithTag(TAG, "address: " + address);
                Bundle bundle = new Bundle();
                bundle.putString("address", address);
                bundle.putString("countryCd", "JP");
                bundle.putString("latitude", latitude);
                bundle.putString("longitude", longitude);
                setResult(-1, new Intent().putExtras(bundle));
                finish();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapState = googleMap;
        // Retaining the fragment keeps the map across configuration changes.
        mapFragment.setRetainInstance(true);
        mapState.getUiSettings().setZoomControlsEnabled(true);
        mapState.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        String currentLatitude = AppUtils.getStringPreference(getApplicationContext(), "PREFS", "LATITUDE");
        String currentLongitude = AppUtils.getStringPreference(getApplicationContext(), "PREFS", "LONGITUDE");
        // When both stored values are exactly "0.0", the map falls back to fixed default
        // coordinates.
        if (currentLatitude.equals("0.0") && currentLongitude.equals("0.0")) {
            currentLatitude = "35.689658";
            currentLongitude = "139.691642";
        }
        LatLng latLng = new LatLng(Double.parseDouble(currentLatitude), Double.parseDouble(currentLongitude));
        // The user pans from this start point, and the camera center at that time is what OK
        // geocodes.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15.5f).build();
        mapState.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Finishes without calling setResult, so the caller gets the default cancelled result.
     */
    @OnClick(R.id.btnBack)
    public void clickBtnBack() {
        finish();
    }
}
