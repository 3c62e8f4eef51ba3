/*
 * Stand-in for AppLovin's privacy settings: logs the flags it is given.
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {

    private static final String TAG = "AppLovinPrivacy";

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Log.i(TAG, "hasUserConsent " + hasUserConsent);
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        Log.i(TAG, "isAgeRestrictedUser " + isAgeRestrictedUser);
    }
}
