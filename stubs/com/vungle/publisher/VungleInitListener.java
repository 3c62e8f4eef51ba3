/*
 * Stand-in for Vungle's init listener (the methods the callers implement).
 */
package com.vungle.publisher;

public interface VungleInitListener {

    void onSuccess();

    void onFailure(Throwable error);
}
