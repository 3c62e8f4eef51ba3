/*
 * Stand-in for the Baidu (Duoku) ad SDK's start-up listener: code 0 means started.
 */
package com.duoku.alone.ssp.listener;

public interface InitListener {
    void onBack(int code, String msg);
}
