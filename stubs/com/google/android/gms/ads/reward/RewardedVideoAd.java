/*
 * Stand-in for Google Mobile Ads' rewarded video, as MobileAds.getRewardedVideoAdInstance hands
 * it out.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void loadAd(String adUnitId, AdRequest request);

    boolean isLoaded();

    void show();

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);
}
