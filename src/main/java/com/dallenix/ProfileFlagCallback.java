package com.dallenix;

import java.util.ArrayList;

import s6.d_2;
import s6.f_2;
import s6.x_2;

/**
 * Callback for the device token registration API call.
 * Sets {@code AppController.resumed} on success.
 */
class ProfileFlagCallback implements f_2 {

    private final MainActivity activity;

    ProfileFlagCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(d_2 apiCall, Throwable t) {
        AppLogger.log("onFailure", " Throwable " + t);
    }

    @Override
    public void b(d_2 apiCall, x_2 apiResponse) {
        if (apiResponse.d()) {
            ArrayList<String> aryData = AppUtils.splitResponse((String) apiResponse.a());
            if (!aryData.isEmpty() && aryData.get(0).equals("SUCCESS")) {
                activity.appController.resumed = true;
            }
        }
    }
}
