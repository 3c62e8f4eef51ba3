package com.games.gp.sdks;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.deathinvasion.zombieshootinggames.permission.C2D_MESSAGE";
    }
}
