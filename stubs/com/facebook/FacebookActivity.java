/*
 * Stand-in for the Facebook SDK's own screen, which LoginManager, ShareDialog and MessengerUtils
 * start for result. Facebook is not reached and nothing is shown: the activity logs the request and
 * returns at once with RESULT_OK and the request's extras, to which a login request (one carrying
 * EXTRA_PERMISSIONS) adds EXTRA_USER_ID, the one local user of this device (an id made at the
 * first login and kept in the "facebook_stub" preferences). So the result comes back the Android
 * way: to the host's onActivityResult, which passes it to the CallbackManager it registered with.
 * The app's manifest declares it, best with android:theme="@android:style/Theme.NoDisplay".
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class FacebookActivity extends Activity {

    /** A line that says what is asked, for the log. */
    public static final String EXTRA_REQUEST = "com.facebook.request";
    /** The permissions a login asks for; the result carries them back as granted. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    /** In a login's result: the signed-in user's id. */
    public static final String EXTRA_USER_ID = "com.facebook.user_id";

    /** The local user's name, as the Graph stand-in (GraphRequest) answers it. */
    static final String LOCAL_USER_NAME = "Local User";

    private static final String TAG = "FacebookActivity";

    /** Starts this activity from the given one for result, on the main looper. */
    public static void startForResult(final Activity activity, final int requestCode, final Intent request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(new Intent(activity, FacebookActivity.class).putExtras(request), requestCode);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = new Intent().putExtras(request);
        if (request.hasExtra(EXTRA_PERMISSIONS)) {
            result.putExtra(EXTRA_USER_ID, localUserId(this));
        }
        Log.i(TAG, request.getStringExtra(EXTRA_REQUEST) + ": done");
        setResult(RESULT_OK, result);
        finish();
    }

    private static String localUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("facebook_stub", Context.MODE_PRIVATE);
        String id = sp.getString("user_id", null);
        if (id == null) {
            id = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000000L));
            sp.edit().putString("user_id", id).apply();
        }
        return id;
    }
}
