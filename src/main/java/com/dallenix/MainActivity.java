/*
 * Hosts the app's single fragment container, header and bottom navigation, and drives the
 * background work around them. onCreate binds views, routes the launch intent through onNewIntent,
 * subscribes to purchases from the shared BillingClientLifecycle and loads the user profile into
 * preferences. onResume refreshes the unread badge, footer banner, push token and news popup.
 * Purchases flow from handlePurchases to startPurchaseProcess, which verifies them with the
 * server, reports revenue to Adjust and then consumes them. Location is read once permission
 * exists and is stored as LATITUDE and LONGITUDE strings. State is shared through the "PREFS"
 * preferences and through flags on AppController.
 */
package com.dallenix;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dallenix.billing.BillingClientLifecycle;

import com.google.android.gms.location.FusedLocationProviderClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import model.BillingItem;

import com.google.android.gms.tasks.Task;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every server call here passes the ONETIME_KEY string from the "PREFS" preferences. Each reads
 * the response body through AppUtils.parseTabList, treating the first entry as a status ("SUCCESS"
 * or "FAILED") and later entries as data by position.
 */
public class MainActivity extends AppCompatActivity {

    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Application instance whose flags gate several flows: resumed stops repeated push-token
     * registration, stopped forces the location prompt, and configured decides how
     * openBillingScreen opens the point page.
     */
    AppController appController;

    private ApiService apiService;

    @BindView
            (R.id.footerLayout)
    LinearLayout footerLayout;
    @BindView
            (R.id.footerWebBanner)
    WebView footerWebBanner;

    @BindView
            (R.id.rootView)
    LinearLayout rootView;

    @BindView
            (R.id.headerTitle)
    TextView headerTitle;

    @BindView
            (R.id.btnBack)
    ImageView btnBack;

    @BindView
            (R.id.btnNavSearch)
    ImageView btnNavSearch, btnNavChat, btnNavHistory, btnNavPoint;

    @BindView
            (R.id.unreadBadge)
    ImageView unreadBadge;

    /**
     * Stays null until fetchLastLocation finds a granted location permission, which is why onStop
     * checks it before removing updates.
     */
    private FusedLocationProviderClient locationClient = null;

    // News popup state
    private View popupView;
    /**
     * Prevents onResume from stacking a second news popup while one is on screen; dismissPopup
     * clears it.
     */
    private boolean popupShown = false;

    // Set when onNewIntent has already replaced the fragment
    private boolean newIntentHandled = false;

    // Guards the point page request
    private boolean billingRequestPending = false;

    // Footer banner visibility
    private boolean bannerVisible = false;

    // Purchase processing
    List cartItems = new ArrayList();
    /**
     * Makes startPurchaseProcess ignore purchases delivered while a server verification is still
     * running; both verification callbacks clear it.
     */
    private boolean purchaseInProgress = false;

    /**
     * Shared with AppController, so the same billing client and its product-detail cache are used
     * by every caller here.
     */
    private BillingClientLifecycle billingLifecycle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.debugWithTag(TAG, "onCreate");
        setContentView(R.layout.main);

        // Must run after setContentView so the @BindView fields can find their views in the
        // inflated main layout.
        ButterKnife.bind(this);

        // FLAG_SECURE stops the window content from appearing in screenshots and on non-secure
        // displays.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SECURE);

        appController = (AppController) getApplication();
        apiService = appController.getApiService();

        // Routing the launch intent here lets a notification that starts the activity open its
        // chat or profile screen directly. When onNewIntent replaces the fragment it sets
        // newIntentHandled, which the check below reads to skip the default fragment.
        onNewIntent(getIntent());

        // The listener reports true while the soft keyboard is open, and setFooterVisible treats
        // true as "hide", so the footer and banner vanish while typing.
        KeyboardVisibilityUtils.setKeyboardVisibilityListener(this, isKeyboardShowing -> {
            setFooterVisible(isKeyboardShowing);
        });

        // Initialize the billing client and observe its purchases.
        billingLifecycle = ((AppController) getApplication()).getBillingLifecycle();
        // Registering the billing lifecycle as an observer lets it react to this activity's
        // lifecycle events.
        getLifecycle().addObserver(billingLifecycle);
        // The observer is registered with this activity as lifecycle owner, and every purchase
        // list it receives is handed to handlePurchases.
        billingLifecycle.purchaseProcessor.observe(this, purchases -> handlePurchases(purchases));

