/*
 * Stand-in for the IronSource mediation SDK. The ad network is not rebuilt: init records the app
 * key and, with one, makes a rewarded video available (again after each show, as the SDK keeps it
 * loaded); loadInterstitial readies an interstitial, or fails with an init error while no app key
 * is set. Showing puts a full-screen placeholder naming the placement on screen and reports opened
 * and started, then on its close button ended and rewarded (video on screen
 * AdPlaceholder.VIDEO_MILLIS) and closed. Callbacks come on the main looper.
 */
package com.ironsource.mediationsdk;

import placeholder.AdPlaceholder;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {

    private static final String TAG = "IronSource";
    private static final int ERROR_INIT_FAILED = 508;
    private static final int ERROR_NO_ADS_TO_SHOW = 509;

    private static Activity activity;
    private static String appKey;
    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;

    public static void init(Activity activity, String appKey) {
        IronSource.activity = activity;
        IronSource.appKey = appKey;
        Log.i(TAG, "init app key " + appKey);
        loadRewardedVideo();
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appKey)) {
                    interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(ERROR_INIT_FAILED, "Init failed: no app key"));
                    return;
                }
                interstitialReady = true;
                interstitialListener.onInterstitialAdReady();
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showInterstitial(String placementName) {
        if (!interstitialReady) {
            post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onInterstitialAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "Show Fail: No ads to show"));
                }
            });
            return;
        }
        interstitialReady = false;
        AdPlaceholder.show(activity, "IronSource interstitial\nplacement " + name(placementName), new AdPlaceholder.Listener() {
            @Override
            public void onShown() {
                interstitialListener.onInterstitialAdOpened();
                interstitialListener.onInterstitialAdShowSucceeded();
            }

            @Override
            public void onClosed(long shownMillis) {
                interstitialListener.onInterstitialAdClosed();
            }
        });
    }

    /** The stand-in has no dashboard, so the reward is named after the placement and counts one. */
    public static void showRewardedVideo(final String placementName) {
        if (!rewardedVideoAvailable) {
            post(new Runnable() {
                @Override
                public void run() {
                    rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "Show Fail: No ads to show"));
                }
            });
            return;
        }
        rewardedVideoAvailable = false;
        AdPlaceholder.show(activity, "IronSource rewarded video\nplacement " + name(placementName), new AdPlaceholder.Listener() {
            @Override
            public void onShown() {
                rewardedVideoListener.onRewardedVideoAdOpened();
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
                rewardedVideoListener.onRewardedVideoAdStarted();
            }

            @Override
            public void onClosed(long shownMillis) {
                if (shownMillis >= AdPlaceholder.VIDEO_MILLIS) {
                    rewardedVideoListener.onRewardedVideoAdEnded();
                    rewardedVideoListener.onRewardedVideoAdRewarded(new Placement(name(placementName), 1));
                }
                rewardedVideoListener.onRewardedVideoAdClosed();
                loadRewardedVideo();
            }
        });
    }

    private static void loadRewardedVideo() {
        post(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAvailable = !TextUtils.isEmpty(appKey);
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(rewardedVideoAvailable);
            }
        });
    }

    private static String name(String placementName) {
        return TextUtils.isEmpty(placementName) ? "(default)" : placementName;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
