/*
 * Stand-in for the Vungle SDK. The ad network is not rebuilt: init with an app id reports success
 * and loads the placements it is given (keeping them loaded: a played placement loads again);
 * without one it reports a failure. A load is reported as an availability update, or, with no
 * app id or an empty placement id, as unable to play. playAd puts a full-screen placeholder naming
 * the placement on screen and reports the start, then on its close button the end (a successful
 * view once on screen AdPlaceholder.VIDEO_MILLIS). Callbacks come on the main looper.
 */
package com.vungle.publisher;

import placeholder.AdPlaceholder;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VunglePub {

    private static VunglePub instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<VungleAdEventListener> listeners = new ArrayList<VungleAdEventListener>();
    private final Set<String> playable = new HashSet<String>();
    private final AdConfig globalAdConfig = new AdConfig();
    private Activity activity;
    private String appId;

    private VunglePub() {
    }

    public static synchronized VunglePub getInstance() {
        if (instance == null) {
            instance = new VunglePub();
        }
        return instance;
    }

    public void init(Activity activity, final String appId, String[] placementIds, final VungleInitListener listener) {
        this.activity = activity;
        this.appId = appId;
        Log.i("VunglePub", "init app " + appId + " placements " + Arrays.toString(placementIds));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    listener.onFailure(new IllegalArgumentException("empty app id"));
                } else {
                    listener.onSuccess();
                }
            }
        });
        if (!TextUtils.isEmpty(appId)) {
            for (String placementId : placementIds) {
                loadAd(placementId);
            }
        }
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public void addEventListeners(VungleAdEventListener... eventListeners) {
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public boolean isAdPlayable(String placementId) {
        return playable.contains(placementId);
    }

    public void loadAd(final String placementId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
                    for (VungleAdEventListener listener : listeners) {
                        listener.onUnableToPlayAd(placementId, "no app id or placement id");
                    }
                    return;
                }
                playable.add(placementId);
                for (VungleAdEventListener listener : listeners) {
                    listener.onAdAvailabilityUpdate(placementId, true);
                }
            }
        });
    }

    public void playAd(final String placementId, AdConfig adConfig) {
        if (!playable.remove(placementId)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (VungleAdEventListener listener : listeners) {
                        listener.onUnableToPlayAd(placementId, "placement not available");
                    }
                }
            });
            return;
        }
        String sound = adConfig.soundEnabled ? "sound on" : "sound off";
        AdPlaceholder.show(activity, "Vungle ad\nplacement " + placementId + "\n" + sound, new AdPlaceholder.Listener() {
            @Override
            public void onShown() {
                for (VungleAdEventListener listener : listeners) {
                    listener.onAdStart(placementId);
                }
            }

            @Override
            public void onClosed(long shownMillis) {
                for (VungleAdEventListener listener : listeners) {
                    listener.onAdEnd(placementId, shownMillis >= AdPlaceholder.VIDEO_MILLIS, false);
                }
                loadAd(placementId);
            }
        });
    }
}
