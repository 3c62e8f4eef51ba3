package com.games.gp.sdks.account;

/**
 * The login token the server gives a user.
 */
public class Token {
    public String value;
    public long expiredTime;
}
