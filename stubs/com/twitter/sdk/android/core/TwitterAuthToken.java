/*
 * Stand-in for Twitter Kit's user access token (token and secret). Such tokens do not expire.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

    private final String token;
    private final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public boolean isExpired() {
        return false;
    }
}
