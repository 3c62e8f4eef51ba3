package com.games.gp.sdks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.shell.ShellMainActivity;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the platform tests share: a clean start (the SDK's static state from earlier tests in this
 * JVM points at their dead activities), the screens an activity starts for result run and answered
 * as Android does, and waiting for the SDK's background threads.
 */
public class PlatformKit {

    /**
     * Forgets the activities, preferences and server settings earlier tests left in the SDK, and
     * gives the SDK's files (Sysgetter.getPath) this test's external storage instead of the host's
     * /data/data.
     */
    public static void reset() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UiSupport.set(DataCenter.class, "adSpf", null);
        ((HashMap<?, ?>) UiSupport.get(DataCenter.class, "cache")).clear();
        DataCenter.serverControl.clear();
        UiSupport.set(AdSDKApi.class, "mContext", null);
        SDKMainActivity.mainAct = null;
        ShellMainActivity.instance = null;
        Global.gameContext = null;
        UnityPlayer.sentMessages.clear();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Starts the game screen. It makes GMGUncaughtExceptionHandler the default handler, which ends
     * the process; the test JVM gets its own handling back, so that a worker thread's exception
     * cannot end the test run.
     */
    public static ActivityController<SDKMainActivity> startGame() {
        ActivityController<SDKMainActivity> game = Robolectric.buildActivity(SDKMainActivity.class).setup();
        Thread.setDefaultUncaughtExceptionHandler(null);
        return game;
    }

    /**
     * Loads the ad service's config (whose ad_control gives googlePayId and the Twitter keys) as
     * AdSDKApi.LoadData does, once a screen of the game exists. A load left unfinished by an
     * earlier test would make this one return at once, so that mark is cleared first.
     */
    public static void loadServerConfig() throws Exception {
        Field loading = AdController.class.getDeclaredField("isLoadingData");
        loading.setAccessible(true);
        loading.set(AdController.getInstance(), false);
        AdController.getInstance().loadNetData();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DataCenter.serverControl.containsKey("googlePayId");
            }
        });
    }

    /** Runs each screen the caller started for result and hands its result back to the caller. */
    public static void answerScreens(Activity caller) throws Exception {
        idle();
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(caller).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() == null) {
                continue; // the system's screens (the permission request) are not run
            }
            Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
            shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                    shadowOf(screen).getResultIntent());
            idle();
        }
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages sent to the Unity object, as "method message". */
    public static List<String> sentTo(String object) {
        List<String> result = new ArrayList<String>();
        synchronized (UnityPlayer.sentMessages) {
            for (String[] m : UnityPlayer.sentMessages) {
                if (m[0].equals(object)) {
                    result.add(m[1] + " " + m[2]);
                }
            }
        }
        return result;
    }
}
