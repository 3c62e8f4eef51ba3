/*
 * Main game activity that starts the SDK services and routes system callbacks to them. onCreate
 * records itself in the static mainAct and requests permissions. DoInit then installs the crash
 * handler and a home-button watcher, and the exit manager and the two share managers are set up,
 * with the share managers adding result listeners. onActivityResult passes each result to those
 * listeners before payment or the base class handles it. Permission results go to PermissionUtils,
 * and onResume shows an ad after a return from the home button.
 */
package com.games.gp.sdks;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.HomeWatcher;
import com.games.gp.sdks.account.log.LogCache;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.analysis.Analystics;
import com.games.gp.sdks.exit.ExitPushManager;
import com.games.gp.sdks.pay.Payment;
import com.games.gp.sdks.share.FacebookShareManager;
import com.games.gp.sdks.share.OnResultListener;
import com.games.gp.sdks.share.TwitterShareManager;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

public class SDKMainActivity extends UnityPlayerActivity
{
    public static SDKMainActivity mainAct;
    /**
     * Set on a short home press and cleared on each resume, so only the first resume after it can
     * show an ad.
     */
    private boolean isBackForHome = false;
    /**
     * Filled in onCreate, and each listener sees every activity result whatever its request code.
     */
    private ArrayList<OnResultListener> mActivityResultCallbacks = new ArrayList<OnResultListener>();

    /**
     * Only logs the code; a grant or a denial (-1) leads to no other action here.
     */
    public PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            Logger.d("onPermissionGranted:" + requestCode);
        }
    };

    private void DoInit()
    {
        Global.gameContext = this;
        Log.e("Unity", "DoInit");
        // Replaces the process-wide default handler, so an uncaught throwable on any thread
        // without its own handler is reported and ends the process.
        Thread.setDefaultUncaughtExceptionHandler(new GMGUncaughtExceptionHandler());

        HomeWatcher mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener()
        {
            @Override
            public void onHomePressed ()
            {
                isBackForHome = true;
                // Both short and long presses flush LogCache, but only a short press marks the
                // return for an ad.
                LogCache.flush();
            }

            @Override
            public void onHomeLongPressed ()
            {
                LogCache.flush();
            }
        });
        mHomeWatcher.startWatch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(mActivityResultCallbacks != null && mActivityResultCallbacks.size() > 0)
        {
            ActivityResultData ard = new ActivityResultData();
            ard.requestCode = requestCode;
            ard.resultCode =resultCode;
            ard.intent = data;

            for (int i = 0; i < mActivityResultCallbacks.size(); i++)
            {
                OnResultListener orl = mActivityResultCallbacks.get(i);
                if(orl != null)
                {
                    orl.OnResult(true, ard);
                }
            }
        }

        // Request code 7901 goes to Payment and skips the base class; the listeners above have
        // already seen it too.
        if(requestCode == 7901)
        {
            Payment.HandleActivityResult(requestCode, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mainAct = this;
        // Runs before DoInit, so the crash handler is not yet installed during this call.
        PermissionUtils.requestMultiPermissions(this, mPermissionGrant);
        DoInit();
        ExitPushManager.getInstance().Initialize(this);

        OnResultListener twl = TwitterShareManager.Init(this);
        if(twl != null)
        {
            mActivityResultCallbacks.add(twl);
        }

        OnResultListener fbl = FacebookShareManager.Init(this);
        if(fbl != null)
        {
            mActivityResultCallbacks.add(fbl);
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Analystics.StopActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        Logger.d("onRequestPermissionsResult");
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // No ad is shown while BaseChannel reports a video or ad view on screen, and the flag is
        // cleared either way.
        if(isBackForHome && !BaseChannel.hasVideoOrAdViewShowing)
        {
            AdSDKApi.Show(0, null);
        }

        isBackForHome = false;
    }
}
