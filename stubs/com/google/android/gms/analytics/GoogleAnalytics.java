/*
 * Stand-in for Google Analytics (Play services). The analytics service is not rebuilt: one
 * instance hands out trackers that log each hit, and activity starts and stops are logged, one
 * line each under the tag "GoogleAnalytics".
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        Log.i(TAG, "newTracker " + configResId);
        return new Tracker(configResId);
    }

    public boolean isInitialized() {
        return true;
    }

    public void reportActivityStart(Activity activity) {
        Log.i(TAG, "activity start " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        Log.i(TAG, "activity stop " + activity.getClass().getName());
    }
}
