/*
 * Stand-in for Mobvista's rewarded video listener (the methods the callers implement).
 */
package com.mobvista.msdk.out;

public interface RewardVideoListener {

    void onVideoLoadSuccess(String unitId);

    void onVideoLoadFail(String errorMsg);

    void onAdShow();

    void onVideoAdClicked(String unitId);

    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);

    void onShowFail(String errorMsg);
}
