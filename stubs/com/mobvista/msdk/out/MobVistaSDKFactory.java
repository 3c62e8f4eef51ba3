/*
 * Stand-in for the Mobvista SDK factory. The ad network is not rebuilt: init records whether an
 * app id and key were given (the handlers load only then) and logs; the privacy setting is logged.
 */
package com.mobvista.msdk.out;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mobvista.msdk.MobVistaSDK;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDKFactory {

    private static final String TAG = "MobVistaSDK";

    /** Set by init with a non-empty app id and key. */
    static boolean inited;

    private static final MobVistaSDK sdk = new MobVistaSDK() {
        @Override
        public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
            Map<String, String> configuration = new HashMap<String, String>();
            configuration.put("appId", appId);
            configuration.put("appKey", appKey);
            return configuration;
        }

        @Override
        public void init(Map<String, String> configuration, Context context) {
            inited = !TextUtils.isEmpty(configuration.get("appId")) && !TextUtils.isEmpty(configuration.get("appKey"));
            Log.i(TAG, "init " + configuration + (inited ? "" : ": app id or key missing"));
        }

        @Override
        public void setUserPrivateInfoType(Context context, String key, int value) {
            Log.i(TAG, "user private info " + key + " = " + value);
        }
    };

    public static MobVistaSDK getMobVistaSDK() {
        return sdk;
    }
}
