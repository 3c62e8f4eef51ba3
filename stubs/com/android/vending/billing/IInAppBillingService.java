/*
 * Stand-in for Google Play's in-app billing service (the store's billing v3 service that an app
 * binds to). The store is not rebuilt: billing is available for "inapp" and "subs", and a purchase
 * goes through BillingActivity, which answers unpaid (cancelled). Only a test's own call,
 * markPaid(sku), makes the next purchase of that sku paid: the stand-in hands out its purchase
 * data with an empty signature, which no key made, so the app's signature check refuses it.
 * Paid "inapp" items stay owned until consumed; "subs" items stay owned.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IInAppBillingService {

    private static final String TAG = "IInAppBillingService";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    static final String EXTRA_SKU = "sku";
    static final String EXTRA_TYPE = "type";
    static final String EXTRA_PAYLOAD = "payload";

    private static final IInAppBillingService instance = new IInAppBillingService();

    /** skus whose next purchase is paid, set only by a test. */
    private static final Set<String> paidNext = new HashSet<String>();
    /** type -> (sku -> {purchase data, signature}) of what is owned. */
    private static final Map<String, Map<String, String[]>> owned = new HashMap<String, Map<String, String[]>>();
    private static int orders = 0;

    /** A test's call: the next purchase of sku is paid (its data unsigned). */
    public static synchronized void markPaid(String sku) {
        paidNext.add(sku);
    }

    /** The connected service, as the store hands it to an app that binds to it. */
    public static IInAppBillingService connect(Context context) {
        Log.i(TAG, "connected for " + context.getPackageName());
        return instance;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return isType(type) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    /** The intent of the buy screen; start it for result. */
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle bundle = new Bundle();
        if (!isType(type) || sku == null || sku.length() == 0) {
            bundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_DEVELOPER_ERROR);
            return bundle;
        }
        if (ownedOf(type).containsKey(sku)) {
            bundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
            return bundle;
        }
        Intent intent = new Intent();
        intent.setClassName(packageName, BillingActivity.class.getName());
        intent.putExtra(EXTRA_SKU, sku);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_PAYLOAD, developerPayload);
        bundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        bundle.putParcelable(RESPONSE_BUY_INTENT, intent);
        return bundle;
    }

    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        if (!isType(type)) {
            bundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_DEVELOPER_ERROR);
            return bundle;
        }
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (Map.Entry<String, String[]> e : ownedOf(type).entrySet()) {
            skus.add(e.getKey());
            data.add(e.getValue()[0]);
            signatures.add(e.getValue()[1]);
        }
        bundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        bundle.putStringArrayList(RESPONSE_INAPP_ITEM_LIST, skus);
        bundle.putStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST, data);
        bundle.putStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST, signatures);
        return bundle;
    }

    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Map<String, String[]> inapp = ownedOf("inapp");
        for (Map.Entry<String, String[]> e : inapp.entrySet()) {
            try {
                if (new JSONObject(e.getValue()[0]).optString("purchaseToken").equals(purchaseToken)) {
                    inapp.remove(e.getKey());
                    Log.i(TAG, "consumed " + e.getKey());
                    return BILLING_RESPONSE_RESULT_OK;
                }
            } catch (Exception ex) {
                // unreadable entry: not this token
            }
        }
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }

    /** What the buy screen returns: paid only if a test marked the sku, else cancelled. */
    static synchronized Intent purchase(String packageName, String sku, String type, String payload) {
        Intent result = new Intent();
        if (!paidNext.remove(sku)) {
            Log.i(TAG, "purchase of " + sku + ": not paid");
            result.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
            return result;
        }
        try {
            orders++;
            long now = System.currentTimeMillis();
            JSONObject json = new JSONObject();
            json.put("orderId", "standin." + orders);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", now);
            json.put("purchaseState", 0);
            json.put("developerPayload", payload == null ? "" : payload);
            json.put("purchaseToken", "token." + orders + "." + now);
            String data = json.toString();
            String signature = "";
            ownedOf(type).put(sku, new String[] {data, signature});
            Log.i(TAG, "purchase of " + sku + ": paid");
            result.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            result.putExtra(RESPONSE_INAPP_PURCHASE_DATA, data);
            result.putExtra(RESPONSE_INAPP_SIGNATURE, signature);
        } catch (Exception e) {
            Log.e(TAG, "purchase of " + sku + " failed: " + e);
            result.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_DEVELOPER_ERROR);
        }
        return result;
    }

    private static boolean isType(String type) {
        return "inapp".equals(type) || "subs".equals(type);
    }

    private static Map<String, String[]> ownedOf(String type) {
        Map<String, String[]> map = owned.get(type);
        if (map == null) {
            map = new LinkedHashMap<String, String[]>();
            owned.put(type, map);
        }
        return map;
    }
}
