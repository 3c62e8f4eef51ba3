/*
 * Stand-in for the Baidu (Duoku) platform SDK's settings: the SDK mode the game starts it in.
 */
package com.duoku.platform.single;

public class DKPlatformSettings {

    public enum SdkMode {
        SDK_PAY
    }
}
