/*
 * Stand-in for an AppLovin ad: what a load of the ad service gives, its zone (null for the
 * default zone), a running id number and its size, which getType answers (the callers only print
 * it).
 */
package com.applovin.sdk;

public class AppLovinAd {

    private final String zoneId;
    private final long adIdNumber;
    private final AppLovinAdSize size;

    AppLovinAd(String zoneId, long adIdNumber, AppLovinAdSize size) {
        this.zoneId = zoneId;
        this.adIdNumber = adIdNumber;
        this.size = size;
    }

    public String getZoneId() {
        return zoneId;
    }

    public long getAdIdNumber() {
        return adIdNumber;
    }

    public AppLovinAdSize getType() {
        return size;
    }
}
