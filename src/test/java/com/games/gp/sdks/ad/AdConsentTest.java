/*
 * Robolectric tests drive the ad API through the AdTests helper against a GameServer and check the
 * callbacks, server logs and privacy flags that result. Each test starts from AdTests.reset, then
 * either calls initAd on the game activity and waits for loading, or uses AdTests.start. In the EU
 * test, the consent dialog holds back the config until the player answers.
 */
package com.games.gp.sdks.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.games.gp.sdks.ad.models.PushType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.GameServer;

/** VIP players and the consent asked of players in the EU. */
@RunWith(RobolectricTestRunner.class)
public class AdConsentTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = AdTests.reset();
    }

    @Test
    public void vipPlayersSkipInterstitialsAndBannersButStillGetVideos() throws Exception {
        com.games.gp.sdks.SDKMainActivity game = AdTests.game();
        assertFalse(AdSDKApi.IsVip());
        // Set before initAd. Interstitials and banners then answer OnVIPSkip with their type (0
        // and 2), while the video at -1 still plays to OnSuccess(1).
        AdSDKApi.SetIsVip(true);
        assertTrue(AdSDKApi.IsVip());
        AdSDKApi.initAd(game);
        AdTests.loaded();

        AdSDKApi.ShowWithCallbackName(1, "Vip");
        AdSDKApi.ShowBanner(1, "VipBanner");
        AdSDKApi.ShowWithCallbackName(-1, "VipVideo");
        AdTests.run(4);
        assertEquals(Arrays.asList("OnVIPSkip(0)"), AdTests.messages("Vip"));
        assertEquals(Arrays.asList("OnVIPSkip(2)"), AdTests.messages("VipBanner"));
        assertEquals(Arrays.asList("OnSuccess(1)"), AdTests.messages("VipVideo"));
        assertFalse(AdSDKApi.hasAdType(PushType.AD.value));
        // No log may end in BeginInitInitAD, the line written when admob's interstitial starts up,
        // so no ad channel was set up for the VIP player.
        for (String log : AdTests.logs()) {
            assertFalse(log, log.endsWith("BeginInitInitAD"));
        }
    }

    @Test
    public void aConsentingPlayerIsNotMarkedAgeRestrictedForAppLovin() throws Exception {
        AdTests.start();
        List<String> flags = new ArrayList<String>();
        // Only AppLovinPrivacy messages are kept, in order, so the list holds exactly the two
        // flags handed to AppLovin.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLovinPrivacy")) {
            flags.add(item.msg);
        }
        assertEquals(Arrays.asList("hasUserConsent true", "isAgeRestrictedUser false"), flags);
    }

    @Test
    public void anEuConfigAsksOnceBeforeItIsAppliedAndDenyKeepsAdsUnpersonalized() throws Exception {
        server.adConfig(new JSONObject().put("is_eu", 1));
        com.games.gp.sdks.SDKMainActivity game = AdTests.game();
        // With is_eu set, getGDPRStatus is true while the question is open and false after Deny;
        // getIsAlreadyGDPR records that an answer was given.
        assertTrue(AdSDKApi.getGDPRStatus());
        assertFalse(AdSDKApi.getIsAlreadyGDPR());
        AdSDKApi.initAd(game);
        // The dialog appears asynchronously after initAd, so the test polls until one is recorded.
        AdTests.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AdTests.dialogs().isEmpty();
            }
        });
        List<String> dialogs = AdTests.dialogs();
        assertTrue(dialogs.get(0), dialogs.get(0).startsWith("User Information Privacy Policy Terms\n"
                + "Accpet\nDeny\nWe and our advertising partners use your device's advertising id"));
        // While the question is unanswered, the config is not applied, so no AD type exists yet.
        assertFalse(AdSDKApi.hasAdType(PushType.AD.value));

        AdTests.click("Deny");
        AdTests.loaded();
        assertTrue(AdSDKApi.hasAdType(PushType.AD.value));
        assertFalse(AdSDKApi.getGDPRStatus());
        assertTrue(AdSDKApi.getIsAlreadyGDPR());
        // Denying sets Google's consent status to non-personalized, read back from the first
        // ConsentInformation log.
        assertEquals("setConsentStatus NON_PERSONALIZED", ShadowLog.getLogsForTag("ConsentInformation").get(0).msg);

        // the next start does not ask again
        AdTests.reset();
        // The same is_eu config after a second reset shows no dialog and ads at once, so the
        // earlier answer still counts.
        server.adConfig(new JSONObject().put("is_eu", 1));
        AdTests.start();
        assertTrue(AdTests.dialogs().isEmpty());
        assertTrue(AdSDKApi.hasAdType(PushType.AD.value));
    }
}
