/*
 * Stand-in for Vungle's ad config: whether the ad plays with sound (the placeholder says so).
 */
package com.vungle.publisher;

public class AdConfig {

    boolean soundEnabled;

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }
}
