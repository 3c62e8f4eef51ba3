package com.games.gp.sdks.ad.inf;

/**
 * Result of one show request. type is a PushType value.
 */
public interface AdResultCallback {
    void OnSuccess(int type);

    void OnPlaying(int type);

    void OnFail(int type);

    void OnVIPSkip(int type);

    void OnLimit(int type);

    // seconds left of the cooldown
    void OnCD(float time, int type);

    void OnNoData(int type);

    void OnGMGWallReward(float reward);
}
