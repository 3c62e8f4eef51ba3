/*
 * Base activity that initialises the game platform SDK in landscape, pay mode, each time an
 * instance is created. Once that SDK reports success, it starts its game part with bdgameInit. The
 * response is JSON and only function_code 5001 leads on; other codes are ignored and parse errors
 * are printed.
 */
package com.bralaza.jie.bd;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.DKPlatformSettings;
import com.duoku.platform.single.callback.IDKSDKCallBack;

import org.json.JSONObject;

public class BaseActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate for this to run; MainActivity does so after
        // requesting its window feature.
        initSDK();
    }

    /**
     * 初始化百游SDK
     */
    private void initSDK() {
        IDKSDKCallBack initcallback = new IDKSDKCallBack() {

            @Override
            public void onResponse(String paramString) {
                Log.d("GameMainActivity", paramString);
                try {
                    JSONObject jsonobj = new JSONObject(paramString);
                    // A missing or non-integer function_code throws, is caught below, and ends the
                    // handling.
                    int flag = jsonobj.getInt("function_code");
                    switch (flag) {

                        // 初始化成功回调
                        case 5001:
                            // The values are read but not kept; if any key is absent, getString
                            // throws and initAds is skipped.
                            jsonobj.getString("bd_uid");
                            jsonobj.getString("bd_token");
                            jsonobj.getString("bd_oauthid");
                            Log.i("log", "初始化成功");
                            initAds();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        DKPlatform mPlatform = DKPlatform.getInstance();
        boolean isLandScape = true;
        mPlatform.init(this, isLandScape, DKPlatformSettings.SdkMode.SDK_PAY,
                initcallback);

    }


    /**
     * 初始化百游广告
     */
    private void initAds() {
        DKPlatform mPlatform = DKPlatform.getInstance();
        IDKSDKCallBack callback = new IDKSDKCallBack() {
            @Override
            public void onResponse(String s) {

                Log.d("MainActivity", "bggameInit successparamString:" + s);
            }
        };
        // Reached only from the 5001 branch, and its callback just logs.
        mPlatform.bdgameInit(this, callback);
    }

}
