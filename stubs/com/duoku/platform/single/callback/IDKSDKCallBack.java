/*
 * Stand-in for the Baidu (Duoku) single-player platform SDK's callback: it answers with a JSON text.
 */
package com.duoku.platform.single.callback;

public interface IDKSDKCallBack {
    void onResponse(String json);
}
