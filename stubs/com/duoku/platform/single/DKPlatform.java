/*
 * Stand-in for the Baidu (Duoku) single-player platform SDK. Baidu's sign-in is not rebuilt:
 * init signs the device in as one local player (function_code 5001 with its uid, token and oauth
 * id), bdgameInit answers, bdgameExit asks a plain exit question whose OK answers the callback,
 * and invokeBDInitApplication records the call in the log.
 */
package com.duoku.platform.single;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.duoku.platform.single.callback.IDKSDKCallBack;

import org.json.JSONObject;

import java.util.UUID;

public class DKPlatform {

    private static final String TAG = "DKPlatform";
    private static DKPlatform instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized DKPlatform getInstance() {
        if (instance == null) {
            instance = new DKPlatform();
        }
        return instance;
    }

    public void invokeBDInitApplication(Application application) {
        Log.i(TAG, "invokeBDInitApplication " + application.getPackageName());
    }

    public void init(Activity activity, boolean landscape, DKPlatformSettings.SdkMode mode, final IDKSDKCallBack callback) {
        Log.i(TAG, "init landscape=" + landscape + " mode=" + mode);
        SharedPreferences sp = activity.getSharedPreferences("dk_platform", Context.MODE_PRIVATE);
        String uid = sp.getString("bd_uid", null);
        if (uid == null) {
            uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000L));
            sp.edit().putString("bd_uid", uid).apply();
        }
        final JSONObject reply = new JSONObject();
        try {
            reply.put("function_code", 5001);
            reply.put("bd_uid", uid);
            reply.put("bd_token", UUID.randomUUID().toString().replace("-", ""));
            reply.put("bd_oauthid", "oauth" + uid);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        answer(callback, reply.toString());
    }

    public void bdgameInit(Activity activity, IDKSDKCallBack callback) {
        Log.i(TAG, "bdgameInit " + activity.getClass().getName());
        answer(callback, "{\"function_code\":0}");
    }

    public void bdgameExit(Activity activity, final IDKSDKCallBack callback) {
        Log.i(TAG, "bdgameExit");
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResponse("{\"function_code\":0}");
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void answer(final IDKSDKCallBack callback, final String json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(json);
            }
        });
    }
}
