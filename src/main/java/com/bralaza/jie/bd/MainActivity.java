/*
 * Hosts the Unity player as the entire content view and forwards lifecycle, focus, configuration,
 * memory and input events to it, while reporting pause and resume to the analytics agent. A Timer
 * on its own thread fires every 25 seconds and posts message 1 to a Handler. That Handler runs
 * chooseAdStyle on the main thread, where the activity and the handler are created. exitGame posts
 * message 0 instead, which goes through the platform's exit call, and its callback finishes the
 * activity. onDestroy stops the timer and queued ticks before quitting Unity.
 */
package com.bralaza.jie.bd;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {


    /**
     * Created in onCreate; every forwarding method below assumes it exists.
     */
    protected UnityPlayer mUnityPlayer;

    private Activity mactivity;
    /**
     * Rotation counter for chooseAdStyle, raised by one on every tick whichever ad is shown.
     */
    private int index = 1; //计数器
    private Timer timer = new Timer();

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept for the handler's exit call and for AdUtils, which needs the activity before the
        // first tick.
        mactivity = this;

        // Must come before any content is set; the super.onCreate that follows also starts the SDK
        // setup in BaseActivity.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBX_8888);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        AdUtils.getInstance().initActivity(mactivity);

        // The first tick comes after 25 000 ms and then every 25 000 ms, so ads fire at 25 s, 50
        // s, 75 s and so on.
        timer.schedule(timerTask, 25 * 1000, 25 * 1000);        //延时执行


    }
    /**
     * A what of 0 runs the exit flow and a what of 1 is an ad tick; other codes are ignored.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Log.i("ceshi", "ceshi");
                    DKPlatform mPlatform = DKPlatform.getInstance();
                    // The response string is not read, so any response finishes the activity; an
                    // exception from that is logged.
                    mPlatform.bdgameExit(mactivity, new IDKSDKCallBack() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                //在这里加入退出确认框（可选）

                                exit();
                            } catch (Exception e) {
                                Log.e("", e.getMessage());
                            }
                        }
                    });

                    break;
                case 1:

                    chooseAdStyle();

                    break;
                default:
                    break;
            }
        }

    };


    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer's thread, so the ad work is only handed over from here and never
            // done directly.
            Message message = new Message();
            message.what = 1;
            mhandler.sendMessage(message);
        }
    };

    // Quit Unity
    @Override
    protected void onDestroy() {
        // The ad timer and its pending tick stop, and Unity is shut down, before the activity's
        // own teardown.
        timer.cancel();
        mhandler.removeMessages(1);
        mUnityPlayer.quit();

        super.onDestroy();
    }

    // Pause Unity
    @Override
    protected void onPause() {


        super.onPause();

        // Unity pauses after the framework's pause; the page name must match the one started in
        // onResume.
        mUnityPlayer.pause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("bralaza");
    }

    // Resume Unity
    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("bralaza");

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Force injection of multiple-type key events by overriding dispatchKeyEvent().
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only multiple-key events are injected here; the rest go through normal dispatch into
        // onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called, so the Activity's default key handling does not run and Unity's
        // result decides whether the key counts as handled.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replace the activity's intent with the newest one.
        setIntent(intent);
    }

    // Low Memory Unity
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    // Trim Memory Unity
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level reaches Unity; other levels go to the framework alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    /**
     * 根据计数器取相应的广告样式 并完成展示
     */
    private void chooseAdStyle() {
        //相隔时间点可以自行修改
        // index starts at 1, giving banner (1), interstitial (2), banner (3), banner (4),
        // interstitial (5). That is one interstitial per three ticks, or one every 75 s.
        switch (index % 3) {
            // Cases 0 and 1 both show a banner at position 2 and differ only in their log text.
            case 0:
                AdUtils.getInstance().getADBanner(2, mUnityPlayer);
                Log.i("banner", String.valueOf(index) + "一次");
                index++;
                break;
            case 1:
                AdUtils.getInstance().getADBanner(2, mUnityPlayer);
                Log.i("banner", String.valueOf(index) + "liang" + "次");
                index++;
                break;
            // Reached for index 2, 5, 8 and so on.
            case 2:
                AdUtils.getInstance().getBlockView();
                Log.i("插屏", String.valueOf(index) + "一次");
                index++;
                break;
            default:
                break;
        }

    }

    /**
     * Called from the exit callback; finishing leads to onDestroy, which stops the timer and
     * Unity.
     */
    private void exit() {
        mactivity.finish();

    }

    public void exitGame() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                // The string rides along as obj, but the handler reads only what.
                Message message = mhandler.obtainMessage(0, "退出");

                mhandler.sendMessage(message);
            }
        }).start();
    }

}
