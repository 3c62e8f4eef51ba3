/*
 * Shares an image and a caption to Twitter through the Twitter kit's tweet composer. Init reads
 * the key and secret from config, starts the kit and returns a listener that passes activity
 * results on to the login client. ShareTwitter stores the caller's callback, then opens the
 * composer at once if a live session exists, or signs in first. The composer's outcome reaches the
 * callback only through TwitterShareReceiver's broadcasts; a missing session fails the callback
 * here directly.
 */
package com.games.gp.sdks.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.games.gp.sdks.ActivityResultData;
import com.games.gp.sdks.OnShareResult;
import com.games.gp.sdks.ad.util.DataCenter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

public class TwitterShareManager {
    /**
     * Set by Init and read by every later step, so Init must run before ShareTwitter.
     */
    private static Activity mActivity;
    private static final int TWEET_COMPOSER_REQUEST_CODE = 9901;
    /**
     * Overwritten by each ShareTwitter call; used here only to report a missing session.
     */
    private static OnShareResult mShareCallback;
    /**
     * Created anew by each login and read by Init's listener, so results go to the newest client.
     */
    static TwitterAuthClient authClient;

    public static OnResultListener Init(Activity act) {
        mActivity = act;
        String key = DataCenter.GetStringFromConfig("twitterKey", "").trim();
        String secret = DataCenter.GetStringFromConfig("twitterSecret", "").trim();

        // Blank or whitespace-only values return null before the kit is initialized, so Twitter
        // sharing is never set up.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret))
            return null;

        OnResultListener listener = new OnResultListener() {
            @Override
            public void OnResult(boolean result, Object data) {
                if (data == null || !(data instanceof ActivityResultData))
                    return;
                ActivityResultData resultData = (ActivityResultData) data;
                // Results are forwarded once login has created authClient, whatever their code:
                // its sign-in screen answers with the client's own request code, and the client
                // takes only the results that are its own.
                if (authClient != null)
                    authClient.onActivityResult(resultData.requestCode, resultData.resultCode, resultData.intent);
            }
        };
        TwitterAuthConfig authConfig = new TwitterAuthConfig(key, secret);
        TwitterConfig config = new TwitterConfig.Builder(act)
                .logger(new DefaultLogger(Log.DEBUG)).twitterAuthConfig(authConfig).build();
        Twitter.initialize(config);

        return listener;
    }

    public static void ShareTwitter(final String imagePath, final String title, OnShareResult result) {
        mShareCallback = result;
        // The receiver reports the composer's success, failure or cancel to this same callback.
        TwitterShareReceiver.mListener = result;
        TwitterSession activeSession = TwitterCore.getInstance().getSessionManager().getActiveSession();

        // A session counts only with a token that has not expired; otherwise the user signs in
        // first.
        if (activeSession != null && activeSession.getAuthToken() != null && !activeSession.getAuthToken().isExpired()) {
            doShareLogic(imagePath, title, activeSession);
        } else {
            Log.e("Unity", "login");
            login(new OnResultListener() {
                // Runs after login success and failure alike and rereads the active session; if
                // that is null, doShareLogic reports OnFailed.
                @Override
                public void OnResult(boolean result, Object data) {
                    TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
                    doShareLogic(imagePath, title, session);
                }
            });
        }
    }

    private static void doShareLogic(final String imagePath, final String title, TwitterSession session) {
        if (session == null) {
            if (mShareCallback != null) {
                mShareCallback.OnFailed();
            }
            return;
        }

        String path = imagePath;
        if (!TextUtils.isEmpty(path) && !path.startsWith("file:")) {
            path = "file://" + path;
        }

        final String appPackageName = mActivity.getPackageName();

        // Caption is the title, a space, then the store page for this app's own package with a TW
        // referrer parameter.
        String storeLink = "https://play.google.com/store/apps/details?id=" + appPackageName;
        storeLink = storeLink + "&referrer=utm_source%3DTW";


        String text = title + " " + storeLink;

        ComposerActivity.Builder builder = new ComposerActivity.Builder(mActivity).session(session);

        if (!TextUtils.isEmpty(path)) {
            builder.image(Uri.parse(path));
        }

        Intent intent = builder.text(text).createIntent();

        // Started without a request code, so no activity result comes back; the outcome arrives
        // only as broadcasts.
        mActivity.startActivity(intent);
    }


    private static void login(final OnResultListener callback) {
        // Without an activity there is nothing to sign in from, so the callback gets false at
        // once.
        if (mActivity == null) {
            if (callback != null) {
                callback.OnResult(false, null);
            }
            return;
        }

        authClient = new TwitterAuthClient();
        // Success maps to true and failure to false; neither passes the session on, so callers
        // read it from the session manager.
        authClient.authorize(mActivity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                if (callback != null) {
                    callback.OnResult(true, null);
                }
            }

            @Override
            public void failure(TwitterException e) {
                if (callback != null) {
                    callback.OnResult(false, null);
                }
            }
        });
    }

}
