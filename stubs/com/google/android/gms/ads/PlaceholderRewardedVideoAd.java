/*
 * Part of the Google Mobile Ads stand-in: the rewarded video. The ad network is not rebuilt: a
 * load with a unit id succeeds and one without fails as an invalid request; show puts a
 * full-screen placeholder naming the unit on screen and reports opened and started, then the
 * reward once the video has run VIDEO_MILLIS, then closed when its close button is pressed
 * (closed early, it gives no reward). Callbacks come on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import placeholder.AdPlaceholder;

class PlaceholderRewardedVideoAd implements RewardedVideoAd {

    /** How long the placeholder video runs before it rewards. */
    static final long VIDEO_MILLIS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private RewardedVideoAdListener listener;
    private String loadedUnitId;

    PlaceholderRewardedVideoAd(Context context) {
        this.context = context;
    }

    @Override
    public void loadAd(final String adUnitId, AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                loadedUnitId = adUnitId;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return loadedUnitId != null;
    }

    @Override
    public void show() {
        if (loadedUnitId == null) {
            return;
        }
        final String unit = loadedUnitId;
        loadedUnitId = null;
        final Runnable finish = new Runnable() {
            @Override
            public void run() {
                System.out.println("[ad] AdMob rewarded video finished: " + unit);
                listener.onRewarded(new RewardItem() {
                });
            }
        };
        AdPlaceholder.dialog(context, AdPlaceholder.label(context, "AdMob rewarded video\nunit " + unit, Color.rgb(15, 157, 88)), new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(finish);
                System.out.println("[ad] AdMob rewarded video closed: " + unit);
                listener.onRewardedVideoAdClosed();
            }
        });
        System.out.println("[ad] AdMob rewarded video shown: " + unit);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
            }
        });
        handler.postDelayed(finish, VIDEO_MILLIS);
    }

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }
}
