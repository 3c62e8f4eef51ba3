/*
 * Splash screen that initialises the ad SDK, shows a splash ad in a full-screen container 500 ms
 * after success, then hands over to MainActivity. A failed ad hands over at once and a failed init
 * just finishes. A close callback hands over only when the activity is in the foreground. canJump
 * and isBackGround, moved by onPause, onResume and onStop, hold back a close that arrives while
 * paused until the next resume, and back is swallowed so it cannot skip the ad.
 */
package com.bralaza.jie.bd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.duoku.alone.ssp.DuoKuAdSDK;
import com.duoku.alone.ssp.entity.ViewEntity;
import com.duoku.alone.ssp.listener.InitListener;
import com.duoku.alone.ssp.listener.TimeOutListener;

public class StartaADActivity extends Activity {
    private FrameLayout container;
    /**
     * True while resumed; onPause clears it, and a close arriving while it is false sets it back
     * so onResume can jump.
     */
    public boolean canJump = false;
    /**
     * Set by onStop and cleared at the start of onResume, before any held-back jump.
     */
    public boolean isBackGround = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        //隐藏标题\statusbar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(linearLayout);

        //sdk初始化
        initSDK();

        //开屏广告布局容器传入
        container = new FrameLayout(this);
        // Height 0 with weight 1 makes the container take the layout's free height, here all of it
        // since it is the only child.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1;
        linearLayout.addView(container, layoutParams);
    }

    /**
     * SDK 初始化
     **/
    private void initSDK() {
        // Code 0 means success; any other code finishes without ever reaching MainActivity.
        DuoKuAdSDK.getInstance().init(this, new InitListener() {
            @Override
            public void onBack(int i, String s) {
                if (i == 0) {//初始化成功，展示闪屏广告。
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getSplashScreenView();
                        }
                    }, 500);
                } else {//初始化失败，关闭页面
                    finish();
                }
            }
        });

    }

    public void getSplashScreenView() {
        final ViewEntity splashScreenViewEntity = new ViewEntity();
        splashScreenViewEntity.setType(2);
        splashScreenViewEntity.setDirection(2);
        splashScreenViewEntity.setSeatId(2052633);
        DuoKuAdSDK.getInstance().showSplashScreenView(StartaADActivity.this, splashScreenViewEntity, container, new TimeOutListener() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailed(int errCode) {
                // A failed splash skips canJump and isBackGround and starts MainActivity at once.
                Log.i("ad_", "闪屏错误 ： " + errCode);
                try {
                    Intent intent = new Intent(StartaADActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClick(final int type) {

                Log.i("ad_", "闪屏关闭回调 ： " + type);
                // The flags and the activity start are handled on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only type 1 is treated as the close; other types are just logged.
                            if (type == 1) {
                                next();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });


    }

    /**
     * 处理跳转逻辑
     */
    private void next() {
        Log.i("ad_", "闪屏关闭回调是否跳转 ： " + canJump);
        // For example, while resumed canJump is true, so a close starts MainActivity. While paused
        // it is false, so it only becomes true, and onResume calls next again.
        if (canJump) {
            if (!isBackGround) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } else {
            canJump = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isBackGround = false;
        if (canJump) {
            next();
        }
        // Set after the check so later closes jump at once.
        canJump = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marked as background so next() will not start MainActivity. canJump stays as onPause and
        // next() left it, so onResume jumps only for a close that came meanwhile.
        isBackGround = true;
    }

    @Override
    protected void onDestroy() {
        // Tells the ad SDK the splash screen is being destroyed before the activity's own
        // teardown.
        DuoKuAdSDK.getInstance().onDestorySplash();
        super.onDestroy();
    }

    /**
     * 禁止返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back; other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
