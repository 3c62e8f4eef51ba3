/*
 * Stand-in for Twitter Kit's session store: holds the active (signed-in) session in memory.
 */
package com.twitter.sdk.android.core;

public class SessionManager {

    private TwitterSession activeSession;

    public synchronized TwitterSession getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(TwitterSession session) {
        activeSession = session;
    }
}
