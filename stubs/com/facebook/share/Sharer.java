/*
 * Stand-in for the Facebook SDK's Sharer, for its Result: what a successful share reports.
 */
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
