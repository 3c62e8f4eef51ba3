/*
 * Stand-in for the Baidu (Duoku) ad SDK. The ad network is not rebuilt: it starts when set online,
 * and each ad is a plain placeholder naming its seat id (a splash that closes itself after a few
 * seconds, a banner in the given container, an interstitial dialog with a close button). Offline,
 * or with no seat id, an ad fails through its listener.
 */
package com.duoku.alone.ssp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duoku.alone.ssp.entity.ViewEntity;
import com.duoku.alone.ssp.listener.InitListener;
import com.duoku.alone.ssp.listener.TimeOutListener;

public class DuoKuAdSDK {

    private static final String TAG = "DuoKuAdSDK";
    /** How long the splash placeholder stays before it reports its close. */
    public static final long SPLASH_MILLIS = 3000;
    public static final int ERROR_OFFLINE = -1;
    public static final int ERROR_NO_AD = -2;

    private static DuoKuAdSDK instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean online;
    private View splashView;
    private Runnable splashClose;

    public static synchronized DuoKuAdSDK getInstance() {
        if (instance == null) {
            instance = new DuoKuAdSDK();
        }
        return instance;
    }

    public void initApplication(Application application) {
        Log.i(TAG, "initApplication " + application.getPackageName());
    }

    public void setOnline(boolean online, Context context) {
        this.online = online;
        Log.i(TAG, "setOnline " + online);
    }

    public void setDebug(boolean debug) {
        Log.i(TAG, "setDebug " + debug);
    }

    public void init(Activity activity, final InitListener listener) {
        final boolean started = online;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    listener.onBack(0, "init success");
                } else {
                    listener.onBack(ERROR_OFFLINE, "offline");
                }
            }
        });
    }

    public void showSplashScreenView(Activity activity, ViewEntity entity, final ViewGroup container, final TimeOutListener listener) {
        int error = check(entity);
        if (error != 0 || container == null) {
            listener.onFailed(error != 0 ? error : ERROR_NO_AD);
            return;
        }
        onDestorySplash();
        splashView = placeholder(activity, "Splash ad\nseat " + entity.getSeatId(), Color.rgb(255, 193, 7), Color.BLACK);
        container.addView(splashView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        System.out.println("[ad] Duoku splash shown: " + entity);
        listener.onSuccess(String.valueOf(entity.getSeatId()));
        splashClose = new Runnable() {
            @Override
            public void run() {
                splashClose = null;
                System.out.println("[ad] Duoku splash closed");
                listener.onClick(1);
            }
        };
        handler.postDelayed(splashClose, SPLASH_MILLIS);
    }

    public void onDestorySplash() {
        if (splashClose != null) {
            handler.removeCallbacks(splashClose);
            splashClose = null;
        }
        if (splashView != null && splashView.getParent() != null) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        }
        splashView = null;
    }

    public void showBannerView(Activity activity, ViewEntity entity, FrameLayout container, TimeOutListener listener) {
        int error = check(entity);
        if (error != 0) {
            listener.onFailed(error);
            return;
        }
        TextView banner = placeholder(activity, "Banner ad seat " + entity.getSeatId(), Color.rgb(33, 150, 243), Color.WHITE);
        banner.setTag(TAG);
        container.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * activity.getResources().getDisplayMetrics().density), Gravity.BOTTOM));
        System.out.println("[ad] Duoku banner shown: " + entity);
        listener.onSuccess(String.valueOf(entity.getSeatId()));
    }

    public void hideBannerView(Activity activity, FrameLayout container) {
        View banner = container.findViewWithTag(TAG);
        if (banner != null) {
            container.removeView(banner);
            System.out.println("[ad] Duoku banner hidden");
        }
    }

    public void showBlockView(Activity activity, ViewEntity entity, final TimeOutListener listener) {
        int error = check(entity);
        if (error != 0) {
            listener.onFailed(error);
            return;
        }
        final Dialog dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(placeholder(activity, "Interstitial ad\nseat " + entity.getSeatId(), Color.rgb(76, 175, 80), Color.WHITE),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                System.out.println("[ad] Duoku interstitial closed");
                listener.onClick(1);
            }
        });
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.show();
        System.out.println("[ad] Duoku interstitial shown: " + entity);
        listener.onSuccess(String.valueOf(entity.getSeatId()));
    }

    private int check(ViewEntity entity) {
        if (!online) {
            return ERROR_OFFLINE;
        }
        return entity.getSeatId() <= 0 ? ERROR_NO_AD : 0;
    }

    private static TextView placeholder(Context context, String text, int background, int textColor) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(background);
        view.setTextColor(textColor);
        return view;
    }
}
