/*
 * Stand-in for the Facebook SDK's LoginBehavior: how a login would be shown (the stand-in only
 * names it in the login request).
 */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    WEB_VIEW_ONLY
}
