/*
 * Stand-in for AppLovin's rewarded video. The ad network is not rebuilt: preload loads an ad of
 * its zone (or the default one) through the ad service; show puts a full-screen placeholder naming
 * the zone on screen and reports displayed and playback began, then on its close button playback
 * ended (fully watched once on screen AdPlaceholder.VIDEO_MILLIS, with the reward verified) and
 * hidden. Each loaded ad shows once. Callbacks come on the main looper.
 */
package com.applovin.adview;

import placeholder.AdPlaceholder;

import android.content.Context;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {

    private final String zoneId;
    private final AppLovinSdk sdk;
    private AppLovinAd loadedAd;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(null, AppLovinSdk.getInstance(context));
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        AppLovinAdLoadListener keep = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                loadedAd = ad;
                listener.adReceived(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        };
        if (zoneId == null) {
            sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, keep);
        } else {
            sdk.getAdService().loadNextAdForZoneId(zoneId, keep);
        }
    }

    public void show(Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener) {
        final AppLovinAd ad = loadedAd;
        if (ad == null) {
            Log.i("AppLovinIncentivized", "no preloaded ad to show");
            return;
        }
        loadedAd = null;
        String zone = zoneId == null ? "(default)" : zoneId;
        AdPlaceholder.show(context, "AppLovin rewarded video\nzone " + zone, new AdPlaceholder.Listener() {
            @Override
            public void onShown() {
                displayListener.adDisplayed(ad);
                playbackListener.videoPlaybackBegan(ad);
            }

            @Override
            public void onClosed(long shownMillis) {
                boolean fullyWatched = shownMillis >= AdPlaceholder.VIDEO_MILLIS;
                double percent = fullyWatched ? 100 : 100.0 * shownMillis / AdPlaceholder.VIDEO_MILLIS;
                playbackListener.videoPlaybackEnded(ad, percent, fullyWatched);
                if (fullyWatched) {
                    rewardListener.userRewardVerified(ad, new HashMap<String, String>());
                }
                displayListener.adHidden(ad);
            }
        });
    }
}
