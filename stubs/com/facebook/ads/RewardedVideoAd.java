/*
 * Stand-in for Facebook Audience Network's rewarded video. The ad network is not rebuilt: it loads
 * and shows as FullScreenAd does; the placeholder on screen stands for the whole video and reports
 * the impression, and its close button ends the video, reporting completed (once on screen
 * AdPlaceholder.VIDEO_MILLIS; closed earlier, it is not) and then closed.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.SystemClock;

import placeholder.AdPlaceholder;

public class RewardedVideoAd extends FullScreenAd {

    private RewardedVideoAdListener adListener;
    private long shownAt;

    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId, "rewarded video");
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    AdListener listener() {
        return adListener;
    }

    @Override
    void onShown() {
        shownAt = SystemClock.uptimeMillis();
        adListener.onLoggingImpression(this);
    }

    @Override
    void onClosed() {
        if (SystemClock.uptimeMillis() - shownAt >= AdPlaceholder.VIDEO_MILLIS) {
            adListener.onRewardedVideoCompleted();
        }
        adListener.onRewardedVideoClosed();
    }
}
