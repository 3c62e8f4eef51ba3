/*
 * Stand-in for Google Analytics' install-referrer receiver. Nothing is sent: the campaign hit is
 * logged as one line (the referrer extra) under the tag "GoogleAnalytics".
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(GoogleAnalytics.TAG, "campaign referrer " + intent.getStringExtra("referrer"));
    }
}
