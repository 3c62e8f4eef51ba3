/*
 * Stand-in for the Baidu (Duoku) ad SDK's ad listener: shown, failed with a code, or clicked
 * (type 1 is the close of a splash or interstitial).
 */
package com.duoku.alone.ssp.listener;

public interface TimeOutListener {
    void onSuccess(String msg);

    void onFailed(int errCode);

    void onClick(int type);
}
