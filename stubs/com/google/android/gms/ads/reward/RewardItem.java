/*
 * Stand-in for Google Mobile Ads' reward handed to a rewarded video's listener.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
