/*
 * Launch screen that decides, on each creation, whether to show the shell or go straight to the
 * game. onCreate sets up logging, analytics and stored settings and starts a background lookup of
 * the advertising id. It then either shows ShellAdapter's view and counts the showing, or posts
 * MSG_ENTER_GAME at once. While visible, onResume queues an automatic entry after the stored
 * timeout and onPause cancels it. The static instance lets exit and the handler reach the live
 * activity.
 */
package com.games.gp.sdks.shell;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.analysis.Analystics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class ShellMainActivity extends Activity {

    private static final int MSG_ENTER_GAME = 1;

    public ShellAdapter adapter;

    private boolean isDestroy = false;

    /**
     * Ignores the entry message once onDestroy has run, so a late message does nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ENTER_GAME && !isDestroy) {
                ShellManager.entryGame(instance);
            }
        }
    };

    public static void exit() {
        if (instance != null) {
            // The pending automatic entry is removed before finishing so it cannot fire during
            // teardown.
            instance.mHandler.removeMessages(MSG_ENTER_GAME);
            instance.finish();
        }
    }

    private void getAdvertisingId() {

        final Context context = getApplicationContext();

        // getAdvertisingIdInfo blocks, so it runs on its own thread; on success the id is stored
        // under __AdvertisingId__, and any failure only prints a stack trace.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    String adId = adInfo.getId();

                    DataCenter.SetStringToSp("__AdvertisingId__", adId);
                    Logger.d("AAID:" + adId);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static ShellMainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Facebook setup errors are swallowed so the shell still starts.
        try {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(this,
                        1,
                        new FacebookSdk.InitializeCallback() {
                            @Override
                            public void onInitialized() {
                                Log.e("Unity", "facebook onInitialized");
                            }
                        });
            }
        } catch (Exception e) {}

        Analystics.Init(this);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        GPSDK.staIshorizontal = metrics.widthPixels > metrics.heightPixels;

        // The no-title feature is requested before any setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Global.gameContext = this;

        // 初始化日志参数
        Logger.initLog(this);
        Logger.i("onCreate");

        // 查看当前sdk是否以debug模式打开
        AdSDKApi.checkIsDebugMode();

        instance = this;
        DataCenter.InitSp(this);
        Logger.initLog(this);

        // get AdvertisingId
        getAdvertisingId();

        // 是否启动shell下开关
        final int isShowShell = DataCenter.GetIntFromSp("isShow", 1);
        final int alreadyShowTimes = DataCenter.GetIntFromSp("already_show_times_shell", 0);
        final int maxShowShellTimes = DataCenter.GetIntFromSp("show_times", 999);
        // Defaults are shell on, shown 0 times and a cap of 999. Once the count reaches the cap,
        // e.g. 3 of 3, the shell is skipped on every later launch.
        if (alreadyShowTimes >= maxShowShellTimes) {
            mHandler.sendEmptyMessage(MSG_ENTER_GAME);
        } else {
            Logger.i("isAllowShowShell:" + isShowShell);

            boolean hasShellData = ShellManager.checkShellData(this);

            if (isShowShell == 1 && hasShellData) {
                Logger.i("begin shell");
                // The count rises only when the shell is actually shown, so skipped launches don't
                // use up the cap.
                DataCenter.SetIntToSp("already_show_times_shell", alreadyShowTimes + 1);
                // set true when begin to show shell
                AdSDKApi.needSendShellShowLog = true;
                adapter = new ShellAdapter();
                setContentView(adapter.initView(this));
                AdSDKApi.LoadData();
            } else {
                mHandler.sendEmptyMessage(MSG_ENTER_GAME);
            }
        }

    }

    @Override
    protected void onDestroy() {
        isDestroy = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always enters the game and consumes the key, so it never just closes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ShellManager.entryGame(instance);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the automatic entry so it can't fire while paused; onResume queues a fresh one.
        mHandler.removeMessages(MSG_ENTER_GAME);
    }

    @Override
    protected void onResume() {
        super.onResume();

        int time = DataCenter.GetIntFromSp("autoCloseTime", 99999);
        // autoCloseTime is in seconds, default 99999 (about 27.8 hours); 1000L keeps the product
        // in long, so values above 2,147,483 seconds don't overflow int.
        long delayTime = time * 1000L;
        mHandler.sendEmptyMessageDelayed(MSG_ENTER_GAME, delayTime);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analystics.StartActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analystics.StopActivity(this);
    }

}
