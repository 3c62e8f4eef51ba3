/*
 * Stand-in for the Facebook SDK's ShareDialog. Facebook is not reached: every content type can be
 * shown, and show starts the stand-in FacebookActivity for result with the request code given to
 * registerCallback; it returns at once with RESULT_OK. The result comes back the Android way, to
 * the host's onActivityResult, which passes it to its CallbackManager; the callback registered
 * there reports onSuccess for RESULT_OK and onCancel otherwise.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {

    /** The request code show uses until registerCallback names one. */
    private static final int DEFAULT_REQUEST_CODE = 0xface + 1;

    private final Activity activity;
    private int requestCode = DEFAULT_REQUEST_CODE;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback, int requestCode) {
        this.requestCode = requestCode;
        callbackManager.registerCallback(requestCode, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show(ShareContent content) {
        Intent request = new Intent().putExtra(FacebookActivity.EXTRA_REQUEST, "share " + content);
        FacebookActivity.startForResult(activity, requestCode, request);
    }
}
