package com.games.gp.sdks.pay;

import static com.games.gp.sdks.PlatformKit.answerScreens;
import static com.games.gp.sdks.PlatformKit.idle;
import static com.games.gp.sdks.PlatformKit.sentTo;
import static com.games.gp.sdks.PlatformKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.BillingActivity;
import com.android.vending.billing.IInAppBillingService;
import com.games.gp.sdks.PlatformKit;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Purchases from Unity's calls on the game screen, through IabHelper and the billing stand-in. The
 * licence key is the server's googlePayId; the test holds its private key, with which it lets the
 * stand-in take a payment.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private SDKMainActivity game;

    @Before
    public void setUp() throws Exception {
        PlatformKit.reset();
        PlatformKit.setStatic(Payment.class, "mHelper", null);
        TestServer.get();
        game = PlatformKit.startGame().get();
    }

    /** The ad service's config (with googlePayId), then Payment's start as GPSDK.initAPI makes it. */
    private void initPay() throws Exception {
        PlatformKit.loadServerConfig();
        Payment.InitPay(game);
        idle();
    }

    private static PrivateKey licenceKey() throws Exception {
        InputStream in = PaymentTest.class.getResourceAsStream("billing-private-key.txt");
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
        byte[] der = Base64.decode(text, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    private boolean owned(String sku, String type) {
        Bundle owned = IInAppBillingService.connect(game).getPurchases(3, game.getPackageName(), type, null);
        return owned.getStringArrayList(IInAppBillingService.RESPONSE_INAPP_ITEM_LIST).contains(sku);
    }

    @Test
    public void unpaidPurchaseFailsAndPaidOneSucceedsAndIsConsumed() throws Exception {
        initPay();

        Payment.Buy("gems_100", "Shop");
        answerScreens(game);
        assertEquals(Arrays.asList("OnFail {\"goodsId\":\"gems_100\",\"msg\":\"User canceled. (response: -1005)\"}"),
                sentTo("Shop"));

        IInAppBillingService.markPaid("gems_100", licenceKey());
        Payment.Buy("gems_100", "Shop");
        answerScreens(game);
        assertEquals("OnSuccess gems_100", sentTo("Shop").get(1));
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !owned("gems_100", "inapp");
            }
        }));
    }

    @Test
    public void withoutTheLicenceKeyPaymentIsNotSetUp() throws Exception {
        // No ad service config yet: googlePayId is empty, so the helper is never made.
        Payment.InitPay(game);
        idle();
        IInAppBillingService.markPaid("gems_500", licenceKey());
        Payment.Buy("gems_500", "Shop");
        Payment.Buy("month_card", true, "Shop");
        Payment.CheckMonthValidate("month_card", "Shop");
        idle();
        assertEquals(Arrays.asList(
                "OnFail {\"goodsId\":\"gems_500\",\"msg\":\"初始化失败\"}",
                "OnFail {\"goodsId\":\"month_card\",\"msg\":\"初始化失败\"}",
                "OnFail {\"goodsId\":\"month_card\",\"msg\":\"初始化失败\"}"), sentTo("Shop"));
    }

    @Test
    public void subscriptionsStayOwnedAndAreSkippedWhenStoredPurchasesAreConsumed() throws Exception {
        initPay();
        IInAppBillingService.markPaid("vip_month", licenceKey());
        Payment.Buy("vip_month", true, "Shop");
        answerScreens(game);
        Payment.CheckMonthValidate("vip_week", "Shop");
        idle();
        assertEquals(Arrays.asList("OnSuccess vip_month", "OnFail {\"goodsId\":\"vip_week\",\"msg\":\"-1\"}"),
                sentTo("Shop"));

        // A paid coin pack whose consumption did not happen before the game ended: the store still
        // holds it and the game's list of bought goods names it after the subscription.
        Bundle buy = IInAppBillingService.connect(game).getBuyIntent(3, game.getPackageName(), "coins_50", "inapp", "");
        IInAppBillingService.markPaid("coins_50", licenceKey());
        Robolectric.buildActivity(BillingActivity.class,
                (Intent) buy.getParcelable(IInAppBillingService.RESPONSE_BUY_INTENT)).setup();
        String stored = game.getPreferences(Context.MODE_PRIVATE).getString("_buy_goods", "");
        game.getPreferences(Context.MODE_PRIVATE).edit().putString("_buy_goods", stored + ",coins_50").commit();

        Payment.InitPay(game);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !owned("coins_50", "inapp");
            }
        }));
        assertTrue(owned("vip_month", "subs"));
    }
}
