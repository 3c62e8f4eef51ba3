/*
 * Stand-in for Mobvista's interstitial handler. The ad network is not rebuilt: preload succeeds
 * once the SDK is initialised and the "unit_id" is not empty, else it fails; show puts a
 * full-screen placeholder naming the unit on screen and reports shown, then closed when its close
 * button is pressed. Each load shows once. Callbacks come on the main looper.
 */
package com.mobvista.msdk.out;

import placeholder.AdPlaceholder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

public class MVInterstitialHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String unitId;
    private InterstitialListener listener;
    private boolean loaded;

    public MVInterstitialHandler(Context context, Map<String, Object> parameters) {
        this.context = context;
        this.unitId = (String) parameters.get("unit_id");
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!MobVistaSDKFactory.inited) {
                    listener.onInterstitialLoadFail("sdk not initialised");
                } else if (TextUtils.isEmpty(unitId)) {
                    listener.onInterstitialLoadFail("empty unit id");
                } else {
                    loaded = true;
                    listener.onInterstitialLoadSuccess();
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInterstitialShowFail("no ad loaded");
                }
            });
            return;
        }
        loaded = false;
        AdPlaceholder.show(context, "Mobvista interstitial\nunit " + unitId, new AdPlaceholder.Listener() {
            @Override
            public void onShown() {
                listener.onInterstitialShowSuccess();
            }

            @Override
            public void onClosed(long shownMillis) {
                listener.onInterstitialClosed();
            }
        });
    }
}
