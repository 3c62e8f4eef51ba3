/*
 * Stand-in for Twitter Kit's tweet composer. Twitter is not reached: when started, the activity
 * logs the tweet (user, text, image), broadcasts the upload-success action to the app's own
 * package as the kit's upload service does, and finishes.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity extends Activity {

    private static final String TAG = "ComposerActivity";
    static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    static final String EXTRA_USER_NAME = "user_name";
    static final String EXTRA_TEXT = "text";
    static final String EXTRA_IMAGE = "image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Log.i(TAG, "tweet by @" + intent.getStringExtra(EXTRA_USER_NAME) + ": " + intent.getStringExtra(EXTRA_TEXT)
                + (intent.hasExtra(EXTRA_IMAGE) ? " image " + intent.getParcelableExtra(EXTRA_IMAGE) : ""));

        // Twitter Kit's upload service puts the new tweet's id in this broadcast; this one carries
        // none, and no compose screen is shown first.
        Intent uploaded = new Intent(UPLOAD_SUCCESS);
        uploaded.setPackage(getPackageName());
        sendBroadcast(uploaded);
        finish();
    }

    public static class Builder {

        private final Context context;
        private TwitterSession session;
        private Uri image;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /**
         * With no session set this throws NullPointerException, while Twitter Kit's builder throws
         * IllegalStateException.
         */
        public Intent createIntent() {
            Intent intent = new Intent(context, ComposerActivity.class);
            intent.putExtra(EXTRA_USER_NAME, session.getUserName());
            intent.putExtra(EXTRA_TEXT, text);
            if (image != null) {
                intent.putExtra(EXTRA_IMAGE, image);
            }
            return intent;
        }
    }
}
