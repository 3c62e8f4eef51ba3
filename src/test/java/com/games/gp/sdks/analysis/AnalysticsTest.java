/*
 * Checks that Unity's analytics calls through Analystics and FirebaseAnalystics end up as Google
 * Analytics and Firebase Analytics entries in Robolectric's log, which the test reads by tag.
 */
package com.games.gp.sdks.analysis;

import static com.games.gp.sdks.PlatformKit.idle;
import static org.junit.Assert.assertTrue;

import com.games.gp.sdks.PlatformKit;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Unity's analytics calls reach Google Analytics and Firebase Analytics (their stand-ins). */
@RunWith(RobolectricTestRunner.class)
public class AnalysticsTest {

    @Before
    public void setUp() {
        // Clears the platform state left by other tests before the game is started again.
        PlatformKit.reset();
        TestServer.get();
    }

    /**
     * Matches on a substring of any message under the tag, so extra log lines and their order do
     * not matter.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void hitsReachGoogleAndFirebaseAnalytics() {
        SDKMainActivity game = PlatformKit.startGame().get();
        Analystics.Init(game);
        Analystics.StartActivity(game);
        Analystics.Send("Shop", "Buy", "gems");
        // The utm_source, utm_medium and utm_campaign values should come out as &cs, &cm and &cn
        // on a screenview hit.
        Analystics.SendCampaignLog("https://play.example/?utm_source=fb&utm_medium=cpc&utm_campaign=launch");
        Analystics.StopActivity(game);
        FirebaseAnalystics.Init(game);
        FirebaseAnalystics.Send("Shop", "Buy", "gems");
        FirebaseAnalystics.SendCampaignLog("utm_source=fb");
        // Runs the work the calls posted, so the log entries exist before they are checked.
        idle();

        assertTrue(logged("GoogleAnalytics", "activity start " + SDKMainActivity.class.getName()));
        assertTrue(logged("GoogleAnalytics", "hit {&t=event, &ec=Shop, &ea=Buy, &el=gems}"));
        assertTrue(logged("GoogleAnalytics", "hit {&t=screenview, &cs=fb, &cm=cpc, &cn=launch}"));
        assertTrue(logged("GoogleAnalytics", "activity stop " + SDKMainActivity.class.getName()));
        assertTrue(logged("FirebaseAnalytics", "event select_content {content_type=gems, item_id=Shop, item_name=Buy}"));
        // Firebase gets the campaign string unparsed, as the item_id of a select_content event.
        assertTrue(logged("FirebaseAnalytics", "event select_content {item_id=utm_source=fb}"));
    }
}
