package com.dallenix;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.dallenix.billing.BillingClientLifecycle;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The application: holds the state the screens share while the process lives and builds the
 * server API.
 */
public class AppController extends Application {

    /**
     * A setting that points the app at another server (for example a server on this machine):
     * SettingKeys.getBaseUrl() and the app's own web pages follow it.
     */
    static final String BASE_URL_PROPERTY = "dallenix.baseUrl";

    /** The advertising id, sent as android_advertising_id. */
    String advertisingId = "";
    /** Set once the push token has been registered with the server. */
    boolean resumed = false;
    /** Set when a previous uid was restored, so MainActivity asks for location. */
    boolean stopped = false;
    /** Set when homes/isReject answers "1": points are bought on the web payment page. */
    boolean configured = false;
    /** Set when homes/android answers "0". */
    boolean initialized = false;
    /** Set when homes/checkFunction enables logging. */
    boolean loggingEnabled = false;

    private ApiService apiService;

    @Override
    public void onCreate() {
        super.onCreate();

        // The Adjust app token is not part of the sources; without one Adjust logs and sends nothing.
        Adjust.onCreate(new AdjustConfig(this, getString(R.string.adjustAppToken), AdjustConfig.ENVIRONMENT_PRODUCTION));
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    ApiService getApiService() {
        if (apiService == null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            apiService = new Retrofit.Builder()
                    .baseUrl(SettingKeys.getBaseUrl())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    BillingClientLifecycle getBillingLifecycle() {
        return BillingClientLifecycle.getInstance(this);
    }

    /**
     * Tells Adjust when the app comes to the front and goes to the back.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    }
}
