/*
 * Stand-in for the Google consent library's consent store. The consent service is not rebuilt:
 * one instance keeps the status the app sets and logs it under the tag "ConsentInformation".
 */
package com.google.ads.consent;

import android.content.Context;
import android.util.Log;

public class ConsentInformation {

    private static final String TAG = "ConsentInformation";
    private static ConsentInformation instance;

    private ConsentStatus consentStatus;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
        Log.i(TAG, "setConsentStatus " + status);
    }
}
