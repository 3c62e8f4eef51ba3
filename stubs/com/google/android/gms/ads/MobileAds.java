/*
 * Stand-in for Google Mobile Ads' entry point. The ad network is not rebuilt: initialize logs the
 * app id under the tag "MobileAds", and the rewarded video is a placeholder, one for the app as the
 * SDK hands it out (here a new one only when another activity asks).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private static final String TAG = "MobileAds";

    private static Context rewardedVideoContext;
    private static RewardedVideoAd rewardedVideoAd;

    public static void initialize(Context context, String applicationCode) {
        Log.i(TAG, "initialize " + applicationCode);
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (context != rewardedVideoContext) {
            rewardedVideoContext = context;
            rewardedVideoAd = new PlaceholderRewardedVideoAd(context);
        }
        return rewardedVideoAd;
    }
}
