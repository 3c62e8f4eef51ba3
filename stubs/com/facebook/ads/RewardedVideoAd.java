/*
 * Stand-in for Facebook Audience Network's rewarded video. The ad network is not rebuilt: a load
 * with a placement id succeeds and one without fails with AdError NO_PLACEMENT; show puts a
 * full-screen placeholder naming the placement on screen, which stands for the whole video, and
 * reports the impression; a tap on it reports a click; its close button ends the video, reporting
 * completed and then closed. Callbacks come on the main looper.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardedVideoAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String placementId;
    private RewardedVideoAdListener adListener;
    private volatile boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    adListener.onError(RewardedVideoAd.this, AdError.NO_PLACEMENT);
                    return;
                }
                loaded = true;
                adListener.onAdLoaded(RewardedVideoAd.this);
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
                Placeholder.show(context, "Facebook rewarded video\nplacement " + placementId, new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("[ad] Facebook rewarded video clicked: " + placementId);
                        adListener.onAdClicked(RewardedVideoAd.this);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("[ad] Facebook rewarded video completed and closed: " + placementId);
                        adListener.onRewardedVideoCompleted();
                        adListener.onRewardedVideoClosed();
                    }
                });
                System.out.println("[ad] Facebook rewarded video shown: " + placementId);
                adListener.onLoggingImpression(RewardedVideoAd.this);
            }
        });
    }
}
