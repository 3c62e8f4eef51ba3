/*
 * Robolectric tests check what the ad code writes to the server log, as channel, type, site and
 * result, and to analytics, as category, action and label. The first test shows an admob
 * interstitial, skips a Unity video at -4 and opens a pop banner, then checks that both records
 * contain every expected entry. The second turns on the gmg_debug meta-data flag and shows that no
 * server log is written while callbacks still arrive.
 */
package com.games.gp.sdks.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.games.gp.sdks.ad.models.PushType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.GameServer;

/** What the ad part tells the server's log (apporder/addIosLog) and analytics. */
@RunWith(RobolectricTestRunner.class)
public class AdLogTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = AdTests.reset();
    }

    @Test
    public void requestsResultsAndSkipsReachTheServerAndAnalytics() throws Exception {
        // Site 1 gets an interstitial (type 0) and site -4 a video (type 1) pinned to unity.
        server.adConfig(new JSONObject().put("coverParam", new JSONArray()
                .put(new JSONObject().put("ext_site", "1").put("ext_type", 0).put("ext_prop", 1000))
                .put(new JSONObject().put("ext_site", "-4").put("ext_type", 1).put("ext_prop", 1000).put("ext_plat", "unity"))));
        AdTests.start();

        AdSDKApi.ShowWithCallbackName(1, "Shown");
        AdTests.run(1);
        AdTests.click("Close");
        // Unity Ads loads its placement when first asked about it
        AdSDKApi.isAdReadyByChannel("unity", PushType.Video.value, -4);
        AdTests.run(1);
        AdSDKApi.ShowWithCallbackName(-4, "Skipped");
        AdTests.run(1);
        assertTrue(AdTests.dialogs().get(0).startsWith("Unity Ads video"));
        // Closing the Unity video before its end counts as a skip, which gives unity_Video_skip
        // and OnFail(1).
        AdTests.click("Close");
        AdSDKApi.ShowBannerWithConfig(1, 300, 250, 0, 0, "Pop");
        AdTests.run(1);

        assertEquals(Arrays.asList("OnSuccess(0)"), AdTests.messages("Shown"));
        assertEquals(Arrays.asList("OnFail(1)"), AdTests.messages("Skipped"));
        List<String> logs = AdTests.logs();
        // Server log lines read channel, type value, site, result: admob 0 1 Ad is the request at
        // site 1, and admob 0 1 1 follows the close.
        assertTrue(logs.toString(), logs.containsAll(Arrays.asList("admob 0 0 BeginInitInitAD",
                "admob 0 1 Ad", "admob 0 1 1", "unity 1 -4 Video", "unity 1 -4 unity_Video_skip")));
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            // The regex keeps only the ec, ea and el values of each hit; for example, ec=admob,
            // ea=AD, el=Req becomes "admob AD Req".
            events.add(item.msg.replaceAll(".*&ec=(.*), &ea=(.*), &el=(.*)}", "$1 $2 $3"));
        }
        assertTrue(events.toString(), events.containsAll(Arrays.asList("admob AD Init", "admob AD Req",
                "admob AD Suc", "unity Video Req", "unity Video Skip", "admob PopBanner Init", "admob PopBanner Req")));
    }

    @Test
    public void theGmgDebugMetaDataTurnsTheServerLogOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The flag goes into the package manager's stored meta-data before the game is made, so
        // checkIsDebugMode reads gmg_debug as true.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putBoolean("gmg_debug", true);
        AdTests.game();
        AdSDKApi.checkIsDebugMode();
        assertTrue(AdSDKApi.isDebugMode);

        AdTests.start();
        AdSDKApi.ShowWithCallbackName(1, "Debug");
        AdTests.run(1);
        AdTests.click("Close");
        AdTests.run(1);
        assertEquals(Arrays.asList("OnSuccess(0)"), AdTests.messages("Debug"));
        // In debug mode no server log is written, yet the interstitial still closes with
        // OnSuccess(0).
        assertTrue(AdTests.logs().isEmpty());
    }
}
