/*
 * Drives the SDK's game activity under Robolectric: the permissions and exit items it asks for on
 * start, the ad shown after a short Home press, the activity results it passes to the Twitter
 * listener and to Payment, and the crash handler it installs. Before each test, setUp clears the
 * SDK's static state, points it at the shared test server and drops any Twitter session. Results
 * are read from the shadow log by tag, from Robolectric's records of the activity, and from the
 * exit statuses a security manager collects.
 */
package com.games.gp.sdks;

import static com.games.gp.sdks.PlatformKit.idle;
import static com.games.gp.sdks.PlatformKit.sentTo;
import static com.games.gp.sdks.PlatformKit.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.exit.ExitPushManager;
import com.games.gp.sdks.pay.Payment;
import com.twitter.sdk.android.core.TwitterCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The game screen: what it starts, the Home key, the activity results it hands on, crash reports. */
@RunWith(RobolectricTestRunner.class)
public class SDKMainActivityTest {

    /** What AdSDKApi.Show(0, null) logs while the server gives position 0 no ad. */
    private static final String HOME_AD = "位置0的广告不能显示(服务器控制)";

    @Before
    public void setUp() {
        // Clears what earlier tests left in the SDK before this test builds any screen.
        PlatformKit.reset();
        TestServer.get();
        // No Twitter session carries over from an earlier test in this JVM.
        TwitterCore.getInstance().getSessionManager().setActiveSession(null);
    }

    /**
     * Collects the message of every log line recorded under the tag, in the order they were
     * logged.
     */
    private static List<String> logs(String tag) {
        List<String> result = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            result.add(item.msg);
        }
        return result;
    }

    /**
     * Sends the broadcast the system sends for the Home key, with the reason telling a short press
     * (homekey) from a long one (recentapps). The looper is idled so the receiver has run before
     * the caller goes on.
     */
    private static void home(String reason) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        idle();
    }

    @Test
    public void gameScreenAsksPermissionsFetchesExitItemsAndShowsAnAdBackFromHome() throws Exception {
        ActivityController<SDKMainActivity> controller = PlatformKit.startGame();
        SDKMainActivity game = controller.get();
        // Reads the last permission request Robolectric recorded for the activity: request code
        // 100 with exactly these two permissions.
        assertEquals(100, shadowOf(game).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{PermissionUtils.PERMISSION_READ_PHONE_STATE,
                PermissionUtils.PERMISSION_WRITE_EXTERNAL_STORAGE}, shadowOf(game).getLastRequestedPermission().requestedPermissions);
        // The exit items come from the server later, so waitFor polls until three of them are
        // held.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ExitPushManager.getInstance().getData() != null
                        && ExitPushManager.getInstance().getData().items.size() == 3;
            }
        }));

        // A long press only flushes the logs; a short one shows an ad when the game comes back.
        home("recentapps");
        // Pausing and resuming is the game being left and then shown again; the ad is looked for
        // on the way back.
        controller.pause().resume();
        // After the long press, no ad attempt is logged.
        assertFalse(logs("Unity").contains(HOME_AD));
        home("homekey");
        controller.pause().resume();
        // The refusal line proves AdSDKApi.Show(0, null) was called, even though the server gives
        // position 0 no ad.
        assertTrue(logs("Unity").contains(HOME_AD));
    }

    @Test
    public void activityResultsReachTheShareListenersAndPayment() throws Exception {
        // With the server's Twitter keys known when the game screen starts (here: a second time,
        // after the first one loaded the ad service's config), its listener joins.
        PlatformKit.startGame();
        // Loading the config gives the SDK the Twitter keys, so the second startGame below builds
        // a screen that knows them.
        PlatformKit.loadServerConfig();
        SDKMainActivity game = PlatformKit.startGame().get();
        GPSDK.shareTwitterWithCallback("Tweet", "", "Hello");
        idle();
        // The result goes straight to the activity, and the Twitter listener logs the request code
        // and the result code, where -1 is RESULT_OK.
        game.onActivityResult(9901, Activity.RESULT_OK, new Intent());
        assertTrue(logs("Twitter").contains("onActivityResult 9901 -1"));

        // Request 7901 is the store's buy screen: Payment takes it (no purchase pending here).
        Payment.InitPay(game);
        // Runs the looper so anything InitPay posted has run before the result is passed in.
        idle();
        assertFalse(Payment.HandleActivityResult(7901, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void theGameReportsAnUncaughtExceptionAndEndsTheProcess() throws Exception {
        // Built directly rather than with startGame, because startGame would remove the handler
        // again before it could be checked.
        Robolectric.buildActivity(SDKMainActivity.class).setup();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof GMGUncaughtExceptionHandler);

        // One with a message, and one without, as a plain null dereference throws.
        final List<Integer> exitStatus = new ArrayList<Integer>();
        // The handler calls System.exit. This security manager records each exit status and
        // throws, so the test JVM survives, and checkPermission allows everything else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exitStatus.add(status);
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // One crash has a message and one has none, so both forms of the report are reached.
            for (Throwable crash : new Throwable[] {new IllegalStateException("boom"), new NullPointerException()}) {
                try {
                    // Called directly on this thread, with an unstarted thread object named
                    // Worker, so the report names that thread.
                    handler.uncaughtException(new Thread("Worker"), crash);
                } catch (SecurityException e) {
                    // the process would have ended here
                }
            }
        } finally {
            // Restored in finally so that a failure cannot leave exit blocked, or the SDK's
            // handler in place, for later tests.
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        // Each of the two crashes ended the process with status 0.
        assertEquals(Arrays.asList(0, 0), exitStatus);
        // Runs the looper in case the reports were posted to it.
        idle();
        List<String> hits = new ArrayList<String>();
        for (String line : logs("GoogleAnalytics")) {
            if (line.contains("&ec=Exception")) {
                hits.add(line);
            }
        }
        // Exactly two lines carry the exception category, one per crash, in the order they were
        // thrown.
        assertEquals(hits.toString(), 2, hits.size());
        // The action is the message, and the text holds the thread name and the exception's
        // toString.
        assertTrue(hits.get(0), hits.get(0).contains("&ea=boom") && hits.get(0).contains("problem at thread:Worker")
                && hits.get(0).contains("java.lang.IllegalStateException: boom"));
        // With no message, the action becomes NoMessage.
        assertTrue(hits.get(1), hits.get(1).contains("&ea=NoMessage") && hits.get(1).contains("java.lang.NullPointerException"));
    }
}
