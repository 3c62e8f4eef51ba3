/*
 * Stand-in for the Google consent library's consent status: whether ads may be personalized.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    NON_PERSONALIZED,
    PERSONALIZED
}
