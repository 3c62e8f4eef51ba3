package com.bralaza.jie.bd.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the app under Robolectric as Android does (the application, then the launcher
 * activity named by -Dstart.activity), runs the main looper for -Dstart.seconds and prints what
 * shows. -Dstart.calls holds the Unity scripts' calls (see {@link StartRun}).
 */
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(StartRun.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println("[start] failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
