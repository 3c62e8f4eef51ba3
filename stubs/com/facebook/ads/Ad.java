/*
 * Stand-in for Facebook Audience Network's Ad: what every ad (interstitial, rewarded video,
 * banner view) is to its listener.
 */
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
