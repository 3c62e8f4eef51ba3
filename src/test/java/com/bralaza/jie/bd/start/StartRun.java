package com.bralaza.jie.bd.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.games.gp.sdks.UiSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the app as Android does and prints what shows: the activity on top with its visible views
 * and the time, dialogs and toasts with their texts (the stand-ins print their placeholder ads and
 * each UnitySendMessage). The main looper runs by steps of its clock, which moves on while tasks
 * run, as on a device; the media player plays every file it is given.
 *
 * <p>-Dstart.calls holds the Unity scripts' calls, separated by ';', each
 * {@code [@seconds] Class.method(arg, arg)}: a class named by its simple name in the app's packages
 * or in full, a static method, or an instance method of the activity on top. The words
 * {@code activity} and {@code null} stand for the activity on top and null; other words become the
 * parameter's type. Each call is made on its own thread, as Unity's AndroidJavaClass.CallStatic
 * makes it from the engine's thread.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    private static final long STEP_MILLIS = 50;
    private static final String[] PACKAGES = {
            "com.bralaza.jie.bd", "com.games.gp.sdks", "com.games.gp.sdks.account",
            "com.games.gp.sdks.account.log", "com.games.gp.sdks.account.rank", "com.games.gp.sdks.ad",
            "com.games.gp.sdks.pay", "com.games.gp.sdks.analysis", "com.games.gp.sdks.share",
            "com.games.gp.sdks.ad.channel.mobigame"};

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The activity on top when each one was started: the one that gets its result. */
    private final Map<Activity, Activity> callers = new HashMap<>();
    private final Set<Dialog> seenDialogs = new HashSet<>();
    private final Set<View> createdSurfaces = new HashSet<>();
    private Activity shownTop;
    private List<String> shownViews;
    private int toasts;
    /** The app's clock at the start, from which the calls are due. */
    private long startClock;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String launcher = System.getProperty("start.activity", "com.bralaza.jie.bd.StartaADActivity");
        long millis = (long) (Double.parseDouble(System.getProperty("start.seconds", "10")) * 1000);
        List<String[]> calls = parseCalls(System.getProperty("start.calls", ""));

        startClock = SystemClock.uptimeMillis();
        System.out.println("[start] application " + app.getClass().getName());
        // Frames come as the clock moves, so an endless animation (a spinner) doesn't hold the looper.
        ShadowChoreographer.setPaused(true);
        // A device's external storage is mounted; the SDK keeps its files there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A device's player plays the files the app gives it.
        UiSupport.playEveryFile();
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, launcher));
        settle();
        // The calls are due by the app's clock, which moves on while the looper runs.
        for (long now = 0; now <= millis; now = SystemClock.uptimeMillis() - startClock) {
            while (!calls.isEmpty() && Long.parseLong(calls.get(0)[0]) <= now) {
                call(calls.remove(0)[1]);
                settle();
            }
            Thread.sleep(STEP_MILLIS);
            UiSupport.step(STEP_MILLIS);
            settle();
        }
        System.out.println("[start] done after " + millis / 1000.0 + " s");
    }

    /** Each call as {due millis, text}; a call without @ is due with the one before it. */
    static List<String[]> parseCalls(String text) {
        List<String[]> calls = new ArrayList<>();
        long due = 1000;
        for (String part : text.split(";")) {
            String call = part.trim();
            if (call.isEmpty()) {
                continue;
            }
            if (call.startsWith("@")) {
                int space = call.indexOf(' ');
                due = (long) (Double.parseDouble(call.substring(1, space)) * 1000);
                call = call.substring(space + 1).trim();
            }
            calls.add(new String[]{String.valueOf(due), call});
        }
        return calls;
    }

    private void launch(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            System.out.println("[intent] " + intent);
            return;
        }
        ActivityController<? extends Activity> below = top();
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent).setup();
        stack.add(started);
        if (below != null) {
            callers.put(started.get(), below.get());
        }
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Starts what was started, closes what finished, and prints what newly shows. */
    private void settle() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                launch(next);
            } else {
                System.out.println("[intent] " + next + (next.getData() != null ? " " + next.getData() : ""));
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            if (controller.get().isFinishing()) {
                boolean wasTop = controller == top();
                stack.remove(controller);
                controller.pause().stop().destroy();
                System.out.println("[finish] " + controller.get().getClass().getName());
                giveResult(controller.get());
                if (wasTop && top() != null) {
                    top().restart().resume();
                }
            }
        }
        Activity current = top() == null ? null : top().get();
        if (current != null) {
            createSurfaces(current.getWindow().getDecorView());
        }
        List<String> views = new ArrayList<>();
        if (current != null) {
            views(current.getWindow().getDecorView(), views);
        }
        if (current != shownTop || !views.equals(shownViews)) {
            shownTop = current;
            shownViews = views;
            System.out.println("[screen] " + (current == null ? "none: the app has closed" : current.getClass().getName() + " " + views)
                    + " at " + (SystemClock.uptimeMillis() - startClock) / 1000.0 + " s");
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && seenDialogs.add(dialog)) {
                System.out.println("[dialog] " + dialog.getClass().getName() + " " + UiSupport.texts(dialog));
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Hands a finished activity's result to the one that started it for a result. */
    private void giveResult(Activity finished) {
        Activity caller = callers.remove(finished);
        if (caller == null || caller.isFinishing()) {
            return;
        }
        try {
            shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        } catch (RuntimeException e) {
            // it was not started for a result
        }
    }

    /** A device creates the surface of each SurfaceView on screen; Robolectric leaves that to us. */
    private void createSurfaces(View view) {
        if (view instanceof SurfaceView && createdSurfaces.add(view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The visible views that draw something: a text as itself, any other by its class. */
    private static void views(View view, List<String> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), views);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            views.add(((TextView) view).getText().toString());
        } else if (!(view instanceof ViewGroup)) {
            views.add(view.getClass().getSimpleName());
        }
    }

    /** Makes one Unity call on its own thread, running the main looper until it returns. */
    private void call(String text) throws Exception {
        int open = text.indexOf('(');
        String target = text.substring(0, open).trim();
        String inside = text.substring(open + 1, text.lastIndexOf(')')).trim();
        String[] words = inside.isEmpty() ? new String[0] : inside.split(",");
        int dot = target.lastIndexOf('.');
        Class<?> type = findClass(target.substring(0, dot));
        String name = target.substring(dot + 1);
        final Activity activity = top() == null ? null : top().get();
        for (final Method method : type.getMethods()) {
            final Object[] args = method.getName().equals(name) ? convert(method.getParameterTypes(), words, activity) : null;
            if (args == null) {
                continue;
            }
            final boolean isStatic = Modifier.isStatic(method.getModifiers());
            if (!isStatic && !type.isInstance(activity)) {
                continue;
            }
            System.out.println("[unity] " + text);
            final Object[] returned = new Object[1];
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        returned[0] = method.invoke(isStatic ? null : activity, args);
                    } catch (Exception e) {
                        returned[0] = e.getCause() != null ? e.getCause() : e;
                        ((Throwable) returned[0]).printStackTrace(System.out);
                    }
                }
            }, "UnityMain");
            thread.start();
            while (thread.isAlive()) {
                thread.join(STEP_MILLIS);
                UiSupport.step(STEP_MILLIS);
            }
            if (method.getReturnType() != void.class) {
                System.out.println("[unity] " + name + " returned " + returned[0]);
            }
            return;
        }
        System.out.println("[unity] no method fits: " + text);
    }

    private static Class<?> findClass(String name) throws ClassNotFoundException {
        if (name.contains(".")) {
            return Class.forName(name);
        }
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + "." + name);
            } catch (ClassNotFoundException e) {
                // not in this package
            }
        }
        throw new ClassNotFoundException(name);
    }

    /** The words as the parameters' types, or null when they don't fit. */
    private static Object[] convert(Class<?>[] types, String[] words, Activity activity) {
        if (types.length != words.length) {
            return null;
        }
        Object[] args = new Object[words.length];
        for (int i = 0; i < words.length; i++) {
            String word = words[i].trim();
            Class<?> type = types[i];
            try {
                if (word.equals("null") && !type.isPrimitive()) {
                    args[i] = null;
                } else if (word.equals("activity") && (Context.class.isAssignableFrom(type) || type == Object.class)) {
                    if (activity == null || !type.isInstance(activity)) {
                        return null;
                    }
                    args[i] = activity;
                } else if (type == String.class || type == Object.class) {
                    args[i] = word;
                } else if (type == int.class || type == Integer.class) {
                    args[i] = Integer.parseInt(word);
                } else if (type == long.class || type == Long.class) {
                    args[i] = Long.parseLong(word);
                } else if (type == float.class || type == Float.class) {
                    args[i] = Float.parseFloat(word);
                } else if (type == double.class || type == Double.class) {
                    args[i] = Double.parseDouble(word);
                } else if ((type == boolean.class || type == Boolean.class) && (word.equals("true") || word.equals("false"))) {
                    args[i] = Boolean.parseBoolean(word);
                } else {
                    return null;
                }
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return args;
    }
}
