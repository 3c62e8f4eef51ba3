/*
 * Robolectric tests show ads at game positions, interstitials at positive ones and videos at
 * negative ones, and check the dialog each channel draws and the callback the game gets. Most
 * tests use the server's default config. Others set a data array of pools (ad_type 0
 * interstitials, 1 videos) built from channel entries, or coverParam overrides per site. Each test
 * follows the same order: start, ShowWithCallbackName, run so the show happens, click Close, then
 * run again before the next request so the result and any reload take effect.
 */
package com.games.gp.sdks.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.UiSupport;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.fb.FacebookManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.util.DataCenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import server.GameServer;

/** Interstitials and videos at the game's positions, by the rules of the server's config. */
@RunWith(RobolectricTestRunner.class)
public class AdShowTest {

    /**
     * The admob interstitial unit, reused wherever a config names admob's interstitial.
     */
    private static final String ADMOB_AD = "ca-app-pub-0000000000000000/1000000001";
    /**
     * The facebook video placement used by the Facebook video config.
     */
    private static final String FB_VIDEO = "000000000000001_000000000000003";

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = AdTests.reset();
    }

    @Test
    public void interstitialAtAPositionAnswersOnSuccessWhenClosed() throws Exception {
        AdTests.start();

        AdSDKApi.ShowWithCallbackName(1, "Level");
        AdTests.run(1);
        // The dialog names the unit, and no answer is sent until it is closed.
        assertEquals(Arrays.asList("AdMob interstitial\nunit " + ADMOB_AD + "\nClose"), AdTests.dialogs());
        assertTrue(AdTests.messages("Level").isEmpty());

        AdTests.click("Close");
        AdTests.run(1);
        assertEquals(Arrays.asList("OnSuccess(0)"), AdTests.messages("Level"));
        List<String> logs = AdTests.logs();
        // admob 0 1 Ad is the request logged at site 1; admob 0 1 1 follows the close.
        assertTrue(logs.toString(), logs.containsAll(Arrays.asList("admob 0 1 Ad", "admob 0 1 1")));
    }

    @Test
    public void videoAtANegativePositionAnswersOnSuccessOnceWatched() throws Exception {
        AdTests.start();

        AdSDKApi.ShowWithCallbackName(-1, "Reward");
        AdTests.run(1);
        assertEquals(Arrays.asList("AdMob rewarded video\nunit ca-app-pub-0000000000000000/1000000002\nClose"), AdTests.dialogs());
        AdTests.run(3);
        assertEquals(Arrays.asList("OnSuccess(1)"), AdTests.messages("Reward"));
    }

    @Test
    public void sequentialPoolTakesTheLeastPlayedChannelThenTheLowestRank() throws Exception {
        AdTests.start();

        AdSDKApi.ShowWithCallbackName(1, "A");
        AdTests.run(1);
        AdTests.click("Close");
        AdTests.run(6);
        AdSDKApi.ShowWithCallbackName(2, "B");
        AdTests.run(1);
        // admob (rank 1) has played once; facebook (2) is not ready without its app; applovin (3) is next
        assertEquals(Arrays.asList("AppLovin interstitial\nzone applovin-inter-1\nClose"), AdTests.dialogs());
        AdTests.click("Close");
        AdTests.run(1);
        assertEquals(Arrays.asList("OnSuccess(0)"), AdTests.messages("B"));
    }

    @Test
    public void weightedPoolPicksReadyChannelsByTheirWeights() throws Exception {
        // A pop_type 0 pool of two channels with the same cap of 50 but ad_probable 1 and 9.
        server.adConfig(new JSONObject().put("data", new JSONArray().put(new JSONObject()
                .put("ad_type", 0).put("pop_type", 0)
                .put("ad_detail_ext", new JSONArray()
                        .put(channel("admob", 1, ADMOB_AD, 50))
                        .put(channel("applovin", 9, "applovin-inter-1", 50))))));
        AdTests.start();

        int admob = 0;
        // With ad_probable 1 and 9 as weights, admob's expected share is 1/10, or 200 of 2000; the
        // range 100 to 300 allows for chance.
        for (int i = 0; i < 2000; i++) {
            ChannelType picked = AdController.getInstance().getNextShowChannel(1, PushType.AD, ChannelType.Null, true).channel;
            assertTrue(picked == ChannelType.admob || picked == ChannelType.applovin);
            admob += picked == ChannelType.admob ? 1 : 0;
        }
        assertTrue("admob picked " + admob + " of 2000", admob > 100 && admob < 300);
    }

    @Test
    public void aForcedChannelPlaysWhenReadyAndAnUnreadyOneFallsBackToThePool() throws Exception {
        // Site 1 is pinned to vungle, and site 2 to facebook, which is not ready without its app.
        server.adConfig(new JSONObject().put("coverParam", new JSONArray()
                .put(new JSONObject().put("ext_site", "1").put("ext_type", 0).put("ext_prop", 1000).put("ext_plat", "vungle"))
                .put(new JSONObject().put("ext_site", "2").put("ext_type", 0).put("ext_prop", 1000).put("ext_plat", "facebook"))));
        AdTests.start();

        AdSDKApi.ShowWithCallbackName(1, "Forced");
        AdTests.run(1);
        assertEquals(Arrays.asList("Vungle ad\nplacement vungle-inter-1\nsound on\nClose"), AdTests.dialogs());
        AdTests.click("Close");
        AdTests.run(6);

        AdSDKApi.ShowWithCallbackName(2, "Unready");
        AdTests.run(1);
        // Facebook is not ready at site 2, so the pool's admob interstitial plays instead.
        assertEquals(Arrays.asList("AdMob interstitial\nunit " + ADMOB_AD + "\nClose"), AdTests.dialogs());
    }

    @Test
    public void positionLimitProbabilityAndConvertedVideoFollowTheCoverParams() throws Exception {
        AdTests.start();

        // Under the default cover params, position 5 plays twice and its third request answers
        // OnLimit(0), while position 6 answers OnFail(0) without showing.
        for (int i = 0; i < 2; i++) {
            AdSDKApi.ShowWithCallbackName(5, "Limited");
            AdTests.run(1);
            AdTests.click("Close");
            AdTests.run(6);
        }
        AdSDKApi.ShowWithCallbackName(5, "Limited");
        AdSDKApi.ShowWithCallbackName(6, "Never");
        AdTests.run(1);
        assertEquals(Arrays.asList("OnSuccess(0)", "OnSuccess(0)", "OnLimit(0)"), AdTests.messages("Limited"));
        assertEquals(Arrays.asList("OnFail(0)"), AdTests.messages("Never"));

        // position 7 is an ad position whose item is a video
        AdSDKApi.ShowWithCallbackName(7, "Converted");
        AdTests.run(1);
        assertTrue(AdTests.dialogs().get(0).startsWith("AdMob rewarded video"));
        AdTests.run(3);
        // The converted video answers with 0, the position's interstitial type, not 1.
        assertEquals(Arrays.asList("OnSuccess(0)"), AdTests.messages("Converted"));
    }

    @Test
    public void anInterstitialOnAVideoPositionStartsTheCooldown() throws Exception {
        AdTests.start();

        // Position -2 is a video position that plays an admob interstitial and answers
        // OnSuccess(1).
        AdSDKApi.ShowWithCallbackName(-2, "Cd");
        AdTests.run(1);
        assertTrue(AdTests.dialogs().get(0).startsWith("AdMob interstitial"));
        AdTests.click("Close");
        AdTests.run(6);
        AdSDKApi.ShowWithCallbackName(-2, "Cd");
        AdTests.run(1);

        List<String> answers = AdTests.messages("Cd");
        assertEquals(2, answers.size());
        assertEquals("OnSuccess(1)", answers.get(0));
        // ad_cd is 30 s (counted in real time)
        float left = Float.parseFloat(answers.get(1).replaceAll("OnCD\\(1_(.*)\\)", "$1"));
        assertTrue(answers.get(1), left > 0 && left < 30);
    }

    @Test
    public void dailyChannelCapsEndInOnLimitAndStartOverOnANewDay() throws Exception {
        // One admob unit with ad_num 1, so one play per day.
        server.adConfig(new JSONObject().put("data", new JSONArray().put(new JSONObject()
                .put("ad_type", 0).put("pop_type", 1)
                .put("ad_detail_ext", new JSONArray().put(channel("admob", 1, ADMOB_AD, 1))))));
        AdTests.start();

        AdSDKApi.ShowWithCallbackName(1, "Capped");
        AdTests.run(1);
        AdTests.click("Close");
        AdTests.run(6);
        AdSDKApi.ShowWithCallbackName(1, "Capped");
        AdTests.run(1);
        assertEquals(Arrays.asList("OnSuccess(0)", "OnLimit(0)"), AdTests.messages("Capped"));

        // yesterday's count does not hold today
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The day of the count is stored under ad_info_time_admob_AD_ plus the unit.
        assertEquals(today, DataCenter.GetStringFromSp("ad_info_time_admob_AD_" + ADMOB_AD, ""));
        // Moving the stored day into the past and then waiting lets the capped unit play again.
        DataCenter.SetStringToSp("ad_info_time_admob_AD_" + ADMOB_AD, "2000-01-01");
        AdTests.run(5);
        AdSDKApi.ShowWithCallbackName(1, "NextDay");
        AdTests.run(1);
        assertTrue(AdTests.dialogs().get(0).startsWith("AdMob interstitial"));
    }

    @Test
    public void aVideoWithNoReadyChannelPlaysAnInterstitialAtMostEvery35Seconds() throws Exception {
        // The video pool holds only facebook, which is not ready without its app, so a video
        // request falls back to the admob interstitial.
        server.adConfig(new JSONObject().put("data", new JSONArray()
                .put(new JSONObject().put("ad_type", 0).put("pop_type", 1)
                        .put("ad_detail_ext", new JSONArray().put(channel("admob", 1, ADMOB_AD, 50))))
                .put(new JSONObject().put("ad_type", 1).put("pop_type", 1)
                        .put("ad_detail_ext", new JSONArray().put(channel("facebook", 1, "000000000000001_000000000000003", 50))))));
        AdTests.start();

        AdSDKApi.ShowWithCallbackName(-1, "Fallback");
        AdTests.run(1);
        assertTrue(AdTests.dialogs().get(0).startsWith("AdMob interstitial"));
        AdTests.click("Close");
        AdTests.run(11);
        AdSDKApi.ShowWithCallbackName(-1, "Fallback");
        AdTests.run(1);
        // The second fallback comes about 13 s after the first, inside the 35 s gap, so it answers
        // OnFail(1) and shows the preparation toast.
        assertEquals(Arrays.asList("OnSuccess(1)", "OnFail(1)"), AdTests.messages("Fallback"));
        assertEquals("The AD is in preparation！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoAskedBeforeTheConfigAnswersOnNoDataAndLoadsIt() throws Exception {
        AdTests.game();
        AdSDKApi.ShowWithCallbackName(-1, "Early");
        AdTests.run(1);
        // Before the config loads, a video answers OnNoData(1), and the load still goes on.
        assertEquals(Arrays.asList("OnNoData(1)"), AdTests.messages("Early"));
        AdTests.loaded();
        assertTrue(AdSDKApi.hasAdType(PushType.Video.value));
    }

    @Test
    public void aSecondRequestWhileOneIsShowingGetsNoAnswer() throws Exception {
        AdTests.start();

        AdSDKApi.ShowWithCallbackName(1, "Busy");
        AdSDKApi.ShowWithCallbackName(2, "Busy");
        AdTests.run(1);
        AdTests.click("Close");
        AdTests.run(1);
        // The second request, made while the first is showing, gets no answer, so only one
        // arrives.
        assertEquals(Arrays.asList("OnSuccess(0)"), AdTests.messages("Busy"));
    }

    @Test
    public void aVideoClosedBeforeItsEndAnswersOnFailAndEveryClosedVideoIsLoadedAgain() throws Exception {
        server.adConfig(videos(channel("admob", 1, "ca-app-pub-0000000000000000/1000000002", 50)));
        AdTests.start();

        AdSDKApi.ShowWithCallbackName(-1, "Watched");
        // Four seconds let the video play to its end before Close, giving OnSuccess(1); the next
        // video, closed at once, answers OnFail(1).
        AdTests.run(4);
        AdTests.click("Close");
        AdTests.run(1);
        AdSDKApi.ShowWithCallbackName(-1, "Early");
        AdTests.run(1);
        // The same unit shows again, so the video was loaded again after the first close.
        assertEquals(Arrays.asList("AdMob rewarded video\nunit ca-app-pub-0000000000000000/1000000002\nClose"), AdTests.dialogs());
        AdTests.click("Close");
        AdTests.run(1);
        assertEquals(Arrays.asList("OnSuccess(1)"), AdTests.messages("Watched"));
        assertEquals(Arrays.asList("OnFail(1)"), AdTests.messages("Early"));

        // Facebook's video
        server = AdTests.reset();
        server.adConfig(videos(channel("facebook", 1, FB_VIDEO, 50)));
        UiSupport.install("com.facebook.katana");
        SDKMainActivity game = AdTests.game();
        // made once the game's activity is there, as in the game
        Constructor<FacebookManager> facebook = FacebookManager.class.getDeclaredConstructor();
        facebook.setAccessible(true);
        UiSupport.set(FacebookManager.class, "_instance", facebook.newInstance());
        AdSDKApi.initAd(game);
        AdTests.loaded();
        AdSDKApi.ShowWithCallbackName(-1, "Early");
        AdTests.run(1);
        AdTests.click("Close");
        AdTests.run(1);
        AdSDKApi.ShowWithCallbackName(-1, "Again");
        AdTests.run(1);
        assertEquals(Arrays.asList("OnFail(1)"), AdTests.messages("Early"));
        // After the early close, the facebook video is ready again for the next request.
        assertEquals(Arrays.asList("Facebook rewarded video\nplacement " + FB_VIDEO + "\nClose"), AdTests.dialogs());
    }

    @Test
    public void twoVideoUnitsOfAChannelShareItsOneVideoAndOnlyTheLoadedOnePlays() throws Exception {
        String second = "ca-app-pub-0000000000000000/1000000005";
        // One admob channel with two units, for positions 1-5 and 6-10.
        server.adConfig(videos(channel("admob", 1, "", 50).put("ad_ext", new JSONArray()
                .put(new JSONObject().put("ad_num", 50).put("ad_unit", "ca-app-pub-0000000000000000/1000000002").put("ad_reward", "").put("ad_pos", "1-5"))
                .put(new JSONObject().put("ad_num", 50).put("ad_unit", second).put("ad_reward", "").put("ad_pos", "6-10")))));
        AdTests.start();

        // the unit loaded last holds the SDK's video
        assertFalse(AdSDKApi.isAdReady(-1, PushType.Video.value));
        // -6 falls in 6-10, the second unit's range, and that unit holds the loaded video, so it
        // plays to OnSuccess(1).
        AdSDKApi.ShowWithCallbackName(-6, "Second");
        AdTests.run(4);
        assertEquals(Arrays.asList("AdMob rewarded video\nunit " + second + "\nClose"), AdTests.dialogs());
        assertEquals(Arrays.asList("OnSuccess(1)"), AdTests.messages("Second"));
    }

    @Test
    public void aUnityVideoPlaysThePlacementOfItsPosition() throws Exception {
        server.adConfig(new JSONObject().put("coverParam", new JSONArray()
                .put(new JSONObject().put("ext_site", "-4").put("ext_type", 1).put("ext_prop", 1000).put("ext_plat", "unity"))));
        AdTests.start();
        // Unity Ads loads its placement when first asked about it
        AdSDKApi.isAdReadyByChannel("unity", PushType.Video.value, -4);
        AdTests.run(1);

        AdSDKApi.ShowWithCallbackName(-4, "Unity");
        AdTests.run(1);
        // Site -4 plays the rewardedVideo placement.
        assertEquals(Arrays.asList("Unity Ads video\nplacement rewardedVideo\nClose"), AdTests.dialogs());
    }

    /** A config whose only pool is the videos' pool of the channel. */
    private static JSONObject videos(JSONObject channel) throws Exception {
        return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("ad_type", 1).put("pop_type", 1)
                .put("ad_detail_ext", new JSONArray().put(channel))));
    }

    /** One ad_detail_ext entry: a channel with one unit for positions 1-10. */
    static JSONObject channel(String name, int rank, String unit, int cap) throws Exception {
        // cap becomes ad_num, which the daily-cap test shows is the number of plays per day; rank
        // becomes ad_probable, the weight in a weighted pool.
        return new JSONObject().put("ad_source", name).put("ad_probable", rank)
                .put("ad_app", "").put("ad_appKey", "")
                .put("ad_ext", new JSONArray().put(new JSONObject()
                        .put("ad_num", cap).put("ad_unit", unit).put("ad_reward", "").put("ad_pos", "1-10")));
    }
}
