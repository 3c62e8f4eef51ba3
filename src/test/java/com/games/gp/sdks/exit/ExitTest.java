/*
 * Tests the exit prompt that ExitPushManager shows as an ExitDialog. The tests cover the pushed
 * game's picture, what each button does, the exit logs sent to the server, and how the pushed game
 * changes from one start to the next, with the last shown id kept in the "exit_push" preferences.
 * Every test waits with runUntil until canShowExit holds, then triggers the exit.
 */
package com.games.gp.sdks.exit;

import static com.games.gp.sdks.UiSupport.find;
import static com.games.gp.sdks.UiSupport.freshStart;
import static com.games.gp.sdks.UiSupport.install;
import static com.games.gp.sdks.UiSupport.nextStarted;
import static com.games.gp.sdks.UiSupport.run;
import static com.games.gp.sdks.UiSupport.runUntil;
import static com.games.gp.sdks.UiSupport.set;
import static com.games.gp.sdks.UiSupport.showing;
import static com.games.gp.sdks.UiSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestServer;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.NewBrowserDialog;
import com.games.gp.sdks.ad.AdSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    /** The game started, with the exit prompt's first picture on disk. */
    private static SDKMainActivity startWithExitReady() {
        SDKMainActivity activity = freshStart();
        assertTrue(runUntil(() -> ExitPushManager.getInstance().canShowExit()));
        return activity;
    }

    /** The exit logs the ad service has received: type and result. */
    private static List<String> exitLogs() {
        List<String> logs = new ArrayList<String>();
        // Formats each log as "type result ad_type site". An empty result gives two spaces, as in
        // "exit_more  3 0".
        for (Map<String, String> form : TestServer.get().logs("apporder/addIosLog")) {
            if (form.get("type").startsWith("exit_")) {
                logs.add(form.get("type") + " " + form.get("result") + " " + form.get("ad_type") + " " + form.get("site"));
            }
        }
        return logs;
    }

    @Test
    public void exitShowsTheNextGameAndItsButtonsAct() throws Exception {
        SDKMainActivity activity = startWithExitReady();
        AdSDKApi.allPushDatas.clear();
        // Counts the existing logs so that only those this test produces are checked.
        int logged = exitLogs().size();
        // The exit is called from a thread other than the main one. After the join, the test runs
        // the looper so the work posted to it can show the prompt.
        Thread unity = new Thread(() -> GPSDK.exitGame(), "UnityMain");
        unity.start();
        unity.join();
        run(200);

        ExitDialog prompt = showing(ExitDialog.class);
        assertEquals(Arrays.asList("Are you sure to exit?", "Yes", "More games"), texts(prompt));
        ImageView picture = find(prompt, ImageView.class);
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
        // The game shown is stored as the last id; here it is id 1, the racing game.
        assertEquals(1, activity.getSharedPreferences("exit_push", 0).getInt("exit_push_last_id", 0));

        picture.performClick();
        Intent store = nextStarted();
        assertEquals("market://details?id=com.example.racing", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // The buttons share one parent; "More games" is the child at index 1.
        Button more = (Button) ((ViewGroup) find(prompt, Button.class).getParent()).getChildAt(1);
        more.performClick();
        run(200);
        WebView page = find(showing(NewBrowserDialog.class), WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://api.gamesportal.example/h5?screen=2&"));
        showing(NewBrowserDialog.class).dismiss();

        // The show, click and more logs can reach the server in any order, so the three new ones
        // are sorted before they are compared.
        assertTrue(runUntil(() -> exitLogs().size() == logged + 3));
        List<String> logs = new ArrayList<String>(exitLogs().subList(logged, logged + 3));
        Collections.sort(logs);
        assertEquals(Arrays.asList("exit_click com.example.racing 3 0", "exit_more  3 0", "exit_show com.example.racing 3 0"),
                logs);
        // the close icon leaves the game running
        ((ViewGroup) picture.getParent()).getChildAt(1).performClick();
        assertFalse(prompt.isShowing());
    }

    /**
     * In the landscape layout, Cancel is the child at index 3 of the button row.
     */
    @Test
    @Config(qualifiers = "land")
    public void cancelStaysInTheGame() {
        startWithExitReady();
        ExitPushManager.getInstance().exitGame();
        ExitDialog prompt = showing(ExitDialog.class);
        ViewGroup buttons = (ViewGroup) find(prompt, Button.class).getParent();
        Button cancel = (Button) buttons.getChildAt(3);
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void eachExitShowsTheNextGameInTurn() {
        SDKMainActivity activity = freshStart();
        List<Integer> shown = new ArrayList<Integer>();
        // Clearing _instance makes each pass act like a new start, while the preferences keep the
        // last id between passes.
        for (int start = 0; start < 3; start++) {
            set(ExitPushManager.class, "_instance", null);
            ExitPushManager.getInstance().Initialize(activity);
            assertTrue(runUntil(() -> ExitPushManager.getInstance().canShowExit()));
            ExitPushManager.getInstance().exitGame();
            showing(ExitDialog.class).dismiss();
            // The default of -1 makes a missing id stand out in the list.
            shown.add(activity.getSharedPreferences("exit_push", 0).getInt("exit_push_last_id", -1));
        }
        // ids 1 and 2 from "images", then back to the first
        assertEquals(Arrays.asList(1, 2, 1), shown);

        // an installed game is left out
        install("com.example.racing");
        set(ExitPushManager.class, "_instance", null);
        // The racing game is id 1, so once it is installed the next game shown is id 2.
        ExitPushManager.getInstance().Initialize(activity);
        assertTrue(runUntil(() -> ExitPushManager.getInstance().canShowExit()));
        assertEquals(2, ExitPushManager.getInstance().getCurPushItem().id);
    }
}
