package com.games.gp.sdks.account;

/**
 * Type of the listener GPSDK.showExitGame keeps. No method of it is called.
 */
public interface OnExitGameListener {
}
