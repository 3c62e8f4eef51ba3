/*
 * Sends Google Analytics event and campaign hits for the SDK. Send and SendCampaignLog build a hit
 * map and post it as an MSG_SEND_LOG message through the inherited SendMessage. OnHandlerMessage
 * unpacks that message and calls DoSend, which sends the map on the shared static tracker. Init
 * creates the GoogleAnalytics instance and the tracker once, and DoSend calls it with the SDK's
 * stored context when no tracker exists yet. StartActivity and StopActivity forward activity
 * lifecycle reports once the library reports itself initialized.
 */
package com.games.gp.sdks.analysis;

import android.app.Activity;
import android.os.Message;

import com.games.gp.sdks.HandlerAble;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class Analystics extends HandlerAble{

    private static GoogleAnalytics Analytics;
    private static Tracker tracker;

    /**
     * Single instance that owns the message handling; every static sender posts through it.
     */
    private static Analystics Instance = new Analystics();

    private static final int MSG_SEND_LOG = 1;

    private Analystics() {

    }

    private void DoSend(Map<String,String> map){
        // When the SDK app id is 5000, the hit is dropped before any tracker is created.
        if(5000 == GPSDK.getAppId()){
            return ;
        }
        if (tracker == null){
            Init(AdSDKApi.GetContext());
        }
        tracker.send(map);
    }

    public static void Init(Activity context){
        // Repeated calls return at once, so the tracker is built and configured only once.
        if (Analytics!=null) return ;
        Analytics = GoogleAnalytics.getInstance(context);
        // The tracker configuration is the xml resource named global_tracker, looked up by name.
        int id = Utils.getId(context,"global_tracker","xml");
        tracker = Analytics.newTracker(id);
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);


    }

    public static void Send(String category,String action, String label){
        Logger.d("Analys:"+category+" , "+action+" , "+label);

        Map<String, String> map = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build();
        Message msg = new Message();
        msg.what = MSG_SEND_LOG;
        msg.obj = map;
        Instance.SendMessage(msg);

    }

    public static void SendCampaignLog(String s){
        Map<String,String> map = new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(s).build();
        Message msg = new Message();
        msg.what = MSG_SEND_LOG;
        msg.obj = map;
        Instance.SendMessage(msg);
    }

    public static void StartActivity(Activity activity){
        if(!Analytics.isInitialized()){
            return;
        }
        Analytics.reportActivityStart(activity);
    }

    public static void StopActivity(Activity activity){
        if(!Analytics.isInitialized()){
            return;
        }
        Analytics.reportActivityStop(activity);
    }

    @Override
    protected void OnHandlerMessage(Message msg) {
        switch (msg.what){
            case MSG_SEND_LOG:
                DoSend((Map<String, String>) msg.obj);
                break;
        }
    }
}
