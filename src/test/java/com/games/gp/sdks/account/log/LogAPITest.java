/*
 * Sends game logs through LogAPI to a local GameServer and checks the forms that arrive at
 * bigbear/addRechargeLog. Death (logid 1) and charge (logid 3) logs arrive at once. Consume (logid
 * 2) and page (logid 8) logs are held until Home is pressed or five minutes pass on the looper's
 * clock. Constants.arrLogInit holds the switches that decide which logs go. received returns only
 * the forms that are new since its last call, and setUp drains leftovers so each test starts from
 * zero.
 */
package com.games.gp.sdks.account.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.games.gp.sdks.account.Constants;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Game;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.GameServer;

// LogCache's five minutes are read from System.currentTimeMillis(): instrumented, it follows the
// looper's clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.games.gp.sdks.account.log")
public class LogAPITest {

    private GameServer server;
    /**
     * The number of forms on the log path that received has already returned. The next call starts
     * its slice here.
     */
    private int seen;

    @Before
    public void setUp() {
        server = Game.start();
        // Sends what earlier tests left queued and starts a new five-minute window.
        LogCache.flush();
        // Draining here moves seen past every form flushed from earlier tests.
        received(700);
    }

    /** The forms bigbear/addRechargeLog received since the last call, after waiting ms for them. */
    private List<Map<String, String>> received(long ms) {
        // Steps Game once for every 20 ms asked for. For example, 1000 gives 50 steps.
        for (long waited = 0; waited < ms; waited += 20) {
            Game.step();
        }
        List<Map<String, String>> all = server.logs("bigbear/addRechargeLog");
        List<Map<String, String>> fresh = new ArrayList<Map<String, String>>(all.subList(seen, all.size()));
        seen = all.size();
        return fresh;
    }

    private static void homePressed() {
        // Home reaches the SDK as the broadcast that closes system dialogs, with reason homekey.
        // idle delivers it.
        Game.activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deathAndChargeLogsReachTheServerAtOnce() throws Exception {
        LogAPI.initLogT(1);
        LogAPI.setDeathScore(1200);
        LogAPI.setDeathRoadName(3);
        LogAPI.setDeathHeroId("knight");
        LogAPI.setDeathParam2("boss");
        LogAPI.sendLog(1);
        List<Map<String, String>> forms = received(1000);
        LogAPI.initLogT(3);
        LogAPI.setChargeMoney(4.99f);
        LogAPI.setChargeId(2);
        LogAPI.sendLogT(3, "onLogSent");
        forms.addAll(received(1000));

        assertEquals(2, forms.size());
        assertEquals(GPSDK.getToken(), forms.get(0).get("token"));
        JSONObject death = new JSONObject(forms.get(0).get("score"));
        assertEquals(1, death.getInt("logid"));
        // The score field is JSON with logid, version "2" and a data array of records. param is
        // absent because only param2 was set.
        assertEquals("2", death.getString("version"));
        JSONObject record = death.getJSONArray("data").getJSONObject(0);
        assertEquals(1200, record.getInt("score"));
        assertEquals(3, record.getInt("deadRoadName"));
        assertEquals("knight", record.getString("HeroID"));
        assertEquals("boss", record.getString("param2"));
        assertTrue(!record.has("param"));
        JSONObject charge = new JSONObject(forms.get(1).get("score"));
        assertEquals(3, charge.getInt("logid"));
        // 4.99f read back as a double is not exactly 4.99, hence the 0.001 tolerance.
        assertEquals(4.99, charge.getJSONArray("data").getJSONObject(0).getDouble("money"), 0.001);
        assertEquals(2, charge.getJSONArray("data").getJSONObject(0).getInt("chargeId"));
    }

    @Test
    public void deathLogsSentInQuickSuccessionReachTheServerOnceEach() throws Exception {
        LogAPI.initLogT(1);
        LogAPI.setDeathScore(100);
        LogAPI.sendLog(1);
        LogAPI.setDeathScore(200);
        LogAPI.sendLog(1);
        List<Integer> scores = new ArrayList<Integer>();
        for (Map<String, String> form : received(1000)) {
            JSONArray records = new JSONObject(form.get("score")).getJSONArray("data");
            for (int i = 0; i < records.length(); i++) {
                scores.add(records.getJSONObject(i).getInt("score"));
            }
        }
        // The scores are sorted because the two sends may arrive in either order or in one form.
        // Each score must appear exactly once.
        Collections.sort(scores);
        assertEquals(Arrays.asList(100, 200), scores);
    }

    @Test
    public void consumeAndPageLogsWaitForHomeOrFiveMinutes() throws Exception {
        LogAPI.initLogT(2);
        LogAPI.setConsumeItemId(7);
        LogAPI.sendLog(2);
        LogAPI.sendLog(2);
        // The two consume logs are held, so nothing arrives in 500 ms. Home then sends both in a
        // single form.
        assertEquals(0, received(500).size());
        homePressed();
        List<Map<String, String>> forms = received(1000);
        assertEquals(1, forms.size());
        JSONArray consumed = new JSONObject(forms.get(0).get("score")).getJSONArray("data");
        assertEquals(2, consumed.length());
        assertEquals(7, consumed.getJSONObject(1).getInt("itemId"));

        LogAPI.initLogT(8);
        LogAPI.setPageFrom("shop");
        LogAPI.setPageTo("map");
        LogAPI.sendLog(8);
        // After four minutes, the second page log is still held. Two more minutes pass the
        // five-minute window, so the third send flushes all three in one form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        LogAPI.sendLog(8);
        assertEquals(0, received(500).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        LogAPI.sendLog(8);
        forms = received(1000);
        assertEquals(1, forms.size());
        JSONObject pages = new JSONObject(forms.get(0).get("score"));
        assertEquals(8, pages.getInt("logid"));
        assertEquals(3, pages.getJSONArray("data").length());
        assertEquals("map", pages.getJSONArray("data").getJSONObject(0).getString("to"));
    }

    @Test
    public void theServersSwitchesDecideWhichLogsGo() throws Exception {
        // The second and eighth switches are 0, and neither log 2 nor log 8 arrives, even after
        // Home.
        Constants.arrLogInit = new int[] {1, 0, 1, 1, 1, 1, 1, 0};
        LogAPI.initLogT(2);
        LogAPI.sendLog(2);
        LogAPI.sendPageLogT(8, "{\"logid\":8,\"to\":\"map\"}", "onLogSent");
        homePressed();
        assertEquals(0, received(1000).size());

        Constants.arrLogInit = new int[] {1, 1, 1, 1, 1, 1, 1, 1};
        // With every switch on, sendPageLogT sends at once, and its JSON becomes the score
        // unchanged. Home then brings one more form.
        LogAPI.sendPageLogT(8, "{\"logid\":8,\"to\":\"shop\"}", "onLogSent");
        List<Map<String, String>> forms = received(1000);
        assertEquals(1, forms.size());
        assertEquals("{\"logid\":8,\"to\":\"shop\"}", forms.get(0).get("score"));
        homePressed();
        assertEquals(1, received(1000).size());
    }

    @Test
    public void getLogInitGivesTheStartUpSwitchesOrAsksTheServer() throws Exception {
        assertEquals("{\"status\":1,\"data\":[1,1,1,1,1,1,1,1]}", GPSDK.getLogInit());
        // Emptying logInitJson makes getLogInit ask the server. The answer still has status 1 and
        // eight switches.
        Constants.logInitJson = "";
        JSONObject asked = new JSONObject(GPSDK.getLogInit());
        assertEquals(1, asked.getInt("status"));
        assertEquals(8, asked.getJSONArray("data").length());
    }
}
