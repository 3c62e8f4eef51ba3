/*
 * Stand-in for the Facebook SDK's AccessToken: the signed-in user's token, with its user id and
 * granted permissions. LoginManager makes it current after a login; it is kept in memory for the
 * process and expires 60 days after it was made.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static final long LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static volatile AccessToken current;

    private final String userId;
    private final Set<String> permissions;
    private final long expires;

    public AccessToken(String userId, Collection<String> permissions) {
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
        this.expires = System.currentTimeMillis() + LIFETIME_MILLIS;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    @Override
    public String toString() {
        return "AccessToken{user " + userId + ", permissions " + permissions + "}";
    }
}
