/*
 * Stand-in for the Facebook SDK's FacebookSdk. Nothing is set up: sdkInitialize marks the SDK
 * initialized, logs the call and reports onInitialized on the main looper. The request-code
 * offset is only logged; LoginManager and ShareDialog use the request codes they name.
 */
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class FacebookSdk {

    private static final String TAG = "FacebookSdk";
    private static volatile boolean initialized;

    public interface InitializeCallback {
        void onInitialized();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
        Log.i(TAG, "sdkInitialize");
    }

    public static void sdkInitialize(Context context, int callbackRequestCodeOffset, final InitializeCallback callback) {
        initialized = true;
        Log.i(TAG, "sdkInitialize, request code offset " + callbackRequestCodeOffset);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onInitialized();
            }
        });
    }
}