        // API: get profile
        apiService.getLoginUserData(AppUtils.getStringPreference(getApplicationContext(), "PREFS" , "ONETIME_KEY") , 1).enqueue(new Callback() {
            @Override
            public void onFailure(Call apiCall, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                // Network callbacks can arrive after the activity is gone, so no dialog is shown
                // once it is destroyed.
                if (isDestroyed()) return;
                showErrorDialog();
            }

            @Override
            public void onResponse(Call apiCall, Response apiResponse) {
                if (isDestroyed()) return;
                if (apiResponse.isSuccessful()) {
                    ArrayList<String> aryData = AppUtils.parseTabList((String) apiResponse.body());
                    // A FAILED status carries a message in its second entry, which is shown as is.
                    // A SUCCESS list holds the profile fields that saveProfile reads by index.
                    if (aryData.size() > 1 && aryData.get(0).equals("FAILED")) {
                        AppUtils.dismissProgressDialog();
                        AppUtils.showMessageDialog(MainActivity.this, R.string.dialogError, aryData.get(1), R.string.dialogOk);
                        return;
                    } else if (aryData.size() > 1 && aryData.get(0).equals("SUCCESS")){
                        saveProfile(aryData);
                        return;
                    }
                }
                // Reached for a non-2xx response, for a list of fewer than two entries, or for any
                // status other than FAILED and SUCCESS.
                showErrorDialog();
            }
        });

        // Only load the initial fragment if onNewIntent hasn't already replaced it
        if (newIntentHandled) {
            // Reset here because onNewIntent sets the flag on every intent it routes, including
            // ones delivered later to the running activity.
            newIntentHandled = false;
        } else if (savedInstanceState == null) {
            // After recreation the fragment manager restores the previous fragment itself, so
            // adding one here would stack a second fragment in the container. The location request
            // is likewise limited to a fresh start.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.container, new SearchThumbnailFragment());
            ft.commit();
            requestLocationPermission();
        }

