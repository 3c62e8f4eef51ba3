/*
 * Wraps the billing service calls. startSetup connects mService on the main thread, and every
 * later buy, query or consume call goes through that connection. launchPurchaseFlow stores the
 * request code, listener and item type that the next matching handleActivityResult uses up, so one
 * purchase flow can be pending at a time. queryInventoryAsync and consumeAsync make their service
 * calls on a new thread and post the listener call through the main-thread handler. Both the
 * purchase result and the inventory query check each purchase with verifyPurchase, and every
 * outcome travels as an IabResult.
 */
package com.games.gp.sdks.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app billing over the store's billing service (API version 3). Setup connects to the service;
 * a purchase starts the store's buy screen for result, and the host hands the result back through
 * handleActivityResult. Purchase data counts only when its signature verifies against the app's
 * base64 licence key. Listeners are called on the main thread.
 */
public class IabHelper {
    /**
     * The store's success code; IabResult treats every other value, including the helper codes
     * below, as failure.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    /**
     * Negative codes raised by this helper itself rather than returned by the store.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Billing API version passed on every service call; setup fails when the store does not
     * support it for in-app items.
     */
    private static final int API_VERSION = 3;

    /**
     * Set true only by a successful startSetup; the methods below do not check it themselves.
     */
    public boolean mSetupDone = false;
    /**
     * Null until the task posted by startSetup has run; every billing call below uses it, so setup
     * must have finished first.
     */
    public IInAppBillingService mService;

