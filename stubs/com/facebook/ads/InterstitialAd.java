/*
 * Stand-in for Facebook Audience Network's interstitial. The ad network is not rebuilt: it loads and
 * shows as FullScreenAd does; the placeholder on screen reports displayed and the impression, and
 * its close button reports dismissed.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd {

    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId, "interstitial");
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    AdListener listener() {
        return adListener;
    }

    @Override
    void onShown() {
        adListener.onInterstitialDisplayed(this);
        adListener.onLoggingImpression(this);
    }

    @Override
    void onClosed() {
        adListener.onInterstitialDismissed(this);
    }
}
