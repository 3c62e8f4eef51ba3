/*
 * Stand-in for Facebook Audience Network's RewardedVideoAdListener: an AdListener that also hears
 * when the video has played to the end and when it is closed.
 */
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
