/*
 * Stand-in for Facebook Audience Network's AdSettings. The stand-in keeps the test devices the
 * app registers and logs each call; a device is in test mode while any test device is registered.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdSettings {

    private static final String TAG = "FacebookAds";
    private static final List<String> testDevices = new ArrayList<String>();

    public static synchronized boolean isTestMode(Context context) {
        boolean testMode = !testDevices.isEmpty();
        Log.i(TAG, "isTestMode " + testMode);
        return testMode;
    }

    public static synchronized void addTestDevices(List<String> devices) {
        testDevices.addAll(devices);
        Log.i(TAG, "addTestDevices " + devices);
    }

    public static synchronized void clearTestDevices() {
        testDevices.clear();
        Log.i(TAG, "clearTestDevices");
    }
}
