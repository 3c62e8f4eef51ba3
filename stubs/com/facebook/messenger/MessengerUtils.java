/*
 * Stand-in for the Facebook Messenger SDK's MessengerUtils. Messenger is not reached:
 * shareToMessenger starts the stand-in FacebookActivity for result with the request code given,
 * which returns at once with RESULT_OK (sent), to the host's onActivityResult.
 */
package com.facebook.messenger;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;

public class MessengerUtils {

    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        Intent request = new Intent().putExtra(FacebookActivity.EXTRA_REQUEST, "send to Messenger " + params);
        FacebookActivity.startForResult(activity, requestCode, request);
    }
}
