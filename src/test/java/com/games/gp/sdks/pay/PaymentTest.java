package com.games.gp.sdks.pay;

import static com.games.gp.sdks.PlatformKit.answerScreens;
import static com.games.gp.sdks.PlatformKit.idle;
import static com.games.gp.sdks.PlatformKit.sentTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.games.gp.sdks.PlatformKit;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestServer;
import com.games.gp.sdks.UiSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Purchases from Unity's calls on the game screen, through IabHelper and the billing stand-in. The
 * server's googlePayId is a placeholder, not a key: a purchase the stand-in marks paid carries no
 * signature that any key made, and the app's signature check refuses it.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private SDKMainActivity game;

    @Before
    public void setUp() throws Exception {
        PlatformKit.reset();
        UiSupport.set(Payment.class, "mHelper", null);
        TestServer.get();
        game = PlatformKit.startGame().get();
    }

    /** The ad service's config (with googlePayId), then Payment's start as GPSDK.initAPI makes it. */
    private void initPay() throws Exception {
        PlatformKit.loadServerConfig();
        Payment.InitPay(game);
        idle();
    }

    private boolean owned(String sku, String type) {
        Bundle owned = IInAppBillingService.connect(game).getPurchases(3, game.getPackageName(), type, null);
        return owned.getStringArrayList(IInAppBillingService.RESPONSE_INAPP_ITEM_LIST).contains(sku);
    }

    @Test
    public void unpaidPurchaseIsCancelledAndPaidOneIsRefusedByTheSignatureCheck() throws Exception {
        initPay();

        Payment.Buy("gems_100", "Shop");
        answerScreens(game);
        assertEquals(Arrays.asList("OnFail {\"goodsId\":\"gems_100\",\"msg\":\"User canceled. (response: -1005)\"}"),
                sentTo("Shop"));

        IInAppBillingService.markPaid("gems_100");
        Payment.Buy("gems_100", "Shop");
        answerScreens(game);
        idle();
        assertEquals("OnFail {\"goodsId\":\"gems_100\",\"msg\":"
                + "\"Signature verification failed for sku gems_100 (response: -1003)\"}", sentTo("Shop").get(1));
        assertTrue(owned("gems_100", "inapp"));
        assertFalse(game.getPreferences(Context.MODE_PRIVATE).getString("_buy_goods", "").contains("gems_100"));
    }

    @Test
    public void withoutTheLicenceKeyPaymentIsNotSetUp() throws Exception {
        // No ad service config yet: googlePayId is empty, so the helper is never made.
        Payment.InitPay(game);
        idle();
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
    public void monthCheckFailsForASubscriptionNotOwnedOrNotVerified() throws Exception {
        initPay();
        Payment.CheckMonthValidate("vip_month", "Shop");
        idle();

        // Marked paid: the store owns it, but the check leaves it out of the inventory.
        IInAppBillingService.markPaid("vip_month");
        Payment.Buy("vip_month", true, "Shop");
        answerScreens(game);
        assertTrue(owned("vip_month", "subs"));
        Payment.CheckMonthValidate("vip_month", "Shop");
        Payment.checkIsMonthValidate("vip_month", "Shop");
        idle();
        assertEquals(Arrays.asList(
                "OnFail {\"goodsId\":\"vip_month\",\"msg\":\"-1\"}",
                "OnFail {\"goodsId\":\"vip_month\",\"msg\":"
                        + "\"Signature verification failed for sku vip_month (response: -1003)\"}",
                "OnFail {\"goodsId\":\"vip_month\",\"msg\":\"-1\"}",
                "OnFail {\"goodsId\":\"vip_month\",\"msg\":\"-1\"}"), sentTo("Shop"));
    }
}
