/*
 * Holds permission name strings as constants in a nested class; no logic runs here.
 */
package com.bralaza.jie.bd;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.deathinvasion.zombieshootinggames.permission.C2D_MESSAGE";

        public static final String bd = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.bralaza.jie.bd";
    }
}
