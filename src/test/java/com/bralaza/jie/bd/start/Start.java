package com.bralaza.jie.bd.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import server.GameServer;

/**
 * The start: runs the app under Robolectric as Android does (the application, then the launcher
 * activity named by -Dstart.activity), runs the main looper for -Dstart.seconds and prints what
 * shows. -Dstart.calls holds the Unity scripts' calls (see {@link StartRun}). The game-server
 * stand-in runs on this machine, and the setting gp.server points the SDK at it.
 */
public class Start {

    public static void main(String[] args) {
        // The game-server stand-in on a free loopback port; the setting sends every SDK request to it.
        if (System.getProperty("gp.server") == null) {
            GameServer server = GameServer.start(0);
            System.setProperty("gp.server", server.baseUrl());
            System.out.println("[start] game server " + server.baseUrl());
        }
        Result result = new JUnitCore().run(Request.method(StartRun.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println("[start] failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
