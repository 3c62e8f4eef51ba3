/*
 * Robolectric tests of the splash page, where only idle() moves the main looper's clock. They
 * check that the splash shows after 500 ms, and that its close, a failed splash or a failed ad SDK
 * start each end the page. They also check that a close while the page is stopped waits for
 * resume, and how Back and destroy behave.
 */
package com.bralaza.jie.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duoku.alone.ssp.DuoKuAdSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartaADActivityTest {

    /**
     * idleFor moves the looper clock by the given time and runs every task that falls due within
     * it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The ad container is the first child of the LinearLayout that the activity sets as its
     * content.
     */
    private static ViewGroup container(StartaADActivity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        return (ViewGroup) ((LinearLayout) root.getChildAt(0)).getChildAt(0);
    }

    /**
     * Each call takes one started intent off the queue, or returns null when none is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void splashShowsAfterHalfASecondAndItsCloseOpensTheGame() {
        StartaADActivity activity = Robolectric.buildActivity(StartaADActivity.class).setup().get();
        // At 100 ms the container is still empty. By 500 ms it holds the splash, whose text
        // contains 2052633, and nothing has started yet.
        idle(100);
        assertEquals(0, container(activity).getChildCount());
        idle(400);
        TextView splash = (TextView) container(activity).getChildAt(0);
        assertTrue(splash.getText().toString().contains("2052633"));
        assertNull(nextStarted());

        // Once the splash time has passed, the page starts MainActivity and finishes.
        idle(DuoKuAdSDK.SPLASH_MILLIS);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSplashGoesStraightToTheGame() {
        StartaADActivity activity = Robolectric.buildActivity(StartaADActivity.class).setup().get();
        idle(100);
        // Turning the SDK offline after creation but before the 500 ms mark makes the splash fail,
        // and the page goes straight on to the game.
        DuoKuAdSDK.getInstance().setOnline(false, activity);
        idle(400);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adSdkThatFailsToStartClosesThePage() {
        // When the SDK is offline before the activity exists, its start fails and the page
        // finishes without starting anything.
        DuoKuAdSDK.getInstance().setOnline(false, RuntimeEnvironment.getApplication());
        StartaADActivity activity = Robolectric.buildActivity(StartaADActivity.class).setup().get();
        idle(1000);
        assertTrue(activity.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void closeInTheBackgroundWaitsForResume() {
        ActivityController<StartaADActivity> controller = Robolectric.buildActivity(StartaADActivity.class).setup();
        idle(500);
        // While the page is stopped, the splash's close neither starts the game nor finishes the
        // page; resuming does the start.
        controller.pause().stop();
        idle(DuoKuAdSDK.SPLASH_MILLIS);
        assertNull(nextStarted());
        assertFalse(controller.get().isFinishing());

        controller.restart().resume();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backIsSwallowedAndDestroyReleasesTheSplash() {
        ActivityController<StartaADActivity> controller = Robolectric.buildActivity(StartaADActivity.class).setup();
        StartaADActivity activity = controller.get();
        // Back returns true, which marks the key as handled, and the page stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        idle(500);
        ViewGroup container = container(activity);
        assertEquals(1, container.getChildCount());
        // Destroy removes the splash from the container, and no start follows once its time has
        // passed.
        controller.pause().stop().destroy();
        assertEquals(0, container.getChildCount());
        idle(DuoKuAdSDK.SPLASH_MILLIS);
        assertNull(nextStarted());
    }
}
