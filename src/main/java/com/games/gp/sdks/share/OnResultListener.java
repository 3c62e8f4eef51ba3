/*
 * Single callback reporting whether an operation succeeded, with an untyped result.
 */
package com.games.gp.sdks.share;

public interface OnResultListener {
    void OnResult(boolean success, Object data);
}
