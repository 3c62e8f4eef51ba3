/*
 * Part of the Facebook Audience Network stand-in: what its interstitial and its rewarded video
 * share. A load with a placement id succeeds and one without fails with AdError NO_PLACEMENT; show
 * puts a full-screen placeholder naming the placement on screen, a tap on it reports a click, and
 * its close button ends it. Callbacks come on the main looper.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import placeholder.AdPlaceholder;

abstract class FullScreenAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String placementId;
    /** What the placeholder and the printed lines call the ad. */
    private final String kind;
    private volatile boolean loaded;

    FullScreenAd(Context context, String placementId, String kind) {
        this.context = context;
        this.placementId = placementId;
        this.kind = kind;
    }

    /** The listener the game set. */
    abstract AdListener listener();

    /** Reports the placeholder on screen. */
    abstract void onShown();

    /** Reports the placeholder's close button. */
    abstract void onClosed();

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    listener().onError(FullScreenAd.this, AdError.NO_PLACEMENT);
                    return;
                }
                loaded = true;
                listener().onAdLoaded(FullScreenAd.this);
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
                TextView body = AdPlaceholder.label(context, "Facebook " + kind + "\nplacement " + placementId,
                        Color.rgb(66, 103, 178));
                body.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("[ad] Facebook " + kind + " clicked: " + placementId);
                        listener().onAdClicked(FullScreenAd.this);
                    }
                });
                AdPlaceholder.dialog(context, body, new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("[ad] Facebook " + kind + " closed: " + placementId);
                        onClosed();
                    }
                });
                System.out.println("[ad] Facebook " + kind + " shown: " + placementId);
                onShown();
            }
        });
    }
}
