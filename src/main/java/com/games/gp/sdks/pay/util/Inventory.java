package com.games.gp.sdks.pay.util;

import java.util.HashMap;
import java.util.Map;

/** The purchases owned, by sku. */
public class Inventory {
    private Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    /** The owned purchase of sku, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchases.put(p.getSku(), p);
    }
}
