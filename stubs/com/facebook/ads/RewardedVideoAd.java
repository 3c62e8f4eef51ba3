/*
 * Stand-in for Facebook Audience Network's rewarded video. The ad network is not rebuilt: it loads
 * and shows as FullScreenAd does; the placeholder on screen stands for the whole video and reports
 * the impression, and its close button ends the video, reporting completed and then closed.
 */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd {

    private RewardedVideoAdListener adListener;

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
        adListener.onLoggingImpression(this);
    }

    @Override
    void onClosed() {
        adListener.onRewardedVideoCompleted();
        adListener.onRewardedVideoClosed();
    }
}
