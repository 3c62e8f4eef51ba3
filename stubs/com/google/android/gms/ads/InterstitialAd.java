/*
 * Stand-in for Google Mobile Ads' interstitial. The ad network is not rebuilt: a load with a unit
 * id succeeds and one without fails as an invalid request; show puts a full-screen placeholder
 * naming the unit on screen and reports opened, then closed when its close button is pressed.
 * Callbacks come on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import placeholder.AdPlaceholder;

public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final String unit = adUnitId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(unit)) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                loaded = true;
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final String unit = adUnitId;
        AdPlaceholder.dialog(context, AdPlaceholder.label(context, "AdMob interstitial\nunit " + unit, Color.rgb(66, 133, 244)), new Runnable() {
            @Override
            public void run() {
                System.out.println("[ad] AdMob interstitial closed: " + unit);
                adListener.onAdClosed();
            }
        });
        System.out.println("[ad] AdMob interstitial shown: " + unit);
        handler.post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdOpened();
            }
        });
    }
}
