/*
 * Reports the outcome of one purchase, keyed by its goods id.
 */
package com.games.gp.sdks.pay;

public interface PayCallback {
    void OnFail(String goodsId, String msg);

    void OnSuccess(String goodsId);
}
