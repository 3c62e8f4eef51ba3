/*
 * Stand-in for Twitter Kit's sign-in client. Twitter is not reached: authorize signs in one local
 * user (a new random token and secret), makes that session the active one in TwitterCore's session
 * manager and reports it to the callback on the main looper. No sign-in screen is started, so no
 * activity result comes back for onActivityResult.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {

    private static final String TAG = "Twitter";

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        UUID user = UUID.randomUUID();
        TwitterAuthToken token = new TwitterAuthToken(UUID.randomUUID().toString().replace("-", ""),
                UUID.randomUUID().toString().replace("-", ""));
        final TwitterSession session = new TwitterSession(token, Math.abs(user.getMostSignificantBits()), "local");
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        Log.i(TAG, "authorize " + activity.getClass().getName() + ": signed in @" + session.getUserName());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.success(new Result<TwitterSession>(session));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