    private Context mContext;
    private String mSignatureBase64;
    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";
    /**
     * Bound to the main looper, so posted setup work and async results run on the main thread
     * whichever thread started them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * State of the purchase flow in progress, set by launchPurchaseFlow and read once by
     * handleActivityResult; a second launch before the result arrives overwrites it.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // Only the application context is kept, so the helper holds no activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /** Connects to the billing service; the listener learns whether in-app billing is supported. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup runs later on the main thread, so mService and mSetupDone are not yet set when
        // startSetup returns; wait for the listener.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mService = IInAppBillingService.connect(mContext);
                // Support is checked for in-app items only; a non-zero response ends setup with
                // that code and leaves mSetupDone false.
                int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                    return;
                }
                mSetupDone = true;
                logDebug("In-app billing version 3 supported for " + mContext.getPackageName());
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener);
    }

    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
        // The empty last argument is the developer payload sent along with the purchase.
        Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, "");
        int response = buyIntentBundle.getInt(IInAppBillingService.RESPONSE_CODE);
        // On an error the listener is called at once on the calling thread and no flow state is
        // stored.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            logError("Unable to buy item, Error response: " + response);
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        Intent buyIntent = buyIntentBundle.getParcelable(IInAppBillingService.RESPONSE_BUY_INTENT);
        // Stored only after a buy intent was obtained; handleActivityResult matches incoming
        // results on this request code.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        mPurchasingItemType = itemType;
        act.startActivityForResult(buyIntent, requestCode);
    }

    /**
     * Takes the buy screen's result. Returns false when requestCode is not the one of the purchase
     * flow, true when the result was handled (and the purchase listener called).
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or a result arriving while no flow is pending, is left for the
        // host to handle.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a repeated result for the same request returns
        // false instead of reporting twice.
        mPurchaseListener = null;

        if (data == null) {
            logError("Null data in IAB activity result.");
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }

        // A missing response code counts as success, leaving resultCode to decide; for example,
        // RESULT_OK with no code extra goes on to read the purchase data.
        int responseCode = data.getIntExtra(IInAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(IInAppBillingService.RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(IInAppBillingService.RESPONSE_INAPP_SIGNATURE);
            if (purchaseData == null || signature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                // Parsing comes before verification so the failure message can name the sku. The
                // purchase is tagged with the item type the flow was launched for, and Purchase
                // throws JSONException when the data has no productId.
                purchase = new Purchase(mPurchasingItemType, purchaseData);
            } catch (JSONException e) {
                logError("Failed to parse purchase data.");
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // A purchase whose signature fails is still passed to the listener, but with a failure
            // result, so callers must check the result before granting anything.
            if (!verifyPurchase(purchaseData, signature)) {
                logError("Purchase signature verification FAILED for sku " + purchase.getSku());
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            logDebug("Purchase signature successfully verified.");
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            // Reached when the screen returned OK but the store code is not zero; that store code
            // is passed on.
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            logDebug("Purchase canceled - Response: " + responseCode);
            // A cancelled screen reports the helper's cancel code whatever the store code was.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            logError("Purchase failed. Result code: " + resultCode);
            // Any other activity result code maps to the unknown-response code.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * The owned purchases of both item types. querySkuDetails and moreSkus ask for sku details,
     * which no caller reads, so none are fetched.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws Exception {
        Inventory inv = new Inventory();
        // Runs on the calling thread and blocks on the service; any failure from queryPurchases is
        // thrown as a plain Exception carrying its message.
        IabResult result = queryPurchases(inv);
        if (result.isFailure()) {
            throw new Exception(result.getMessage());
        }
        return inv;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Queries on a new thread, then posts the listener call to the main thread; on a failure
        // result the inventory may already hold some purchases.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                final IabResult result = queryPurchases(inv);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, inv);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Consumes on a new thread and reports on the main thread, handing the same purchase
        // object back to the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final IabResult result = consume(purchase);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    private IabResult consume(Purchase purchase) {
        // Only in-app items can be consumed; subscriptions are refused before the service is
        // called.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            return new IabResult(IABHELPER_INVALID_CONSUMPTION,
                    "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        // Without a token there is nothing to consume, so the service is not called.
        if (TextUtils.isEmpty(purchase.mToken)) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            logError("Error consuming sku " + purchase.getSku() + ": " + response);
            return new IabResult(response, "Error consuming sku " + purchase.getSku());
        }
        logDebug("Successfully consumed sku: " + purchase.getSku());
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
    }

    /** Adds the owned purchases whose signatures verify; unverified ones are left out. */
    private IabResult queryPurchases(Inventory inv) {
        // In-app items are queried before subscriptions; an error on either returns at once, and
        // the in-app purchases already added stay in the inventory when subscriptions fail.
        String[] types = {ITEM_TYPE_INAPP, ITEM_TYPE_SUBS};
        for (String itemType : types) {
            // The null continuation token requests the first page of owned items.
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, null);
            int response = owned.getInt(IInAppBillingService.RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = owned.getStringArrayList(IInAppBillingService.RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(IInAppBillingService.RESPONSE_INAPP_SIGNATURE_LIST);
            if (dataList == null || signatureList == null) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            // Data and signature lists are read pairwise by index, so entry i of one must belong
            // to entry i of the other.
            for (int i = 0; i < dataList.size(); i++) {
                String purchaseData = dataList.get(i);
                if (!verifyPurchase(purchaseData, signatureList.get(i))) {
                    logError("Purchase signature verification FAILED. Not adding item.");
                    continue;
                }
                try {
                    // Inventory keys purchases by sku, so a later purchase with the same sku
                    // replaces an earlier one.
                    inv.addPurchase(new Purchase(itemType, purchaseData));
                } catch (JSONException e) {
                    // One unparsable entry ends the whole refresh, not just that item.
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /** True when signature is the SHA1withRSA signature of signedData under the licence key. */
    private boolean verifyPurchase(String signedData, String signature) {
        // An empty or null data or signature fails before the key is touched.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded and rebuilt on every call; a key that does not decode or parse
            // lands in the catch and counts as a failed verification.
            byte[] keyBytes = Base64.decode(mSignatureBase64, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the JSON string as received, so that
            // string must not be reformatted before it is verified.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logError("Signature verification error: " + e);
            return false;
        }
    }

    /**
     * Debug lines are written only after enableDebugLogging(true, ...), while errors are always
     * logged.
     */
    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(mDebugTag, msg);
        }
    }

    private void logError(String msg) {
        Log.e(mDebugTag, "In-app billing error: " + msg);
    }
}
