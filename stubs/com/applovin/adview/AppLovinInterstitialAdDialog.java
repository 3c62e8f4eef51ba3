/*
 * Stand-in for AppLovin's interstitial dialog. The ad network is not rebuilt: showAndRender puts a
 * full-screen placeholder naming the ad's zone on screen and reports displayed, then hidden when
 * its close button is pressed; show first loads an ad of the default zone. Callbacks come on the
 * main looper.
 */
package com.applovin.adview;

import placeholder.AdPlaceholder;

import android.content.Context;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAdDialog {

    private final AppLovinSdk sdk;
    private final Context context;
    private AppLovinAdDisplayListener displayListener;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk, Context context) {
        this.sdk = sdk;
        this.context = context;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    public void show() {
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                showAndRender(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                Log.i("AppLovinInterstitial", "nothing to show: " + errorCode);
            }
        });
    }

    public void showAndRender(final AppLovinAd ad) {
        String zone = ad.getZoneId() == null ? "(default)" : ad.getZoneId();
        AdPlaceholder.show(context, "AppLovin interstitial\nzone " + zone, new AdPlaceholder.Listener() {
            @Override
            public void onShown() {
                displayListener.adDisplayed(ad);
            }

            @Override
            public void onClosed(long shownMillis) {
                displayListener.adHidden(ad);
            }
        });
    }
}
