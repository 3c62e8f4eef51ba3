/*
 * Robolectric tests of MainActivity. The activity puts a UnityPlayer first in its content and
 * passes lifecycle, input and memory calls to it, and the player records each call by name in
 * calls. A timer task shows banner and interstitial ads in turn until the screen closes. exitGame
 * ends in a dialog whose positive button finishes the activity. Logged messages are read by tag
 * through MyApplicationTest.logs.
 */
package com.bralaza.jie.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.games.gp.sdks.UiSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void gameScreenHostsUnityAndForwardsItsEvents() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        UnityPlayer player = activity.mUnityPlayer;
        assertSame(player, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

        activity.onConfigurationChanged(new Configuration());
        activity.onWindowFocusChanged(true);
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        long now = SystemClock.uptimeMillis();
        // One touch and one mouse hover give the two MotionEvent entries expected below.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        MotionEvent hover = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0);
        hover.setSource(InputDevice.SOURCE_MOUSE);
        activity.onGenericMotionEvent(hover);
        // These three memory callbacks give only two lowMemory entries, so one of the two trim
        // levels is not passed to the player.
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        controller.pause().stop().destroy();

        // The list is compared whole, so any extra forwarded call or any change in order fails the
        // test.
        assertEquals(Arrays.asList("resume", "configurationChanged", "windowFocusChanged true",
                "injectEvent KeyEvent", "injectEvent KeyEvent", "injectEvent MotionEvent", "injectEvent MotionEvent",
                "lowMemory", "lowMemory", "pause", "quit"), player.calls);
        assertTrue(MyApplicationTest.logs("MobclickAgent").containsAll(Arrays.asList(
                "onResume MainActivity", "onPageStart bralaza", "onPause MainActivity", "onPageEnd bralaza")));
    }

    @Test
    public void platformStartLeadsToTheGameAds() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The init call is expected only after the main looper has run the work the activity
        // posted to it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyApplicationTest.logs("DKPlatform").contains("bdgameInit com.bralaza.jie.bd.MainActivity"));
    }

    @Test
    public void timedAdsComeAsBannerInterstitialBannerUntilTheScreenCloses() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        UnityPlayer player = activity.mUnityPlayer;

        // The timer task is run directly instead of through the Timer. The idle then runs whatever
        // the task posted to the main thread. The ticks go banner, interstitial, banner.
        activity.timerTask.run();
        shadowOf(Looper.getMainLooper()).idle();
        // The first tick adds one FrameLayout to the player, and the banner TextView sits inside
        // it.
        assertEquals(1, player.getChildCount());
        TextView banner = (TextView) ((FrameLayout) player.getChildAt(0)).getChildAt(0);
        assertTrue(banner.getText().toString().contains("2052631"));

        activity.timerTask.run();
        shadowOf(Looper.getMainLooper()).idle();
        // The interstitial is a dialog, and the player still holds only the earlier banner's
        // container.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, player.getChildCount());

        // the next banner takes the place of the first one
        activity.timerTask.run();
        shadowOf(Looper.getMainLooper()).idle();
        // The third tick reuses the same container and replaces its single child with a new
        // TextView instead of adding a second one.
        assertEquals(1, player.getChildCount());
        FrameLayout container = (FrameLayout) player.getChildAt(0);
        assertEquals(1, container.getChildCount());
        assertNotSame(banner, container.getChildAt(0));

        // a tick that comes as the screen closes shows nothing, and the timer ends with the screen
        banner = (TextView) container.getChildAt(0);
        // This tick runs after stop but before destroy. After the idle the old banner is still in
        // place, so a tick at this point changes nothing.
        controller.pause().stop();
        activity.timerTask.run();
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(banner, container.getChildAt(0));
        // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, so
        // reaching fail() means destroy left the activity's timer running.
        try {
            ((Timer) UiSupport.get(activity, "timer")).schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the ad timer still runs");
        } catch (IllegalStateException e) {
            // cancelled at destroy
        }
    }

    @Test
    public void exitGameFromAnotherThreadAsksThePlatformThenFinishes() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // exitGame is called straight from the test thread, so the loop polls up to 100 times, 10
        // ms apart (about one second), idling the looper until an AlertDialog is the latest
        // dialog.
        activity.exitGame();
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Showing the dialog alone must not finish the activity; only its positive button does.
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
