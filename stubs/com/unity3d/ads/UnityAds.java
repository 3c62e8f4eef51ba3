/*
 * Stand-in for the Unity Ads SDK (rewarded video). The ad network is not rebuilt: initialize
 * with a game id loads the default placement, and a placement loads the first time isReady asks
 * for it; each load is reported ready. show plays the placement given (without one, the default
 * placement): a full-screen placeholder naming it, reported started, then on its close button
 * finished (completed once on screen AdPlaceholder.VIDEO_MILLIS, else skipped), after which the
 * placement loads again. An empty game id, or a show with nothing ready, is reported as an error.
 * Callbacks come on the main looper.
 */
package com.unity3d.ads;

import placeholder.AdPlaceholder;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        INVALID_ARGUMENT, SHOW_ERROR
    }

    /** The placement show(Activity) plays. */
    private static final String DEFAULT_PLACEMENT = "video";

    private static String gameId;
    private static IUnityAdsListener listener;
    private static final Set<String> askedPlacements = new HashSet<String>();
    private static final Set<String> readyPlacements = new HashSet<String>();

    public static void initialize(Activity activity, String gameId, final IUnityAdsListener listener) {
        UnityAds.listener = listener;
        if (TextUtils.isEmpty(gameId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "empty game id");
                }
            });
            return;
        }
        UnityAds.gameId = gameId;
        Log.i("UnityAds", "initialize game " + gameId);
        isReady(DEFAULT_PLACEMENT);
    }

    public static boolean isReady(String placementId) {
        if (gameId != null && !TextUtils.isEmpty(placementId) && askedPlacements.add(placementId)) {
            load(placementId);
        }
        return readyPlacements.contains(placementId);
    }

    public static void show(Activity activity) {
        show(activity, DEFAULT_PLACEMENT);
    }

    public static void show(Activity activity, final String placementId) {
        if (!readyPlacements.remove(placementId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement " + placementId + " is not ready");
                }
            });
            return;
        }
        AdPlaceholder.show(activity, "Unity Ads video\nplacement " + placementId, new AdPlaceholder.Listener() {
            @Override
            public void onShown() {
                listener.onUnityAdsStart(placementId);
            }

            @Override
            public void onClosed(long shownMillis) {
                listener.onUnityAdsFinish(placementId,
                        shownMillis >= AdPlaceholder.VIDEO_MILLIS ? FinishState.COMPLETED : FinishState.SKIPPED);
                load(placementId);
            }
        });
    }

    private static void load(final String placementId) {
        post(new Runnable() {
            @Override
            public void run() {
                readyPlacements.add(placementId);
                listener.onUnityAdsReady(placementId);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
