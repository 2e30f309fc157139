/*
 * Handles the reply to the device-token registration enqueued by MainActivity.handleFcmToken. Its
 * outcome decides whether MainActivity keeps fetching the push token on each resume.
 */
package com.dallenix;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for the device token registration API call.
 * Sets {@code AppController.resumed} on success.
 */
class ProfileFlagCallback implements Callback {

    private final MainActivity activity;

    ProfileFlagCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call apiCall, Throwable t) {
        AppLogger.debugWithTag("onFailure", " Throwable " + t);
    }

    @Override
    public void onResponse(Call apiCall, Response apiResponse) {
        if (apiResponse.isSuccessful()) {
            ArrayList<String> aryData = AppUtils.parseTabList((String) apiResponse.body());
            // An empty list, another status, a non-2xx response or a failure leaves the flag
            // unchanged, so registration is retried on the next resume.
            if (!aryData.isEmpty() && aryData.get(0).equals("SUCCESS")) {
                activity.appController.resumed = true;
            }
        }
    }
}
