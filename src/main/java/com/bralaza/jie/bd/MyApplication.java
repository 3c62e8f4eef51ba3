/*
 * Runs once per process before any activity. It initialises the game platform SDK, then the ad SDK
 * with online mode and debug on, then the analytics SDK with logging, process events and automatic
 * page collection enabled.
 */
package com.bralaza.jie.bd;

import android.app.Application;

import com.duoku.alone.ssp.DuoKuAdSDK;
import com.duoku.platform.single.DKPlatform;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        /*
         * 初始化百游sdk
         */
        DKPlatform.getInstance().invokeBDInitApplication(this);


        DuoKuAdSDK.getInstance().initApplication(this);//初始化百游广告SDK
        DuoKuAdSDK.getInstance().setOnline(true,this);//是否联网
        DuoKuAdSDK.getInstance().setDebug(true);//是否调试
        UMConfigure.setLogEnabled(true);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "baidu",
                UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setProcessEvent(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
}
