/*
 * Stand-in for Google Analytics' tracker. Nothing is sent: each hit is logged as one line (the
 * tracker's config resource and the hit's parameters) under the tag "GoogleAnalytics".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void enableExceptionReporting(boolean enable) {
        Log.i(GoogleAnalytics.TAG, "tracker " + configResId + " exception reporting " + enable);
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        Log.i(GoogleAnalytics.TAG, "tracker " + configResId + " advertising id collection " + enable);
    }

    public void send(Map<String, String> params) {
        Log.i(GoogleAnalytics.TAG, "tracker " + configResId + " hit " + params);
    }
}
