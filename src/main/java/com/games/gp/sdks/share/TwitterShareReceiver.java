/*
 * Turns the tweet composer's broadcasts into share results: upload success calls OnSuccess, while
 * upload failure and cancel both call OnFailed, and any other action is only logged.
 */
package com.games.gp.sdks.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.games.gp.sdks.OnShareResult;

public class TwitterShareReceiver extends BroadcastReceiver {

    /**
     * Set by TwitterShareManager.ShareTwitter on each share; static, so the latest share's
     * callback gets every later broadcast.
     */
    public static OnShareResult mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Unity", intent.getAction());
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            if (mListener != null) {
                mListener.OnSuccess();
            }
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            if (mListener != null) {
                mListener.OnFailed();
            }
        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
            if (mListener != null) {
                mListener.OnFailed();
            }
        }
    }
}
