package com.games.gp.sdks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.games.gp.sdks.account.AllParamBiz;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.GameAdBiz;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.LocalizeUtil;
import com.games.gp.sdks.account.MailBiz;
import com.games.gp.sdks.account.NewBrowserDialog;
import com.games.gp.sdks.account.SDKCallbacks;
import com.games.gp.sdks.account.SDKDrawableUtil;
import com.games.gp.sdks.account.SDKGameboxToast;
import com.games.gp.sdks.account.UrlUtils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.exit.ExitPushManager;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * For the tests of the SDK's screens: a start as in a fresh process (the SDK's singletons and
 * once-per-process flags cleared, files kept in the test's own storage), the main looper run for a
 * while as the app would run it, and what a dialog shows.
 */
public class UiSupport {

    /** The SDK's game activity, started after the state of an earlier test is cleared. */
    public static SDKMainActivity freshStart() {
        TestServer.get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        set(GPSDK.class, "hasRequestedAdPage", false);
        for (Class<?> type : new Class<?>[] {GameAdBiz.class, MailBiz.class, AllParamBiz.class, SDKDrawableUtil.class,
                SDKGameboxToast.class, UrlUtils.class}) {
            set(type, "instance", null);
        }
        set(LocalizeUtil.class, "mInstance", null);
        set(ExitPushManager.class, "_instance", null);
        set(AdSDKApi.class, "mContext", null);
        Global.gameContext = null;
        Global.curAccount = null;
        Global.isShowFullPage = false;
        SDKCallbacks.mInf = null;
        SDKCallbacks.mMailListener = null;
        NewBrowserDialog.instance = null;
        UnityPlayer.sentMessages.clear();
        SDKMainActivity activity = Robolectric.buildActivity(SDKMainActivity.class).setup().get();
        while (nextStarted() != null) {
            // the start's own permission request
        }
        return activity;
    }

    /**
     * Runs the main looper for about millis of real time while worker threads go on, a bounded
     * number of tasks at a time (a handler that keeps posting to itself can't hold the test).
     */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The most tasks that one step of the main looper runs. */
    private static final int TASKS_PER_STEP = 200;

    /**
     * Runs the main looper for millis of its clock as a device does, where the clock moves on while
     * tasks run: the due tasks one at a time, at most TASKS_PER_STEP of them, then the clock moves
     * to the next task within the step or to the step's end. A task that reposts itself with no
     * delay so runs again until what it waits for comes, and the looper goes on.
     */
    public static void step(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        int ran = 0;
        while (true) {
            for (; ran < TASKS_PER_STEP && !looper.isIdle(); ran++) {
                looper.runOneTask();
            }
            long next = looper.getNextScheduledTaskTime().toMillis();
            long now = SystemClock.uptimeMillis();
            if (ran >= TASKS_PER_STEP || next <= now || next > end) {
                break;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(next - now));
        }
        long now = SystemClock.uptimeMillis();
        if (now < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - now));
        }
    }

    /** How long each file plays. */
    public static final int MEDIA_MILLIS = 5000;

    /** The media player plays every file the app gives it, as a device's does, for MEDIA_MILLIS. */
    public static void playEveryFile() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(MEDIA_MILLIS, 0));
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    public static boolean runUntil(java.util.concurrent.Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call() && System.currentTimeMillis() < end) {
                run(50);
            }
            return condition.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The last dialog of the type that is on screen, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T showing(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                found = (T) dialog;
            }
        }
        return found;
    }

    /** The texts a dialog shows, in view order. */
    public static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<String>();
        texts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first visible view, depth first, whose text is the text; null if none. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type in the dialog, depth first. */
    public static <T extends View> T find(Dialog dialog, Class<T> type) {
        return find(dialog.getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Makes the package look installed. */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The value of a private field (static when target is a class). */
    public static Object get(Object target, String name) {
        try {
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            Field field = null;
            for (Class<?> c = type; field == null && c != null; c = c.getSuperclass()) {
                try {
                    field = c.getDeclaredField(name);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            field.setAccessible(true);
            return field.get(target instanceof Class ? null : target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Sets a private static field. */
    public static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
