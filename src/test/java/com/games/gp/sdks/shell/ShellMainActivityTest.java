/*
 * Tests the launch screen against the local game server. On the first start it goes straight into
 * the game while it stores the shell data and five images. From the next start it shows the shell:
 * a carousel of other games with one dot per page, plus a second half of tiles. A timer, a tap or
 * the show limit then leads into the game. Every test here calls firstStart() first, because
 * start() shows the shell only once that stored data exists. enteredGame() reads the application's
 * queue of started activities, so each call consumes the entries it checks.
 */
package com.games.gp.sdks.shell;

import static com.games.gp.sdks.PlatformKit.idle;
import static com.games.gp.sdks.PlatformKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.games.gp.sdks.PlatformKit;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestServer;
import com.games.gp.sdks.UiSupport;
import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.ad.util.DataCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The launch screen: the game at once until the shell's data (apporder/gmgADIssue2) and images are
 * stored, then the shell of other games, shown as often as the server allows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellMainActivityTest {

    /**
     * These are the names of the files served under /files; firstStart waits until each one is
     * stored locally at its full size.
     */
    private static final String[] IMAGES = {"wide_green.png", "wide_blue.png", "icon_green.png", "icon_blue.png",
            "icon_orange.png"};

    /**
     * This is the shared server from TestServer.get(). Its base URL builds the image addresses,
     * and its logs record the shell's clicks.
     */
    private GameServer server;
    private Application app;

    @Before
    public void setUp() {
        PlatformKit.reset();
        server = TestServer.get();
        app = RuntimeEnvironment.getApplication();
    }

    private ShellMainActivity start() {
        // setup() takes the activity through create, start and resume; idle() then lets queued
        // work run, so callers see the screen's decision.
        ShellMainActivity shell = Robolectric.buildActivity(ShellMainActivity.class).setup().get();
        idle();
        return shell;
    }

    /** Whether the launch screen has entered the game: closed, with the game screen started once. */
    private boolean enteredGame(ShellMainActivity shell) {
        // The next started activity must be the game screen, and the queue must then be empty. A
        // second start, or a start of anything else, fails the check.
        Intent started = shadowOf(app).getNextStartedActivity();
        return shell.isFinishing() && started != null
                && started.getComponent().getClassName().equals(SDKMainActivity.class.getName())
                && shadowOf(app).getNextStartedActivity() == null;
    }

    /** The first start: no shell yet; it stores the shell's data and images for the next start. */
    private void firstStart() throws Exception {
        assertTrue(enteredGame(start()));
        final ImageDownloader images = new ImageDownloader(app);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Without the stored shell data there is nothing to show, so the wait goes on.
                if (DataCenter.GetStringFromSp("shell_data", "").isEmpty()) {
                    return false;
                }
                for (String name : IMAGES) {
                    String path = images.getAdPicPath(server.baseUrl() + "/files/" + name);
                    // A missing path, or a length different from the file in stubs/server/files,
                    // means the image is not fully stored yet.
                    if (path.isEmpty() || new File(path).length() != new File("stubs/server/files", name).length()) {
                        return false;
                    }
                }
                return true;
            }
        }));
    }

    /**
     * Walks down from view by child index, casting at each step. For example, child(v, 0, 1) is
     * the second child of v's first child. The result is cast too, so the last view reached must
     * be a ViewGroup.
     */
    private static ViewGroup child(View view, int... indexes) {
        for (int i : indexes) {
            view = ((ViewGroup) view).getChildAt(i);
        }
        return (ViewGroup) view;
    }

    @Test
    public void shellShowsFromTheSecondStartAndEntersTheGameOnTime() throws Exception {
        firstStart();
        // The first start, which went straight into the game, does not count as a show.
        assertEquals(0, DataCenter.GetIntFromSp("already_show_times_shell", 0));

        ShellMainActivity shell = start();
        assertFalse(shell.isFinishing());
        assertEquals(1, DataCenter.GetIntFromSp("already_show_times_shell", 0));
        // This group holds two halves: index 0 holds the carousel, dots and a clickable view;
        // index 1 holds two groups of tiles.
        ViewGroup halves = child(shell.findViewById(android.R.id.content), 0, 0);
        ViewPager carousel = (ViewPager) child(halves, 0).getChildAt(0);
        ViewGroup dots = child(halves, 0, 1);
        assertEquals(2, carousel.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        assertEquals(2, child(halves, 1).getChildCount());
        // The two groups under the second half must hold four children in all.
        assertEquals(2, child(halves, 1, 0).getChildCount() + child(halves, 1, 1).getChildCount() - 2);

        // The carousel moves on every 4 s and marks its page's dot; the shell closes after the
        // server's autoCloseTime (8 s) into the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After 4 s the carousel has turned from page 0 to page 1, and the two dots now show
        // different drawables.
        assertEquals(1, carousel.getCurrentItem());
        assertNotSame(((ImageView) dots.getChildAt(0)).getDrawable(), ((ImageView) dots.getChildAt(1)).getDrawable());
        // At 4 s the game has not started yet.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The second 4 s brings the total to 8 s, the close time, so the shell finishes and the
        // game starts once.
        assertTrue(enteredGame(shell));
    }

    @Test
    public void tapsOpenOtherGamesOrEnterTheGameOnce() throws Exception {
        firstStart();
        ShellMainActivity shell = start();
        ViewGroup halves = child(shell.findViewById(android.R.id.content), 0, 0);

        // A tile of a game not installed: the click is logged and the store opens on it.
        View tile = child(halves, 1, 0).getChildAt(0);
        // The racing game is not installed, so the tap opens its store page in
        // com.android.vending.
        tile.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.racing", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // The click log reaches the server off the test thread, so the test polls for a
        // shell_click entry whose result is the package.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Map<String, String> log : server.logs("apporder/addIosLog")) {
                    if ("shell_click".equals(log.get("type")) && "com.example.racing".equals(log.get("result"))) {
                        return true;
                    }
                }
                return false;
            }
        }));
        // Opening the store leaves the shell open.
        assertFalse(shell.isFinishing());

        // Once that game is installed, its carousel page enters the game; Back and close after
        // that start nothing more.
        PackageInfo racing = new PackageInfo();
        racing.packageName = "com.example.racing";
        // Registering the package with the shadow package manager makes it count as installed for
        // the next click.
        shadowOf(app.getPackageManager()).installPackage(racing);
        ViewPager carousel = (ViewPager) child(halves, 0).getChildAt(0);
        // The racing page is found by the package name in each child's ShellItem tag, not by its
        // index.
        for (int i = 0; i < carousel.getChildCount(); i++) {
            if (((ShellItem) carousel.getChildAt(i).getTag()).getPgName().equals("com.example.racing")) {
                carousel.getChildAt(i).performClick();
            }
        }
        // The Back key and a click on the carousel half's third child come after the game was
        // entered.
        shell.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        child(halves, 0).getChildAt(2).performClick();
        // After 10 s of main-loop time, enteredGame must still find exactly one game start, so
        // neither Back nor the click started it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(enteredGame(shell));
    }

    @Test
    public void installedGamesLeaveTheCarouselUntilNoneIsLeft() throws Exception {
        firstStart();
        ShellMainActivity shell = start();
        ViewPager carousel = (ViewPager) child(shell.findViewById(android.R.id.content), 0, 0, 0).getChildAt(0);

        UiSupport.install("com.example.racing");
        // The adapter is told about the install and drops the racing page, leaving one page for
        // the puzzle game.
        shell.adapter.OnInstall();
        idle();
        assertEquals(1, carousel.getAdapter().getCount());
        assertEquals(1, carousel.getChildCount());
        assertEquals("com.example.puzzle", ((ShellItem) carousel.getChildAt(0).getTag()).getPgName());

        // With the last one installed as well the carousel is empty, and its next turn moves nothing.
        UiSupport.install("com.example.puzzle");
        // With the puzzle game installed too, no page is left. The 4 s lets the carousel's timed
        // turn run on an empty pager, and the test passes only if that turn runs without error.
        shell.adapter.OnInstall();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, carousel.getChildCount());
    }

    @Test
    public void shellShowsAsOftenAsTheServerAllowsAndOnlyWhenSwitchedOn() throws Exception {
        firstStart();
        // With isShow at 0 the shell is switched off, so the start goes into the game and the show
        // count stays 0.
        DataCenter.SetIntToSp("isShow", 0);
        assertTrue(enteredGame(start()));
        assertEquals(0, DataCenter.GetIntFromSp("already_show_times_shell", 0));

        // The fetch of that start switches it on again; show_times is 3.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The fetch made by that start sets isShow back to 1; the fetch finishes off the
                // test thread, so the test polls for it.
                return DataCenter.GetIntFromSp("isShow", 0) == 1;
            }
        }));
        // Each of the three starts shows the shell and raises the count to 1, 2 and then 3;
        // finish() closes each shell before the next start.
        for (int i = 1; i <= 3; i++) {
            ShellMainActivity shell = start();
            assertFalse(shell.isFinishing());
            assertEquals(i, DataCenter.GetIntFromSp("already_show_times_shell", 0));
            shell.finish();
        }
        // The fourth start finds the count already at the server's limit, so it goes into the game
        // without raising the count.
        assertTrue(enteredGame(start()));
        assertEquals(3, DataCenter.GetIntFromSp("already_show_times_shell", 0));
    }
}
