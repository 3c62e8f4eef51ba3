package com.games.gp.sdks;

import server.GameServer;

/**
 * The game-server stand-in for the SDK's tests: started once on a free loopback port, with the
 * setting gp.server pointing every SDK request at it, and its ad config as data.json gives it.
 */
public class TestServer {

    private static GameServer server;

    public static synchronized GameServer get() {
        if (server == null) {
            server = GameServer.start(0);
        }
        System.setProperty("gp.server", server.baseUrl());
        server.adConfig(null);
        return server;
    }
}
