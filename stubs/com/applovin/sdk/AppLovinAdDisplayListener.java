/*
 * Stand-in for AppLovin's ad display listener (the methods the callers implement).
 */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
