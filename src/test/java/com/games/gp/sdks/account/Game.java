package com.games.gp.sdks.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.games.gp.sdks.UiSupport;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestServer;
import com.games.gp.sdks.ad.AdSDKApi;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.GameServer;

/**
 * The game as its tests run it: the game-server stand-in, the game screen started as Android starts
 * it, and the Unity scripts' calls made on a thread of their own while the main looper runs.
 */
public class Game {

    public static SDKMainActivity activity;

    /**
     * A new run of the game screen. The SDK's static state that earlier tests left (the logged-in
     * user, the start-up config, the context the SDK keeps, Unity's messages) is cleared first.
     */
    public static GameServer open() {
        GameServer server = TestServer.get();
        UnityPlayer.sentMessages.clear();
        Global.curAccount = null;
        Constants.logInitJson = "";
        Constants.arrLogInit = null;
        UiSupport.set(AdSDKApi.class, "mContext", null);
        // The SDK's files go to the test's own external storage, which Robolectric leaves unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(SDKMainActivity.class).setup().get();
        return server;
    }

    /** open(), then init(). */
    public static GameServer start() {
        // Frames come as the clock moves, so an endless animation (a spinner) doesn't hold the looper.
        ShadowChoreographer.setPaused(true);
        GameServer server = open();
        init();
        return server;
    }

    /** GPSDK.initAPI as the Unity scripts call it, waiting for the login and the start-up config. */
    public static void init() {
        Global.curAccount = null;
        Constants.logInitJson = "";
        unity(new Runnable() {
            public void run() {
                GPSDK.initAPI(activity, true, null, "GameReceiver");
            }
        });
        long end = System.nanoTime() + 15_000_000_000L;
        while (Global.curAccount == null || "".equals(Constants.logInitJson)) {
            if (System.nanoTime() > end) {
                fail("no login or start-up config");
            }
            step();
        }
    }

    /** Makes the call on a thread of its own, as Unity does, running the main looper until it returns. */
    public static void unity(Runnable call) {
        Thread thread = new Thread(call, "UnityMain");
        thread.start();
        long end = System.nanoTime() + 30_000_000_000L;
        while (thread.isAlive()) {
            if (System.nanoTime() > end) {
                fail("the call did not return");
            }
            step();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the first UnitySendMessage to object.method, waiting for it up to 15 s. */
    public static String message(String object, String method) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (System.nanoTime() < end) {
            synchronized (UnityPlayer.sentMessages) {
                for (String[] m : UnityPlayer.sentMessages) {
                    if (m[0].equals(object) && m[1].equals(method)) {
                        return m[2];
                    }
                }
            }
            step();
        }
        fail("no message " + object + "." + method);
        return null;
    }

    /** Runs the main looper for a short while, letting the SDK's threads work. */
    public static void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * The analytics hits (the stand-in's log lines) of a category, as "category/action/label",
     * waiting up to 10 s for the first.
     */
    public static List<String> hits(String category) {
        List<String> hits = new ArrayList<String>();
        long end = System.nanoTime() + 10_000_000_000L;
        while (hits.isEmpty() && System.nanoTime() < end) {
            step();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
                if (item.type == Log.INFO && item.msg.contains("&ec=" + category + ",")) {
                    String action = item.msg.replaceAll(".*&ea=([^,]*),.*", "$1");
                    String label = item.msg.replaceAll(".*&el=([^,}]*)}.*", "$1");
                    hits.add(category + "/" + action + "/" + label);
                }
            }
        }
        return hits;
    }

    /** The last activity the app started with this action, or null. */
    public static Intent started(String action) {
        Intent intent;
        while ((intent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** The texts a dialog shows, in view order. */
    public static List<String> texts(Dialog dialog) {
        return UiSupport.texts(dialog);
    }

    /** Clicks the dialog's visible view that shows this text. */
    public static void click(Dialog dialog, String text) {
        View view = UiSupport.find(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            fail("no " + text + " in " + texts(dialog));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
