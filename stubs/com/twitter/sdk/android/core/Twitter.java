/*
 * Stand-in for Twitter Kit's entry point. Twitter is not reached: initialize keeps the
 * configuration and logs the consumer key through the configured logger.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {

    static final String TAG = "Twitter";
    private static TwitterConfig config;

    public static synchronized void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        log(Log.DEBUG, "initialize consumer key " + twitterConfig.twitterAuthConfig.consumerKey);
    }

    /** Logs through the logger Twitter was initialized with, or not at all before that. */
    static synchronized void log(int priority, String message) {
        if (config != null && config.logger != null) {
            config.logger.log(priority, TAG, message);
        }
    }
}