        // Request notification permission on Android 13+ at startup
        checkNotificationPermission();
    }

    /**
     * Chooses the screen for an incoming intent: a positive messageId together with a positive
     * type opens a chat, otherwise a positive userId opens that user's profile. Both replace the
     * container without adding to the back stack.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        AppLogger.debugWithTag(TAG, "onNewIntent");
        super.onNewIntent(intent);

        // Chat intent
        long messageId = intent.getLongExtra("messageId", 0);
        int messageType = intent.getIntExtra("type", 0);
        // Example: messageId 42 with type 3 opens SystemChatFragment with only the id. Type 1
        // opens ChatFragment with the id and messageTypeCd 1. A type of 0 falls through to the
        // profile branch.
        if (messageId > 0 && messageType > 0) {
            AppLogger.debugWithTag(TAG, "messageId: " + messageId);
            Fragment fragment;
            Bundle bundle;
            if (messageType == 3) {
                fragment = new SystemChatFragment();
                bundle = new Bundle();
                bundle.putLong("messageId", messageId);
            } else {
                fragment = new ChatFragment();
                bundle = new Bundle();
                bundle.putLong("messageId", messageId);
                bundle.putInt("messageTypeCd", messageType);
            }
            fragment.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.commit();
        } else {
            // Profile intent
            int userId = intent.getIntExtra("userId", 0);
            // Returning here leaves newIntentHandled unchanged, so a launch intent with none of
            // these extras still gets the default SearchThumbnailFragment from onCreate.
            if (userId <= 0)
                return;

            Fragment fragment = new ProfileFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("userId", userId);
            // messageSendCd 1 is passed to every profile opened from an intent.
            bundle.putInt("messageSendCd", 1);
            fragment.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.commit();
        }

        newIntentHandled = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.debug(TAG + ".onResume");

        refreshUnreadBadge();

        // API : getFooterBanner
        loadFooterBanner();

        // Runs on each resume until ProfileFlagCallback sets appController.resumed after the
        // server accepts the token.
        if (!appController.resumed) fetchFcmToken();

        // Returns early while a popup is already shown; otherwise the server is asked again on
        // every resume.
        showNewsPopup();
    }

    // Stop location updates
    @Override
    protected void onStop() {
        super.onStop();
        // Only removes the one-shot updates requested in handleLocation; if they already delivered
        // a result, locationCallback has removed itself.
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * The argument means "hide". The banner is shown again only if loadFooterBanner last loaded
     * one, so an empty banner view does not reappear when the keyboard closes.
     */
    private void setFooterVisible(boolean hideFooter) {
        footerLayout.setVisibility(hideFooter ? View.GONE : View.VISIBLE);
        if (bannerVisible) {
            footerWebBanner.setVisibility(hideFooter ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Maps a screen name to a new fragment and replaces the container without a back-stack entry.
     * "Chat" opens HomeFragment, and "" or any unknown name falls back to SearchThumbnailFragment.
     */
    public void showFragment(String fragmentName) {
        Fragment fragment;
        switch (fragmentName) {
            case "Favorite":
                fragment = new FavoriteFragment();
                break;
            case "Chat":
                fragment = new HomeFragment();
                break;
            case "CrossingLog":
                fragment = new CrossingLogFragment();
                break;
            case "VisitLog":
                fragment = new VisitLogFragment();
                break;
            case "SearchList":
                fragment = new SearchListFragment();
                break;
            case "":
            default:
                fragment = new SearchThumbnailFragment();
                break;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    /**
     * First resets all four nav buttons to their unselected drawables (hard-coded resource ids),
     * then swaps in the selected drawable for the matching button. An id that matches no button
     * leaves all four unselected.
     */
    public void updateNavIcons(int selectedId) {
        // Unselected icons
        btnNavChat.setImageResource(2131230877);
        btnNavHistory.setImageResource(2131230879);
        btnNavSearch.setImageResource(2131230883);
        btnNavPoint.setImageResource(2131230881);
        // Selected icon
        switch (selectedId) {
            case R.id.btnNavChat:
                btnNavChat.setImageResource(2131230878);
                break;
            case R.id.btnNavHistory:
                btnNavHistory.setImageResource(2131230880);
                break;
            case R.id.btnNavSearch:
                btnNavSearch.setImageResource(2131230884);
                break;
            case R.id.btnNavPoint:
                btnNavPoint.setImageResource(2131230882);
                break;
        }
    }

    @OnClick
            (R.id.btnBack)
    public void clickBtnBack() {
        // With back-stack entries, such as the billing screens added by openBillingScreen, the
        // last one is popped. With none, the container falls back to HomeFragment.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = new HomeFragment();
            ft.replace(R.id.container, fragment);
            ft.commit();
        }
    }

    @OnClick
            (R.id.btnSetting)
    public void clickBtnSetting() {
        Intent intent = new Intent(MainActivity.this, SettingActivity.class);
        startActivity(intent);
    }

    @OnClick
            ({R.id.btnNavChat, R.id.btnNavSearch, R.id.btnNavHistory, R.id.btnNavPoint})
    public void clickNavMenu(View view) {
        Fragment fragment;
        switch (view.getId()) {
            case R.id.btnNavSearch:
                fragment = new SearchThumbnailFragment();
                refreshUnreadBadge();
                break;
            case R.id.btnNavChat:
                fragment = new HomeFragment();
                break;
            case R.id.btnNavHistory:
                // Registration check
                if (AppUtils.getIntPreference(this.getApplicationContext(), "PREFS", "REGIST_CD") == 1) {
                    showProfileRequiredDialog();
                    return;
                }
                fragment = new FavoriteFragment();
                refreshUnreadBadge();
                break;
            case R.id.btnNavPoint:
                openBillingScreen();
                return;
            default:
                return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }


    // this is the request permission launcher declared as member
    private final ActivityResultLauncher permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions() ,
            this::handlePermissionResult);

    /**
     * Handles results from both location and notification requests. A location grant triggers one
     * fetchLastLocation and then stops the loop, so granting fine and coarse location together
     * does not fetch twice. A notification grant is only logged.
     */
    private void handlePermissionResult(Map<String, Boolean> grantStates) {
        AppLogger.debugWithTag(TAG +" requestPermissionsLauncher", "grantStates " + grantStates.toString());
        for (Map.Entry<String, Boolean> entry : grantStates.entrySet()) {
            if (entry.getKey().equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    entry.getKey().equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (entry.getValue()) {
                    fetchLastLocation();
                    break;
                }
            } else if (entry.getKey().equals(Manifest.permission.POST_NOTIFICATIONS)) {
                if (entry.getValue()) {
                    AppLogger.debugWithTag(TAG, "permission.POST_NOTIFICATIONS Grant!");
                }
            }
        }
    }

    // Define a LocationCallback object to receive LocationResults on requestLocationUpdates
    private final LocationCallback locationCallback = new LocationCallback() {
        // Only reports lost availability in the log; updates stay registered until a result
        // arrives.
        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
            if ( locationAvailability.isLocationAvailable()){
            } else {
                AppLogger.debug("!isLocationAvailable");
            }
        }

        // Receives the updates that handleLocation requests when no last location exists. It saves
        // the first non-null fix in the same preference keys handleLocation uses.
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            Location location = locationResult.getLastLocation();
            if (null != location){
                String lat = String.valueOf(location.getLatitude());
                String lng = String.valueOf(location.getLongitude());
                AppLogger.debugWithTag("location", lat + " : " + lng);
                AppUtils.putStringPreference(getApplicationContext() , "PREFS" , "LATITUDE", lat);
                AppUtils.putStringPreference(getApplicationContext() , "PREFS" , "LONGITUDE", lng);
            }
            // Unregistering after the first result makes these updates one-shot, even when the
            // result held no location.
            locationClient.removeLocationUpdates(this);
        }
    };

    /**
     * When neither location permission is held, the system prompt is tried on about one start in
     * three (nextInt(3) returns 0, 1 or 2) or whenever appController.stopped is set, and that flag
     * is then cleared. AppUtils.canRequestPermission has the final say. When a permission is
     * already held, the location is read straight away.
     */
    private void requestLocationPermission() {
        if ( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED ){
            if ( new Random().nextInt(3) == 0 || appController.stopped) {
                appController.stopped = false;
                if ( AppUtils.canRequestPermission(MainActivity.this) ) {
                    this.permissionLauncher.launch(new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION
                    });
                }
            }
        } else {
            fetchLastLocation();
        }
    }

    /**
     * Either fine or coarse permission is enough. The client is created here and kept in
     * locationClient so handleLocation, the callback and onStop can use it.
     */
    void fetchLastLocation(){
        AppLogger.debug("getLocation Start");
        if ( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED ) {
            locationClient = LocationServices.getFusedLocationProviderClient(this);
            locationClient.getLastLocation().addOnSuccessListener(location -> handleLocation(location));
        }
    }

    /**
     * A cached location is saved at once. Without one, updates are requested at a 5000 ms interval
     * (3000 ms minimum) with balanced power accuracy on the main looper, and locationCallback
     * saves the first fix and unregisters.
     */
    private void handleLocation(Location location) {
        if ( null == location ) {
            AppLogger.debugWithTag(TAG + " getLocation", "lastLocation is null requestLocationUpdates");
            LocationRequest locationRequest = new LocationRequest.Builder(5000).setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setMinUpdateIntervalMillis(3000).build();
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        } else {
            String lat = String.valueOf(location.getLatitude());
            String lng = String.valueOf(location.getLongitude());
            AppLogger.debugWithTag("location", lat + " : " + lng);
            AppUtils.putStringPreference(getApplicationContext() , "PREFS" , "LATITUDE", lat);
            AppUtils.putStringPreference(getApplicationContext() , "PREFS" , "LONGITUDE", lng);
        }
    }

    /**
     * Only PURCHASED entries are handled; any other state is skipped. An acknowledged purchase is
     * consumed directly. For the first unacknowledged one, product details are queried
     * (startPurchaseProcess later reads them for Adjust revenue) and server verification starts;
     * the loop then stops, so the rest of that list is not handled.
     */
    private void handlePurchases(List<Purchase> purchases) {
        if (null != purchases) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (purchase.isAcknowledged()) {
                        billingLifecycle.consumePurchase(purchase);
                    } else {
                        billingLifecycle.queryProductDetails(purchase.getProducts());
                        startPurchaseProcess(purchase);
                        break;
                    }
                }
            }
        }
    }

    /**
     * When AppController is not configured, BillingFragment opens at once. Otherwise the server
     * may return a payment URL: a non-empty URL opens in WebViewActivity, while an empty URL,
     * another status or a network failure opens BillingFragment. Each BillingFragment is added to
     * the back stack so back returns to the previous screen.
     */
    void openBillingScreen() {
        if (!appController.configured) {
            FragmentManager fm = getSupportFragmentManager();
            BillingFragment fragment = new BillingFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
            return;
        }
        // Stops repeated taps from sending several URL requests; both callbacks clear the flag,
        // and a non-2xx response does nothing else.
        if (billingRequestPending) return;
        billingRequestPending = true;

        apiService.getInformalPaymentUrl(AppUtils.getStringPreference(getApplicationContext(), "PREFS", "ONETIME_KEY")).enqueue(new Callback() {
            @Override
            public void onFailure(Call apiCall, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                billingRequestPending = false;
                FragmentManager fm = MainActivity.this.getSupportFragmentManager();
                BillingFragment fragment = new BillingFragment();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.container, fragment);
                transaction.addToBackStack(null);
                // commitAllowingStateLoss is used because the reply may arrive after the activity
                // has saved its state, when a plain commit would throw.
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void onResponse(Call apiCall, Response apiResponse) {
                billingRequestPending = false;
                if (apiResponse.isSuccessful()) {
                    ArrayList<String> aryData = AppUtils.parseTabList((String) apiResponse.body());
                    // Needs exactly two entries: a three-entry SUCCESS reply also falls to
                    // BillingFragment.
                    if (aryData.size() == 2 && aryData.get(0).equals("SUCCESS")) {
                        if (!aryData.get(1).isEmpty()) {
                            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                            intent.putExtra("url", aryData.get(1));
                            startActivity(intent);
                        } else {
                            FragmentManager fm = MainActivity.this.getSupportFragmentManager();
                            BillingFragment fragment = new BillingFragment();
                            FragmentTransaction transaction = fm.beginTransaction();
                            transaction.replace(R.id.container, fragment);
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    } else {
                        FragmentManager fm = MainActivity.this.getSupportFragmentManager();
                        BillingFragment fragment = new BillingFragment();
                        FragmentTransaction transaction = fm.beginTransaction();
                        transaction.replace(R.id.container, fragment);
                        transaction.addToBackStack(null);
                        transaction.commitAllowingStateLoss();
                    }
                }
            }
        });
    }

    /**
     * Starts the Play billing flow for one product id. It passes an MD5 hash of the stored UID as
     * the account identifier. Any non-zero response code, where 0 is the library's OK code, shows
     * an error dialog.
     */
    void startPurchase(String skuId) {
        AppLogger.debugWithTag(TAG + ": startPurchase", skuId);
        int responseCode =
                billingLifecycle.launchBillingFlow(MainActivity.this, skuId, AppUtils.md5(AppUtils.getStringPreference(MainActivity.this.getApplicationContext(), "PREFS", "UID")));
        if (responseCode != 0) AppUtils
                .showAlertDialog(MainActivity.this, R.string.dialogError, R.string.dialogGooglePlayBillingErrorMessage, R.string.dialogOk);
    }

    /**
     * Gathers the productId of each BillingItem in cartItems and asks the billing lifecycle for
     * their product details. Each element must be a BillingItem or the cast throws.
     */
    void submitCartItems() {
        List skuLists = new ArrayList();
        for (Object cartItem : this.cartItems) {
            BillingItem billingItem = (BillingItem) cartItem;
            skuLists.add(billingItem.productId);
        }
        billingLifecycle.queryProductDetails(skuLists);
    }

    /**
     * Sends the purchase JSON and signature to the server for verification behind a progress
     * dialog. On SUCCESS it may send Adjust events and a message, refreshes an open
     * BillingFragment and consumes the purchase. On FAILED, error or non-2xx it shows a dialog and
     * leaves the purchase unconsumed.
     */
    void startPurchaseProcess(Purchase purchase) {
        AppLogger.debugWithTag(TAG + ": purchaseProcess", "purchase received");
        if (true == this.purchaseInProgress) {
            AppLogger.debugWithTag(TAG + " purchaseProcess", "!!isProcessing!!");
            return;
        }
        this.purchaseInProgress = true;
        AppUtils.showProgressDialog(MainActivity.this, getString(R.string.billingMessage));
        apiService.verifyAndroidPurchase(AppUtils.getStringPreference(this, "PREFS", "ONETIME_KEY"), purchase.getOriginalJson(), purchase.getSignature()).enqueue(new Callback() {
            @Override
            public void onFailure(Call apiCall, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                // The flag is cleared before the destroyed check, so a later purchase is not
                // blocked when this reply arrives after the activity has gone.
                MainActivity.this.purchaseInProgress = false;
                if (isDestroyed()) return;
                AppUtils.dismissProgressDialog();
                AppUtils
                        .showAlertDialog(MainActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(Call apiCall, Response apiResponse) {
                MainActivity.this.purchaseInProgress = false;
                if (isDestroyed()) return;
                AppUtils.dismissProgressDialog();
                if (apiResponse.isSuccessful()) {
                    ArrayList<String> aryData = AppUtils.parseTabList((String) apiResponse.body());
                    if (aryData.size() > 1 && aryData.get(0).equals("FAILED")) {
                        AppUtils.showMessageDialog(MainActivity.this, R.string.dialogError, aryData.get(1), R.string.dialogOk);
                        return;
                    } else if (aryData.size() > 1 && aryData.get(0).equals("SUCCESS")){
                        // Billing成功時のAdjust飛ばします
                        if ( ! aryData.get(1).equals("0")) {
                            for (String productId : purchase.getProducts()) {
                                ProductDetails productDetails = billingLifecycle.getProductDetails(productId);
                                // Revenue needs the one-time offer details cached by
                                // queryProductDetails in handlePurchases. A product without them
                                // sends no event, and so does one missing from this mapping
                                // because its token stays empty.
                                if ( null != productDetails && null != productDetails.getOneTimePurchaseOfferDetails() ) {
                                    String adjustToken = "";
                                    switch (productId) {
                                        case "gksan00750" :
                                            adjustToken ="h8mn9e";
                                            break;
                                        case "gksan01500" :
                                            adjustToken ="bi5ujr";
                                            break;
                                        case "gksan03400" :
                                            adjustToken ="7uxpj9";
                                            break;
                                        case "gksan06600" :
                                            adjustToken ="szn9mb";
                                            break;
                                        case "gksan11000" :
                                            adjustToken ="bbekno";
                                            break;
                                        case "gksan20000" :
                                            adjustToken ="89zx0m";
                                            break;
                                    }
                                    if ( ! TextUtils.isEmpty(adjustToken)) {
                                        AdjustEvent addAdjustEvent = new AdjustEvent(adjustToken);
                                        // Play prices are in micros, so dividing by 1,000,000
                                        // gives currency units: 1,500,000,000 micros becomes
                                        // 1500.0 in the offer's currency code.
                                        addAdjustEvent.setRevenue(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0, productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                        addAdjustEvent.setOrderId(purchase.getOrderId());
                                        Adjust.trackEvent(addAdjustEvent);
                                        AppLogger.debugWithTag(TAG + ": Adjust Billing Event", addAdjustEvent.toString());
                                    }
                                }
                            }
                            // A fifth entry equal to "1" sends one more Adjust event with a fixed
                            // token, separate from the per-product events.
                            if (aryData.size() > 4 && aryData.get(4).equals("1")) {
                                AdjustEvent addAdjustEvent = new AdjustEvent("1hq191");
                                Adjust.trackEvent(addAdjustEvent);
                            }
                            AppUtils.showMessageDialog(MainActivity.this, 0, getString(R.string.dialogMessage34, aryData.get(1)), R.string.dialogOk);
                        }
                        // Only a BillingFragment currently in the container is refreshed; other
                        // screens pick up the new state when they load.
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                        if (fragment instanceof BillingFragment) {
                            ((BillingFragment) fragment).loadPoints();
                            ((BillingFragment) fragment).loadItems();
                        }
                        // Consumed only after the server accepted it, so the product can be bought
                        // again. The early return skips the generic error dialog below.
                        billingLifecycle.consumePurchase(purchase);
                        return;
                    }
                }
                AppUtils.showAlertDialog(MainActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Asks the billing lifecycle to query the purchases the account already owns.
     */
    void restorePurchases() {
        billingLifecycle.queryPurchases();
    }

    /**
     * Shows the badge only for a SUCCESS reply whose second entry parses to a count above zero. A
     * failure hides it, and a non-2xx response leaves it as it was.
     */
    public void refreshUnreadBadge() {
        apiService.getUnreadCount(AppUtils.getStringPreference(getApplicationContext(), "PREFS", "ONETIME_KEY")).enqueue(new Callback() {
            @Override
            public void onFailure(Call apiCall, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                if (isDestroyed()) return;
                unreadBadge.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call apiCall, Response apiResponse) {
                if (isDestroyed()) return;
                if (apiResponse.isSuccessful()) {
                    ArrayList<String> aryData = AppUtils.parseTabList((String) apiResponse.body());
                    if (aryData.size() > 1 && aryData.get(0).equals("SUCCESS") && Integer.parseInt(aryData.get(1)) > 0) {
                        unreadBadge.setVisibility(View.VISIBLE);
                    } else {
                        unreadBadge.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public void setHeaderTitle(String title) {
        // Resets the colour each time so a colour set earlier by setHeaderTitleWithColor does not
        // carry over.
        headerTitle.setTextColor(ContextCompat.getColor(this, R.color.black1));
        headerTitle.setText(title);
    }

    public void setHeaderTitleWithColor(String title, int color) {
        headerTitle.setTextColor(color);
        headerTitle.setText(title);
    }

    public void setBackButtonVisible(boolean visible) {
        btnBack.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Not cancelable, so the user must pick a button; "make profile" opens SettingActivity in
     * "regist" mode.
     */
    public void showMakeProfileDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.dialogMessage35))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialogMakeProfile), (dialog, which) -> openRegistrationFromDialog(dialog, which))
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
    }

    public void showErrorDialog() {
        // Any progress dialog from an earlier call is dismissed first so the alert is not left
        // behind it.
        AppUtils.dismissProgressDialog();
        AppUtils.showAlertDialog(MainActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
    }

    public void showProfileRequiredDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.dialogMessage21))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialogMakeProfile), (dialog, which) -> openProfileRegistration(dialog, which))
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
    }

    /**
     * back tells the buttons to pop the current back-stack entry first. "Yes" then opens the point
     * page again through openBillingScreen; "No" only pops.
     */
    public void showPointErrorDialog(boolean back) {
        AppUtils.dismissProgressDialog();
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.dialogPointErrorMessage))
                .setPositiveButton(getString(R.string.dialogYes), (dialog, which) -> onPointErrorYes(back, dialog, which))
                .setNegativeButton(getString(R.string.dialogNo), (dialog, which) -> onPointErrorNo(back, dialog, which))
                .show();
    }

    /**
     * Loads the footer banner on every resume. A SUCCESS reply with exactly two entries and a
     * non-empty URL shows it in the WebView; another reply or a failure hides it. bannerVisible
     * records the outcome for setFooterVisible, and a non-2xx response changes nothing.
     */
    private void loadFooterBanner() {
        apiService.getFooterBanner(AppUtils.getStringPreference(getApplicationContext(), "PREFS", "ONETIME_KEY")).enqueue(new Callback() {
            @Override
            public void onFailure(Call apiCall, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                bannerVisible = false;
                footerWebBanner.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call apiCall, Response apiResponse) {
                if (apiResponse.isSuccessful()) {
                    ArrayList<String> aryData = AppUtils.parseTabList((String) apiResponse.body());
                    if (aryData.size() == 2 && aryData.get(0).equals("SUCCESS") && !aryData.get(1).isEmpty()) {
                        bannerVisible = true;
                        footerWebBanner.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                            }

                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                            }

                            // Returning true keeps the banner on its page; every link opens in
                            // WebViewActivity instead.
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                                intent.putExtra("url", url);
                                startActivity(intent);
                                return true;
                            }
                        });
                        // JavaScript is enabled only on the footer banner; the news popup WebView
                        // keeps its default settings.
                        footerWebBanner.getSettings().setJavaScriptEnabled(true);
                        footerWebBanner.loadUrl(aryData.get(1));
                        footerWebBanner.setVisibility(View.VISIBLE);
                    } else {
                        bannerVisible = false;
                        footerWebBanner.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * When the server reports "1" in the second entry, a full-screen overlay is inflated, its
     * WebView loads the informations page, and the overlay is added over the content until its
     * close button is pressed.
     */
    private void showNewsPopup() {
        if (popupShown) return;
        apiService.checkInformations(AppUtils.getStringPreference(getApplicationContext(), "PREFS", "ONETIME_KEY"))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call apiCall, Throwable t) {
                        AppLogger.debugWithTag("onFailure", " Throwable " + t);
                    }

                    @Override
                    public void onResponse(Call apiCall, Response apiResponse) {
                        if (apiResponse.isSuccessful()) {
                            ArrayList<String> aryData = AppUtils.parseTabList((String) apiResponse.body());
                            if (aryData.size() > 1
                                    && aryData.get(0).equals("SUCCESS")
                                    && aryData.get(1).equals("1")) {
                                // Set before the view is added so a resume during loading cannot
                                // add a second overlay.
                                popupShown = true;
                                popupView = getLayoutInflater().inflate(R.layout.news_popup, rootView, false);

                                WebView webView = popupView.findViewById(R.id.webContent);
                                // A software layer with a transparent background lets the layout
                                // behind the page show through. Mixed content is allowed so http
                                // resources load inside an https page.
                                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                webView.setBackgroundColor(Color.TRANSPARENT);
                                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                                // The URL is built from SettingKeys' protocol and host, with the
                                // ONETIME_KEY as the id query parameter.
                                Uri.Builder uriBuilder = new Uri.Builder();
                                uriBuilder.scheme(SettingKeys.getProtocol());
                                uriBuilder.encodedAuthority(SettingKeys.getHost(""));
                                uriBuilder.path("/articles/getAndroidInformations/");
                                uriBuilder.appendQueryParameter("id", AppUtils.getStringPreference(getApplicationContext(), "PREFS", "ONETIME_KEY"));
                                String vendingUrl = uriBuilder.build().toString();
                                webView.loadUrl(vendingUrl);

                                // Block touches from passing through to content behind the popup
                                popupView.setOnClickListener(null);

                                popupView.findViewById(R.id.btnClose).setOnClickListener(v -> dismissPopup());

                                // addContentView places the overlay above the existing layout
                                // rather than inside rootView, which was only used as the
                                // inflation parent.
                                addContentView(popupView, new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                        }
                    }

                    // Clearing the flag lets the next onResume ask the server again and show a new
                    // popup if it still answers "1".
                    private void dismissPopup() {
                        popupShown = false;
                        ViewGroup parent = (ViewGroup) popupView.getParent();
                        if (parent != null) {
                            parent.removeView(popupView);
                        }
                    }
                });
    }

    // --- Private helpers ---

    /**
     * Called from {@link #showMakeProfileDialog()} "make profile" button.
     */
    private void openRegistrationFromDialog(DialogInterface di, int which) {
        Intent intent = new Intent(MainActivity.this, SettingActivity.class);
        intent.putExtra("mode", "regist");
        startActivity(intent);
    }

    /**
     * Called from {@link #checkNotificationPermission()} when the user agrees
     * to enable notifications.
     */
    private void requestNotificationPermission(DialogInterface di, int w) {
        permissionLauncher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
    }

    /**
     * Called from {@link #showPointErrorDialog(boolean)} "Yes" button.
     */
    private void onPointErrorYes(boolean back, DialogInterface dialog, int which) {
        // The current back-stack entry is popped before the point page opens again.
        if (back) {
            getSupportFragmentManager().popBackStack();
        }
        openBillingScreen();
    }

    /**
     * Called from {@link #showPointErrorDialog(boolean)} "No" button.
     */
    private void onPointErrorNo(boolean back, DialogInterface dialog, int which) {
        if (back) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Called from {@link #showProfileRequiredDialog()} "make profile" button.
     */
    private void openProfileRegistration(DialogInterface di, int which) {
        Intent intent = new Intent(MainActivity.this, SettingActivity.class);
        intent.putExtra("mode", "regist");
        startActivity(intent);
    }

    /**
     * Checks POST_NOTIFICATIONS permission (API 33+) and requests it if needed.
     * Shows an explanation dialog only the first time (stored preference flag).
     */
    private void checkNotificationPermission() {
        // Below API 33 notifications need no runtime permission, and an existing grant needs no
        // prompt.
        if (Build.VERSION.SDK_INT < 33) return;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) return;

        boolean alreadyShown = AppUtils.getBooleanPreference(
                getApplicationContext(), "PREFS", "SHOWED_NOTIFICATION_DIALOG");
        // After the explanation has been shown once, later starts go straight to the system
        // request.
        if (alreadyShown) {
            permissionLauncher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
            return;
        }
        // The flag is stored before the dialog appears, so it counts as shown even when the user
        // dismisses it without tapping "Yes".
        AppUtils.putBooleanPreference(getApplicationContext(), "PREFS", "SHOWED_NOTIFICATION_DIALOG", true);
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.dialog_notification_permission))
                .setPositiveButton(getString(R.string.dialogYes), this::requestNotificationPermission)
                .show();
    }

    /**
     * Fetches FCM token and registers it with the server.
     * Called from onResume until {@code AppController.resumed} is set.
     */
    private void fetchFcmToken() {
        // handleFcmToken receives the result on completion, whether it succeeded or failed.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this::handleFcmToken);
    }

    private void handleFcmToken(Task task) {
        if (!task.isSuccessful()) {
            AppLogger.debugWithTag(TAG, "Fetching FCM registration token failed "+ task.getException());
            return;
        }
        String deviceToken = (String) task.getResult();
        AppLogger.debugWithTag("deviceToken", "received");
        // An empty token is not sent, so resumed stays unset and the next resume tries again.
        if (!TextUtils.isEmpty(deviceToken)) {
            apiService.registNotification(
                    AppUtils.getStringPreference(getApplicationContext(), "PREFS", "ONETIME_KEY"),
                    deviceToken).enqueue(new ProfileFlagCallback(MainActivity.this));
        }
    }

    /**
     * Persists the profile fields from the profile API response.
     *
     * @param arrayCheck the response fields returned by {@link AppUtils#splitResponse(String)}
     */
    private void saveProfile(ArrayList<String> arrayCheck) {
        // Fields are read by position: 1 nickname, 2 sex code, 3 address, 6 birthday, 7 mail, 8
        // password, 9 introduction, 10 height, then the SettingKeys param positions and 19. Any
        // missing index or non-numeric value throws. An empty nickname marks the user unregistered
        // (REGIST_CD 1); this method never clears that mark.
        if (TextUtils.isEmpty(arrayCheck.get(1))) {
            AppUtils.putIntPreference(this.getApplicationContext(), "PREFS", "REGIST_CD", 1);
        }
        AppUtils.putStringPreference(this.getApplicationContext(), "PREFS", "PROFILE_NICK_NAME", arrayCheck.get(1));
        AppUtils.putIntPreference(this.getApplicationContext(), "PREFS", "PROFILE_SEX_CD", Integer.parseInt(arrayCheck.get(2)));
        AppUtils.putStringPreference(this.getApplicationContext(), "PREFS", "PROFILE_ADDRESS", arrayCheck.get(3));

        // The birthday must have three dash-separated parts: "1990-04-07" gives year 1990, month 4
        // and day 7.
        String[] aryBirthday = arrayCheck.get(6).split("-");
        AppUtils.putIntPreference(this.getApplicationContext(), "PREFS", "PROFILE_BIRTH_YEAR", Integer.parseInt(aryBirthday[0]));
        AppUtils.putIntPreference(this.getApplicationContext(), "PREFS", "PROFILE_BIRTH_MONTH", Integer.parseInt(aryBirthday[1]));
        AppUtils.putIntPreference(this.getApplicationContext(), "PREFS", "PROFILE_BIRTH_DAY", Integer.parseInt(aryBirthday[2]));

        AppUtils.putStringPreference(this.getApplicationContext(), "PREFS", "MAIL_ADDRESS", arrayCheck.get(7));
        AppUtils.putStringPreference(this.getApplicationContext(), "PREFS", "PASSWORD", arrayCheck.get(8));
        AppUtils.putStringPreference(this.getApplicationContext(), "PREFS", "PROFILE_INTRODUCTION", arrayCheck.get(9));
        AppUtils.putIntPreference(this.getApplicationContext(), "PREFS", "PROFILE_HEIGHT_INT", Integer.parseInt(arrayCheck.get(10)));

        // Profile params, read at the indexes listed in SettingKeys
        String paramKey = "";
        // Positions 0 to 3 map to PROFILE_PARAM1 to PROFILE_PARAM4. Each value is read from the
        // response index held in SettingKeys.maleParamPositions.
        for (int i = 0, length = SettingKeys.maleParamPositions.length; i < length; i++) {
            switch (i) {
                case 0: paramKey = "PROFILE_PARAM1"; break;
                case 1: paramKey = "PROFILE_PARAM2"; break;
                case 2: paramKey = "PROFILE_PARAM3"; break;
                case 3: paramKey = "PROFILE_PARAM4"; break;
            }
            AppUtils.putIntPreference(this.getApplicationContext(), "PREFS", paramKey, Integer.parseInt(arrayCheck.get(SettingKeys.maleParamPositions[i])));
        }

        // Location preference
        AppUtils.putIntPreference(this.getApplicationContext(), "PREFS", "OPEN_LOCATION", Integer.parseInt(arrayCheck.get(19)));
    }
}
