package com.games.gp.sdks.pay;

/** What a MSG_BUY, MSG_BUY_MONTH or MSG_CHECK_MONTH message carries. */
public class BuyInfo {
    public String goodsId;
    public PayCallback callback;
}
