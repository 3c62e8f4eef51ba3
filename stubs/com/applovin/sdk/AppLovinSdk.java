/*
 * Stand-in for the AppLovin SDK's entry point. The ad network is not rebuilt: the SDK key is read
 * from the manifest meta-data "applovin.sdk.key", initializeSdk records that the SDK was started,
 * and the ad service serves placeholder ads only once both are there.
 */
package com.applovin.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppLovinSdk {

    private static final String TAG = "AppLovinSdk";

    private static AppLovinSdk instance;

    final String sdkKey;
    boolean initialized;
    private final AppLovinAdService adService = new AppLovinAdService(this);

    private AppLovinSdk(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static void initializeSdk(Context context) {
        AppLovinSdk sdk = getInstance(context);
        sdk.initialized = true;
        Log.i(TAG, "initializeSdk key " + sdk.sdkKey);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            String key = null;
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    key = info.metaData.getString("applovin.sdk.key");
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "no application info", e);
            }
            instance = new AppLovinSdk(key);
        }
        return instance;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
