/*
 * Stand-in for the Mobvista SDK's interface (the members the callers use); the factory in
 * com.mobvista.msdk.out gives its one implementation.
 */
package com.mobvista.msdk;

import android.content.Context;

import java.util.Map;

public interface MobVistaSDK {

    Map<String, String> getMVConfigurationMap(String appId, String appKey);

    void init(Map<String, String> configuration, Context context);

    void setUserPrivateInfoType(Context context, String key, int value);
}
