/*
 * Stand-in for Vungle's ad event listener (the methods the callers implement).
 */
package com.vungle.publisher;

public interface VungleAdEventListener {

    void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked);

    void onAdStart(String placementId);

    void onUnableToPlayAd(String placementId, String reason);

    void onAdAvailabilityUpdate(String placementId, boolean isAdAvailable);
}
