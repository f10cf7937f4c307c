// Stand-in for the ad service's entry point: the ad service's library is served by no registry
// this project reaches. There is no ad service to start, so initialize only logs the call.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Starts the ad service for the application.
 */
public class MobileAds {
    private static final String TAG = "MobileAds";

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        Log.i(TAG, "No ad service in this build; " + applicationId + " will get no ads");
    }
}
