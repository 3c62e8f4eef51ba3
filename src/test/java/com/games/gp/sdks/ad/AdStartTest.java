/*
 * Tests how the ad part starts under Robolectric against the test game server. Each test gets the
 * server from AdTests.reset, sets the ad config it should return, then starts the SDK and advances
 * time by running the main looper in steps with AdTests.run and AdTests.loaded. It then checks the
 * results: the dialogs on screen, the ad logs the server received, the config cached in shared
 * preferences, and the messages sent to Unity. Two tests call unreachable first, which changes the
 * gp.server system property so that loading has to fail.
 */
package com.games.gp.sdks.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestServer;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.util.DataCenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.GameServer;

/** The ad part's start: the server's config (or its cached copy), the channel chains, the app-start ad. */
@RunWith(RobolectricTestRunner.class)
public class AdStartTest {

    /**
     * The server that reset returns; tests set its ad config before the SDK starts so the first
     * load picks it up.
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // The SDK keeps its state in static fields and singletons, so without this reset each test
        // would inherit the previous one's config, flags and channel managers.
        server = AdTests.reset();
    }

    @After
    public void tearDown() {
        // back to the server stand-in after the tests that cut it off
        TestServer.get();
    }

    @Test
    public void initApiLoadsTheConfigStartsTheChainsAndShowsThePositionZeroInterstitial() throws Exception {
        // A single coverParam entry whose ext_site "0,1" names both position 0, shown at start,
        // and position 1, whose readiness is checked at the end.
        server.adConfig(new JSONObject().put("coverParam", new JSONArray()
                .put(new JSONObject().put("ext_site", "0,1").put("ext_type", 0).put("ext_prop", 1000))));
        SDKMainActivity game = AdTests.game();
        GPSDK.initAPI(game, true, null, "GameReceiver");
        // Returns only once the config is applied and no load is in progress, then gives the
        // chains three seconds to initialise.
        AdTests.loaded();

        // beside the home-screen shortcut question that initAPI asks
        assertTrue(AdTests.dialogs().contains("AdMob interstitial\nunit ca-app-pub-0000000000000000/1000000001\nClose"));
        // The raw server reply is kept in preferences; the offline test below depends on that copy
        // outliving reset.
        assertTrue(DataCenter.GetStringFromSp("ad_config_cache_pre", "").contains("\"coverParam\""));
        List<String> started = new ArrayList<String>();
        for (String log : AdTests.logs()) {
            // Each log reads "type ad_type site result". A limit of 4 keeps the result whole, so
            // "admob <ad_type> <site> BeginInitInitVideo" becomes "admob BeginInitInitVideo".
            String[] parts = log.split(" ", 4);
            if (parts[3].startsWith("BeginInit")) {
                started.add(parts[0] + " " + parts[3]);
            }
        }
        // each chain starts with its lowest ranked channel and goes on to the next
        assertTrue(started.toString(), started.containsAll(Arrays.asList("admob BeginInitInitAD",
                "admob BeginInitInitVideo", "admob BeginInitInitBanner", "applovin BeginInitInitAD", "gmg BeginInitInitAD")));
        assertTrue(AdSDKApi.isAdReady(1, PushType.AD.value));
    }

    @Test
    public void backFromHomeShowsThePositionZeroInterstitial() throws Exception {
        // Only position 0 this time, so the home-key return is the one place the interstitial can
        // come from.
        server.adConfig(new JSONObject().put("coverParam", new JSONArray()
                .put(new JSONObject().put("ext_site", "0").put("ext_type", 0).put("ext_prop", 1000))));
        // The activity is built through a controller so the test can later drive its lifecycle as
        // a return from the home screen.
        ActivityController<SDKMainActivity> controller = Robolectric.buildActivity(SDKMainActivity.class).setup();
        AdSDKApi.initAd(controller.get());
        AdTests.loaded();
        AdTests.click("Close");
        // The close is given six seconds to settle, so that an empty dialog list proves the first
        // ad has gone before the home key is pressed.
        AdTests.run(6);
        assertTrue(AdTests.dialogs().isEmpty());

        // This is the broadcast Android sends when Home is pressed; the lifecycle calls after it
        // reproduce the user coming back.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AdTests.run(1);
        controller.pause().stop().restart().start().resume();
        AdTests.run(1);
        assertEquals(1, AdTests.dialogs().size());
        // the next channel in turn: admob has played once
        assertTrue(AdTests.dialogs().get(0).startsWith("AppLovin interstitial"));

        // the game may ask for the same position: it is an ad position
        AdTests.click("Close");
        AdTests.run(6);
        // The game asks for position 0 with its own callback object. After the close, Unity should
        // get exactly one OnSuccess on that object.
        AdSDKApi.ShowWithCallbackName(0, "Start");
        AdTests.run(1);
        AdTests.click("Close");
        AdTests.run(1);
        assertEquals(Arrays.asList("OnSuccess(0)"), AdTests.messages("Start"));
    }

    @Test
    public void theCachedConfigServesWhenTheServerCannotBeReached() throws Exception {
        // The first start can reach the server, which leaves a cached config. The reset then wipes
        // the in-memory state but not preferences, so the second start can only use that cache.
        AdTests.start();
        AdTests.reset();
        unreachable();

        AdTests.start();
        AdSDKApi.ShowWithCallbackName(1, "Offline");
        AdTests.run(1);
        assertTrue(AdTests.dialogs().get(0).startsWith("AdMob interstitial"));
    }

    @Test
    public void aLoadThatGotNothingIsRetriedOnTheNextRequest() throws Exception {
        // With nothing listening, the first config load fails and no interstitial type is known.
        unreachable();
        AdSDKApi.initAd(AdTests.game());
        AdTests.run(3);
        assertFalse(AdSDKApi.hasAdType(PushType.AD.value));

        TestServer.get();
        // Once the server answers again, a request at position -1 gets OnNoData(1) straight away
        // but also starts a new load, which loaded waits for.
        AdSDKApi.ShowWithCallbackName(-1, "Retry");
        AdTests.run(1);
        assertEquals(Arrays.asList("OnNoData(1)"), AdTests.messages("Retry"));
        AdTests.loaded();
        assertTrue(AdSDKApi.hasAdType(PushType.AD.value));
    }

    /** Points the SDK at a loopback port nothing listens on. */
    private static void unreachable() throws Exception {
        // Port 0 makes the OS pick a free port. Closing the socket leaves nothing listening there,
        // so connections are refused at once rather than waiting.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty("gp.server", "http://127.0.0.1:" + socket.getLocalPort());
    }
}
