/*
 * Checks that an install-referrer broadcast sent before any game screen exists sets the channel
 * name, and that later SDK events carry it. Each test first resets the SDK's static state and
 * points it at the shared test server. The test then sends the broadcast, starts the game and
 * triggers a score upload. It looks for the referrer's values both in the analytics log lines and
 * in the form fields the server logged for apporder/addIosLog.
 */
package com.games.gp.sdks;

import static com.games.gp.sdks.PlatformKit.idle;
import static com.games.gp.sdks.PlatformKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.GameServer;

import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlayCampaignReceiverTest {

    private GameServer server;

    @Before
    public void setUp() {
        PlatformKit.reset();
        server = TestServer.get();
    }

    @Test
    public void theInstallReferrerNamesTheChannelOfLaterHitsAndRequests() throws Exception {
        // The store's broadcast comes before any screen of the game has started.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=google&utm_medium=cpc&utm_campaign=spring"));
        // Runs the main looper so the broadcast reaches its receiver before the channel name is
        // read.
        idle();
        assertEquals("google", Global.getChannelName());

        PlatformKit.startGame();
        GPSDK.uploadScoreToFBWithCallback("FB", 0);
        idle();
        boolean hit = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            // One matching line is enough; the |= keeps the flag true once any line has matched.
            hit |= item.msg.contains("&ec=google, &ea=fb_upload_score");
        }
        assertTrue(hit);
        // The request may not have reached the server yet, so waitFor runs the looper and polls
        // the logged forms for at most 10 s.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Map<String, String> form : server.logs("apporder/addIosLog")) {
                    if ("fb_upload_score".equals(form.get("type")) && "google".equals(form.get("utm_source"))
                            && "cpc".equals(form.get("utm_medium")) && "spring".equals(form.get("utm_campaign"))) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }
}
