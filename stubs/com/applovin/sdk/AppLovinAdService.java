/*
 * Stand-in for AppLovin's ad service. The ad network is not rebuilt: a load succeeds with a
 * placeholder ad for the asked zone (or the default one) once the SDK is started with a key; an
 * empty zone id is answered as no fill, a missing key or start as an unspecified error. Callbacks
 * come on the main looper.
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AppLovinAdService {

    private static final int NO_FILL = 204;
    private static final int UNSPECIFIED_ERROR = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AppLovinSdk sdk;
    private long lastAdId;

    AppLovinAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        load(null, size, listener);
    }

    /** Zones of this stand-in are all full-screen, so their ads have the interstitial size. */
    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        if (TextUtils.isEmpty(zoneId)) {
            fail(NO_FILL, listener);
            return;
        }
        load(zoneId, AppLovinAdSize.INTERSTITIAL, listener);
    }

    private void load(final String zoneId, final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        if (!sdk.initialized || TextUtils.isEmpty(sdk.sdkKey)) {
            fail(UNSPECIFIED_ERROR, listener);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.adReceived(new AppLovinAd(zoneId, ++lastAdId, size));
            }
        });
    }

    private void fail(final int code, final AppLovinAdLoadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.failedToReceiveAd(code);
            }
        });
    }
}
