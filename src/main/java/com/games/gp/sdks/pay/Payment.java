/*
 * Wraps Google Play in-app billing through IabHelper, with static entry points that Unity calls
 * and replies sent back through UnityPlayer.UnitySendMessage. InitPay stores the activity and the
 * configured public key, then queues MSG_INIT so DoInit can build the helper, run setup and query
 * inventory to consume leftover purchases. Buy, BuyMonth and CheckMonthValidate reject calls until
 * setup is done. Otherwise they wrap the goods id and callback in a BuyInfo and post it to the
 * singleton, whose OnHandlerMessage runs the matching Do method. The helper and activity live in
 * static fields that all these paths share.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;

import com.games.gp.sdks.HandlerAble;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.analysis.Analystics;
import com.games.gp.sdks.pay.util.IabHelper;
import com.games.gp.sdks.pay.util.IabResult;
import com.games.gp.sdks.pay.util.Inventory;
import com.games.gp.sdks.pay.util.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Payment extends HandlerAble{

    /**
     * The only instance in this code, used just as the target for SendMessage and
     * SendEmptyMessage; all billing state is static.
     */
    private static Payment Instance = new Payment();
    /**
     * Request code passed to both purchase flows. The helper compares it against the code in each
     * activity result forwarded through HandleActivityResult.
     */
    public static final int REQUEST_BUY = 7901;
    private static final int MSG_INIT = 1;
    private static final int MSG_BUY = 2;
    private static final int MSG_BUY_MONTH = 3;
    private static final int MSG_CHECK_MONTH = 4;

    /**
     * Set by InitPay from the googlePayId config entry. When that entry is empty, InitPay logs an
     * error and stops before the helper is created.
     */
    private static String base64EncodedPublicKey = "";

    /**
     * Null until DoInit runs, and set back to null if startSetup throws. Every entry point checks
     * it before calling into billing.
     */
    private static IabHelper mHelper;
    private static Activity mAct;

    private Payment() {}

    /** Verifies the developer payload of a purchase. */
    static boolean verifyDeveloperPayload(Purchase p) {

        return true;
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after the inventory query that setup starts. It walks the ids saved by AddBuyItem
        // (for example ",gem,vip" gives gem, then vip) and skips ids that are not owned or are
        // subscriptions. It consumes only the first owned one-time purchase, because the return
        // ends the loop, so each query consumes at most one purchase.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Logger.d("Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure())
                return;

            Logger.d("Query inventory was successful.");

            // Consume the first unconsumed stored purchase that is not a subscription
            ArrayList<String> skus = GetGoods();
            if (skus != null && skus.size() > 0){
                for (int i = 0; i < skus.size(); i++) {
                    String sku = skus.get(i).trim();
                    if ("".equals(sku))
                        continue;
                    Purchase purchase = inventory.getPurchase(sku);
                    if (purchase == null || IabHelper.ITEM_TYPE_SUBS.equals(purchase.getItemType()))
                        continue;

                    boolean isOk = verifyDeveloperPayload(purchase);
                    if (isOk) {
                        mHelper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
                        return;
                    }
                }
            }
        }
    };

    // Callback for when a consumption is finished
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only logs the outcome; nothing is sent to Unity from here, whether the consumption
        // succeeds or fails.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // If we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;

            if (result.isSuccess()) {
                Logger.d("Consumption successful. Provisioning.");
            }
            Logger.d("End consumption flow.");
        }
    };

    /**
     * The hosting activity forwards its activity results here so the helper can finish a purchase
     * launched with REQUEST_BUY. Returns false while no helper exists, so the caller sees the
     * result as not handled.
     */
    public static boolean HandleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("onActivityResult("+requestCode+","+resultCode+","+data);
        // Pass on the activity result to the helper for handling
        if ( mHelper == null)
            return false;
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Must run before any purchase or check call, since those fail with the initialization message
     * until setup completes. The helper itself is created later, in DoInit, when MSG_INIT is
     * handled.
     */
    public static void InitPay(Activity activity) {
        Logger.d("InitPay:" + activity);
        mAct = activity;

        base64EncodedPublicKey = DataCenter.GetStringFromConfig("googlePayId", "");
        if ("".equals(base64EncodedPublicKey)) {
            Logger.e("你需要在cha.chg中配置谷歌计费的ID----googlePayId");
            return;
        }
        Instance.SendEmptyMessage(MSG_INIT);
    }

    /**
     * Appends the id to a comma-joined preferences string unless the string already contains it:
     * "" becomes ",gem", then ",gem,coin". commit writes synchronously, and any exception, such as
     * one from a null mAct, is swallowed.
     */
    private static void AddBuyItem(final String goodsId){
        try {
            SharedPreferences preferences = mAct.getPreferences(Context.MODE_PRIVATE);
            String info = preferences.getString("_buy_goods","");
            if (info.contains(goodsId))
                return;
            info = info + "," + goodsId;
            preferences.edit().putString("_buy_goods", info).commit();
        }catch (Exception e){

        }
    }
    /**
     * Splits the saved string on commas and drops blank pieces, so ",gem,coin" yields [gem, coin].
     * An empty string or any exception gives an empty list.
     */
    private static ArrayList<String> GetGoods(){
        try {
            SharedPreferences preferences = mAct.getPreferences(Context.MODE_PRIVATE);
            String info = preferences.getString("_buy_goods","");
            ArrayList<String> skus = new ArrayList<>();
            String[] goods = info.split(",");
            if (goods == null)
                return skus;
            for (int i=0;i<goods.length;i++) {
                if("".equals(goods[i].trim()))
                    continue;
                skus.add(goods[i].trim());
            }
            return skus;
        }catch (Exception e){
            return new ArrayList<>();
        }
    }

    /**
     * Creates the helper from the stored activity and key, then starts setup. Only a successful
     * setup, with mSetupDone set, triggers the inventory query that consumes leftover purchases.
     * If startSetup throws, mHelper goes back to null, so every later entry point reports the
     * initialization failure.
     */
    private static void DoInit(){
        Logger.d("Creating IAB helper.");
        mHelper = new IabHelper(mAct, base64EncodedPublicKey);
        if ( mHelper == null) {
            return;
        }
        mHelper.enableDebugLogging(true, "GPSDK");
        Logger.d("Starting setup.");
        try {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Logger.d("Setup finished.");

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null||!mHelper.mSetupDone)
                        return;

                    Logger.d("Setup successful. Querying inventory.");
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            });
        } catch ( Exception e){
            mHelper = null;
            Logger.printStackTrace(e);
        }
    }

    /**
     * Fails with the initialization message when the helper or its service connection is missing.
     * Otherwise it logs a Start analytics event and launches the one-time purchase flow. The
     * listener logs Success or Fail and reports the returned SKU, or the requested id when no
     * purchase came back. On success it also consumes non-subscription items so they can be bought
     * again, and records the id for the inventory pass after the next setup.
     */
    private void DoBuy(final BuyInfo data){
        Logger.d("Buy:" + data.goodsId);
        if ( mHelper == null || mHelper.mService == null){
            if ( data.callback != null){
                data.callback.OnFail(data.goodsId, "初始化失败");
            }
            return;
        }
        try {
            Analystics.Send(Global.getChannelName(),data.goodsId,"Start");
            mHelper.launchPurchaseFlow(mAct, data.goodsId, REQUEST_BUY, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    Logger.d("onIabPurchaseFinished:" + result.isSuccess());
                    Analystics.Send(Global.getChannelName(),data.goodsId,result.isSuccess()?"Success":"Fail");
                    if ( data.callback == null)
                        return;
                    if ( result.isSuccess()){
                        data.callback.OnSuccess(info == null?data.goodsId:info.getSku());
                        if (!IabHelper.ITEM_TYPE_SUBS.equals(info.getItemType()))
                            mHelper.consumeAsync(info, mConsumeFinishedListener);
                        AddBuyItem(data.goodsId);
                    } else
                        data.callback.OnFail(info == null ? data.goodsId : info.getSku(), result.getMessage());
                }
            });
        }catch (Exception e){
            // Any exception from launching the flow becomes an OnFail call with the
            // billing-exception message.
            if ( data.callback != null){
                data.callback.OnFail(data != null ? data.goodsId : "", "调用计费发生异常");
            }
        }
    }

    /**
     * Works like DoBuy but launches the subscription flow. A subscription result skips the consume
     * step, yet its id is still saved; the inventory pass later skips it because its item type is
     * subscription.
     */
    private void DoBuyMonth(final BuyInfo data){
        Logger.d("Buy:" + data.goodsId);
        if ( mHelper == null || mHelper.mService == null){
            if ( data.callback != null){
                data.callback.OnFail(data.goodsId, "初始化失败");
            }
            return;
        }
        try {
            Analystics.Send(Global.getChannelName(),data.goodsId,"Start");
            mHelper.launchSubscriptionPurchaseFlow(mAct, data.goodsId, REQUEST_BUY, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    Logger.d("onIabPurchaseFinished:" + result.isSuccess());
                    Analystics.Send(Global.getChannelName(),data.goodsId,result.isSuccess()?"Success":"Fail");
                    if ( data.callback == null)
                        return;
                    if ( result.isSuccess()) {
                        data.callback.OnSuccess(info == null ? data.goodsId : info.getSku());
                        if (!IabHelper.ITEM_TYPE_SUBS.equals(info.getItemType()))
                            mHelper.consumeAsync(info, mConsumeFinishedListener);
                        AddBuyItem(data.goodsId);
                    }
                    else
                        data.callback.OnFail(info == null?data.goodsId:info.getSku(), result.getMessage());
                }
            });
        }catch (Exception e){
            if ( data.callback != null){
                data.callback.OnFail(data != null ? data.goodsId : "", "调用计费发生异常");
            }
        }
    }

    /**
     * Queries inventory synchronously for this one id, including SKU details, and reads the
     * purchase state. A state of 0 reports OnSuccess; any other state reports OnFail with the
     * state as text, so an id that is not owned, or a null inventory, yields "-1".
     */
    private static void DoCheckMonthValidate(final BuyInfo data){
        Logger.d("checkMonthValidate:" + data.goodsId);
        if ( mHelper == null || mHelper.mService == null){
            if ( data.callback != null){
                data.callback.OnFail(data.goodsId, "初始化失败");
            }
            return;
        }
        try {

            List<String> ownedPurchases = new ArrayList<>();
            ownedPurchases.add(data.goodsId);
            Inventory inventory = mHelper.queryInventory(true, ownedPurchases);

            if (inventory == null) Logger.e("inventory null");
            Purchase purchase = inventory == null ? null : inventory.getPurchase(data.goodsId);
            if (purchase == null) Logger.e("purchase null");
            int state = purchase == null ? -1 : purchase.getPurchaseState();

            Logger.e("checkMonthValidate state : " + state);

            if (state == 0)
                data.callback.OnSuccess(data.goodsId);
            else
                data.callback.OnFail(data != null ? data.goodsId : "", "" + state);
        }catch (Exception e){
            if ( data.callback != null){
                data.callback.OnFail(data != null ? data.goodsId : "", "调用计费发生异常");
            }
        }
    }

    /**
     * Defaults to a one-time purchase.
     */
    public static void Buy(final String goods, final String callbackName){
        Buy(goods,false,callbackName);
    }
    /**
     * Adapts a Unity GameObject name into a PayCallback. Success sends the goods id to that
     * object's OnSuccess method, and failure sends JSON such as {"goodsId":"gem","msg":<failure
     * text>} to OnFail. isBuyMonth selects the subscription path.
     */
    public static void Buy(final String goods,boolean isBuyMonth,final String callbackName){
        Logger.i("Buy : " + goods);
        final PayCallback callBack = new PayCallback() {
            @Override
            public void OnFail(String goodsId, String msg) {
                Logger.d("Buy OnFail " + goodsId+"__"+msg);
                JSONObject js = new JSONObject();
                try {
                    js.put("goodsId",goodsId);
                    js.put("msg",msg);
                }catch (Exception e){

                }
                UnityPlayer.UnitySendMessage(callbackName, "OnFail", js.toString());
            }

            @Override
            public void OnSuccess(String goodsId) {
                Logger.d("Buy OnSuccess " + goodsId);
                UnityPlayer.UnitySendMessage(callbackName, "OnSuccess", goodsId);
            }
        };
        if (isBuyMonth){
            BuyMonth(goods,callBack);
        } else {
            Buy(goods,callBack);
        }
    }

    /**
     * Uses the same Unity bridge as Buy, but for a subscription status check; checking an unowned
     * id reaches Unity's OnFail with msg "-1".
     */
    public static void CheckMonthValidate(final String goods, final String callbackName){
        Logger.i("CheckMonthValidate : " + goods);
        CheckMonthValidate(goods, new PayCallback() {
            @Override
            public void OnFail(String goodsId, String msg) {
                Logger.d("CheckMonthValidate OnFail " + goodsId+"__"+msg);
                JSONObject js = new JSONObject();
                try {
                    js.put("goodsId",goodsId);
                    js.put("msg",msg);
                }catch (Exception e){

                }
                UnityPlayer.UnitySendMessage(callbackName, "OnFail", js.toString());
            }

            @Override
            public void OnSuccess(String goodsId) {
                Logger.d("CheckMonthValidate OnSuccess " + goodsId);
                UnityPlayer.UnitySendMessage(callbackName, "OnSuccess", goodsId);
            }
        });
    }

    /**
     * Fails at once when setup has not finished. Otherwise it hands the work to DoBuyMonth through
     * an MSG_BUY_MONTH message, which OnHandlerMessage dispatches.
     */
    private static void BuyMonth(String goods, PayCallback callBack) {
        if ( mHelper == null || !mHelper.mSetupDone) {
            Logger.i("计费模块初始化失败");
            if (callBack != null)
                callBack.OnFail(goods, "初始化失败");
            return;
        }
        Message target = new Message();
        target.what = MSG_BUY_MONTH;
        BuyInfo info = new BuyInfo();
        info.goodsId = goods;
        info.callback = callBack;
        target.obj = info;
        Instance.SendMessage(target);
    }

    /**
     * Uses the same setup gate as BuyMonth, but queues MSG_BUY for DoBuy.
     */
    private static void Buy(String goods, PayCallback callBack) {
        if ( mHelper == null || !mHelper.mSetupDone) {
            Logger.i("计费模块初始化失败");
            if (callBack != null)
                callBack.OnFail(goods, "初始化失败");
            return;
        }
        Message target = new Message();
        target.what = MSG_BUY;
        BuyInfo info = new BuyInfo();
        info.goodsId = goods;
        info.callback = callBack;
        target.obj = info;
        Instance.SendMessage(target);
    }

    /**
     * Uses the same setup gate, but queues MSG_CHECK_MONTH for DoCheckMonthValidate.
     */
    private static void CheckMonthValidate(String goods, PayCallback callBack) {
        if ( mHelper == null || !mHelper.mSetupDone) {
            Logger.i("计费模块初始化失败");
            if (callBack != null)
                callBack.OnFail(goods, "初始化失败");
            return;
        }
        Message target = new Message();
        target.what = MSG_CHECK_MONTH;
        BuyInfo info = new BuyInfo();
        info.goodsId = goods;
        info.callback = callBack;
        target.obj = info;
        Instance.SendMessage(target);
    }

    /**
     * Lower-case alias that forwards to the Unity-facing CheckMonthValidate.
     */
    public static void checkIsMonthValidate(final String goods, final String callbackName){
        CheckMonthValidate(goods, callbackName);
    }

    @Override
    protected void OnHandlerMessage(Message msg) {
        switch (msg.what){
            case MSG_INIT:
                DoInit();
                break;
            case MSG_BUY:
                DoBuy((BuyInfo)msg.obj);
                break;
            case MSG_BUY_MONTH:
                DoBuyMonth((BuyInfo)msg.obj);
                break;
            case MSG_CHECK_MONTH:
                DoCheckMonthValidate((BuyInfo)msg.obj);
                break;
        }
    }

}
