/*
 * Robolectric tests cover the in-house gmg channel and the promotion data the server supplies: the
 * three-game push list, its rotation and store links, the promo page at 4, the promo video at -3
 * with its end card, and the app wall. Tests wait on the asynchronous loads before acting and read
 * private views through UiSupport.get. The video tests share openPromoVideo, which opens
 * MobiVideoActivity from the launched intent and fires surfaceCreated by hand, and closeEndCard,
 * which taps the end card's close. ShadowMediaPlayer providers stand in for unreadable and failing
 * media.
 */
package com.games.gp.sdks.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.games.gp.sdks.UiSupport;
import com.games.gp.sdks.ad.channel.mobigame.GameShowData;
import com.games.gp.sdks.ad.channel.mobigame.MobiAdGamePage;
import com.games.gp.sdks.ad.channel.mobigame.MobiGame;
import com.games.gp.sdks.ad.channel.mobigame.MobiVideoActivity;
import com.games.gp.sdks.ad.models.PushType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.GameServer;

/** The in-house channel (gmg), the cross-promotion list and the app wall. */
@RunWith(RobolectricTestRunner.class)
public class AdPromoTest {

    private GameServer server;
    /**
     * The application whose package manager and started activities the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AdTests.reset();
    }

    @Test
    public void crossPromotionListsRotatesOpensTheStoreAndLogs() throws Exception {
        AdTests.start();
        promosLoaded();

        JSONArray all = new JSONArray(AdSDKApi.GetPushDataJson(false, 1));
        assertEquals(3, all.length());
        JSONObject puzzle = all.getJSONObject(1);
        assertEquals(2, puzzle.getInt("id"));
        assertEquals("Puzzle", puzzle.getString("title"));
        assertEquals("com.example.puzzle", puzzle.getString("url_scheme"));
        assertEquals(server.baseUrl() + "/files/icon_blue.png", puzzle.getString("icon"));
        assertEquals(1.5, puzzle.getDouble("multiples"), 0.001);
        // Four calls with true return ids 1, 2, 3 and then 1 again, so each call moves one place
        // through the three-item list and wraps.
        List<Integer> rotation = new ArrayList<Integer>();
        for (int i = 0; i < 4; i++) {
            rotation.add(AdSDKApi.GetPushData(true, 2).get(0).id);
        }
        assertEquals(Arrays.asList(1, 2, 3, 1), rotation);

        AdSDKApi.CallPushEvent(2, 3);
        Intent store = shadowOf(app).getNextStartedActivity();
        // Clicking game 2 at site 3 opens its package's Play Store page through the market scheme,
        // with com.android.vending as the target package.
        assertEquals("market://details?id=com.example.puzzle", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        AdSDKApi.SendGamePromotionLog(3, "gmg");
        AdTests.run(1);
        // Other-type logs come back as type, site, result: the request at site 1 has an empty
        // result, the click at 3 reports gp, and the show log carries the gmg passed in.
        List<String> logs = notAdLogs();
        assertTrue(logs.toString(), logs.contains("gp_promote_request 1 "));
        assertTrue(logs.toString(), logs.contains("gp_promote_click 3 gp"));
        assertTrue(logs.toString(), logs.contains("gp_promote_show 3 gmg"));

        // an installed game is not promoted, also when its link is a web address
        install("com.example.chess");
        GameShowData chess = GameShowData.Parse(new JSONObject().put("id", 9)
                .put("download_link", "http://games.example/apps/com.example.chess"));
        AdSDKApi.SetInnerPushDatas(Arrays.asList(chess));
        // With only an installed game in the list, nothing is left to promote and GetPushData
        // returns null.
        assertNull(AdSDKApi.GetPushData(false, 1));
    }

    @Test
    public void theInHousePromoPageOpensTheStoreAndCountsAsShown() throws Exception {
        AdTests.start();
        AdTests.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MobiGame.IsAdReady();
            }
        });

        // position 4 forces the in-house channel
        AdSDKApi.ShowWithCallbackName(4, "Promo");
        AdTests.run(1);
        assertTrue(MobiAdGamePage.Instance.isShowing());
        ((View) UiSupport.get(MobiAdGamePage.Instance, "ivBackground")).performClick();
        AdTests.run(1);
        assertEquals("market://details?id=com.example.farm", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("OnSuccess(0)"), AdTests.messages("Promo"));
    }

    @Test
    public void aVideoWhoseEndCardImageCannotBeFetchedIsTriedThreeTimes() throws Exception {
        // setData returns the previous gmgAds value, which the finally block restores even if the
        // wait fails.
        Object ads = server.setData("gmgAds", new JSONArray().put(new JSONObject().put("ad_type", 1)
                .put("image", server.baseUrl() + "/files/missing.png")
                .put("video_link", server.baseUrl() + "/files/gmg_video.mp4").put("issue_link", "com.example.puzzle")));
        try {
            AdTests.start();
            AdTests.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Each attempt to fetch the end-card image logs "LoadNextVideo start Image"
                    // under the Unity tag.
                    return imageTries() >= 3;
                }
            });
            // Three more seconds show that no fourth attempt follows.
            AdTests.run(3);
        } finally {
            server.setData("gmgAds", ads);
        }
        assertEquals(3, imageTries());
        assertFalse(MobiGame.IsVideoReady());
    }

    /**
     * Counts end-card image fetches, one per matching Unity-tagged log line.
     */
    private static int imageTries() {
        int tries = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            tries += item.msg.startsWith("LoadNextVideo start Image") ? 1 : 0;
        }
        return tries;
    }

    /** The in-house video's page, opened from position -3, with its window's surface made. */
    private ActivityController<MobiVideoActivity> openPromoVideo() throws Exception {
        AdTests.start();
        AdTests.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MobiGame.IsVideoReady();
            }
        });

        // position -3 forces the in-house channel's video
        AdSDKApi.ShowWithCallbackName(-3, "PromoVideo");
        AdTests.run(1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MobiVideoActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume with the intent the SDK sent.
        ActivityController<MobiVideoActivity> video = Robolectric.buildActivity(MobiVideoActivity.class, intent).setup();
        // the window's surface comes (Robolectric's SurfaceView never makes one) and playback starts
        SurfaceView surface = (SurfaceView) UiSupport.get(video.get(), "mAdView");
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        AdTests.run(1);
        return video;
    }

    /** Closes the end card through its button, which finishes the page. */
    private void closeEndCard(ActivityController<MobiVideoActivity> video) throws Exception {
        // The end card must be visible and no answer sent before the close is tapped.
        assertEquals(View.VISIBLE, ((View) UiSupport.get(video.get(), "rlAdDesc")).getVisibility());
        assertTrue(AdTests.messages("PromoVideo").isEmpty());
        ((View) UiSupport.get(video.get(), "imgClose")).performClick();
        assertTrue(video.get().isFinishing());
        // The rest of the lifecycle is run by hand; callers check the answer after it.
        video.pause().stop().destroy();
        AdTests.run(1);
    }

    @Test
    public void theInHousePromoVideoPlaysToItsEndCardAndItsCloseAnswersOnSuccess() throws Exception {
        ActivityController<MobiVideoActivity> video = openPromoVideo();
        // The end card stays hidden during playback, and MEDIA_MILLIS, converted to the seconds
        // run takes, plays the video to its end.
        assertEquals(View.GONE, ((View) UiSupport.get(video.get(), "rlAdDesc")).getVisibility());
        AdTests.run(UiSupport.MEDIA_MILLIS / 1000.0);
        closeEndCard(video);
        assertEquals(Arrays.asList("OnSuccess(1)"), AdTests.messages("PromoVideo"));
    }

    @Test
    public void aVideoThePlayerCannotReadEndsOnItsEndCardAndAnswersOnFail() throws Exception {
        // A null media info leaves the player unable to read the video, yet the page still ends on
        // its end card, answering OnFail(1).
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);
        closeEndCard(openPromoVideo());
        assertEquals(Arrays.asList("OnFail(1)"), AdTests.messages("PromoVideo"));
    }

    @Test
    public void aVideoThatFailsMidwayWithItsEndCardImageGoneClosesAndAnswers() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(UiSupport.MEDIA_MILLIS, 0);
            // The playback fails 2 s in, before the video's end.
            info.scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return info;
        });
        ActivityController<MobiVideoActivity> video = openPromoVideo();
        // The end-card image, whose path the intent carries, is deleted, so after the error the
        // page finishes by itself instead of showing the card.
        new File(video.get().getIntent().getStringExtra(MobiVideoActivity.PARAM_IMAGE_PATH)).delete();
        AdTests.run(2);
        assertTrue(video.get().isFinishing());
        video.pause().stop().destroy();
        AdTests.run(1);
        // Exactly one answer is sent, whatever its kind.
        assertEquals(1, AdTests.messages("PromoVideo").size());
    }

    @Test
    public void theVideoGoesOnWhenThePlayerComesBackAndItsPausedPlayerIsFreed() throws Exception {
        ActivityController<MobiVideoActivity> video = openPromoVideo();
        // The player in use before the pause, kept to check that it is released.
        MediaPlayer paused = (MediaPlayer) UiSupport.get(video.get(), "mPlayer");
        video.pause().stop();
        AdTests.run(1);
        video.restart().start().resume();
        AdTests.run(1);
        // After the return, the old player has reached END, and the new one plays on to the end
        // card.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
        AdTests.run(UiSupport.MEDIA_MILLIS / 1000.0);
        closeEndCard(video);
        assertEquals(Arrays.asList("OnSuccess(1)"), AdTests.messages("PromoVideo"));
    }

    @Test
    public void theAppWallListsThePromotedGamesWithTheirRewards() throws Exception {
        AdTests.start();
        promosLoaded();
        assertTrue(AdSDKApi.canAppWallShow());
        // Installing farm marks it ACHIEVED on the wall, while Racing still shows INSTALL.
        install("com.example.farm");

        AdSDKApi.setRewardTipTemplate("+%d coins", 100);
        AdSDKApi.showAppWall();
        AdTests.run(1);
        String wall = AdTests.dialogs().get(0);
        assertTrue(wall, wall.contains("INSTALL\nRacing\nRace through the city.\n"));
        assertTrue(wall, wall.contains("ACHIEVED\nFarm\nGrow your own farm."));
        // Opening the wall logs gp_wall at site -1 with display, and analytics records a GMGWall
        // click event.
        assertTrue(notAdLogs().contains("gp_wall -1 display"));
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").toString().contains("&ec=GMGWall, &ea=click"));
    }

    /**
     * Waits until all three promoted games have loaded.
     */
    private void promosLoaded() throws Exception {
        AdTests.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AdSDKApi.getAllPushDatas().size() == 3;
            }
        });
    }

    /** The logs of other events than ads, each as "type site result". */
    private static List<String> notAdLogs() throws Exception {
        List<String> list = new ArrayList<String>();
        for (String log : AdTests.logs()) {
            // Each log reads channel, type, site, result. The limit of 4 keeps the result whole,
            // even empty, and only PushType.Other lines are kept, without the type.
            String[] parts = log.split(" ", 4);
            if (parts[1].equals("" + PushType.Other.value)) {
                list.add(parts[0] + " " + parts[2] + " " + parts[3]);
            }
        }
        return list;
    }

    private void install(String packageName) {
        // A package installed by name only, which is enough for the tests to mark a game as
        // installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
