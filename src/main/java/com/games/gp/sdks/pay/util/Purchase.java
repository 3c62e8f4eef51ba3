package com.games.gp.sdks.pay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its signed JSON data and the item type it was bought or
 * queried as (IabHelper.ITEM_TYPE_INAPP or ITEM_TYPE_SUBS).
 */
public class Purchase {
    private String mItemType;
    private String mSku;
    private int mPurchaseState;
    String mToken;

    Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.getString("productId");
        mPurchaseState = o.optInt("purchaseState");
        mToken = o.optString("purchaseToken");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    /** 0 purchased, 1 cancelled, 2 refunded. */
    public int getPurchaseState() {
        return mPurchaseState;
    }
}
