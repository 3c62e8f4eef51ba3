/*
 * Stand-in for the Facebook SDK's LoginResult: what a successful login reports, the permissions
 * it granted.
 */
package com.facebook.login;

import java.util.Set;

public class LoginResult {

    private final Set<String> recentlyGrantedPermissions;

    LoginResult(Set<String> recentlyGrantedPermissions) {
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return recentlyGrantedPermissions;
    }
}
