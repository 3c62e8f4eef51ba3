/*
 * Stand-in for Facebook Audience Network's interstitial. The ad network is not rebuilt: a load
 * with a placement id succeeds and one without fails with AdError NO_PLACEMENT; show puts a
 * full-screen placeholder naming the placement on screen and reports displayed and the impression,
 * a tap on it reports a click, and its close button reports dismissed. Callbacks come on the main
 * looper.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String placementId;
    private InterstitialAdListener adListener;
    private volatile boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    adListener.onError(InterstitialAd.this, AdError.NO_PLACEMENT);
                    return;
                }
                loaded = true;
                adListener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Placeholder.show(context, "Facebook interstitial\nplacement " + placementId, new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("[ad] Facebook interstitial clicked: " + placementId);
                        adListener.onAdClicked(InterstitialAd.this);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("[ad] Facebook interstitial closed: " + placementId);
                        adListener.onInterstitialDismissed(InterstitialAd.this);
                    }
                });
                System.out.println("[ad] Facebook interstitial shown: " + placementId);
                adListener.onInterstitialDisplayed(InterstitialAd.this);
                adListener.onLoggingImpression(InterstitialAd.this);
            }
        });
    }
}
