/*
 * Sends Firebase Analytics events through the same static API as the Google Analytics sender. Send
 * packs category, action and label into the ITEM_ID, ITEM_NAME and CONTENT_TYPE params of a
 * Bundle, while SendCampaignLog puts only the campaign string in ITEM_ID. Both post the bundle as
 * an MSG_SEND_LOG message, and OnHandlerMessage passes it to DoSend. DoSend creates the
 * FirebaseAnalytics instance first if needed, then logs the bundle. StartActivity and StopActivity
 * do nothing.
 */
package com.games.gp.sdks.analysis;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.games.gp.sdks.HandlerAble;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalystics extends HandlerAble {
    private static FirebaseAnalytics Analytics;

    private static FirebaseAnalystics Instance = new FirebaseAnalystics();

    private static final int MSG_SEND_LOG = 1;

    private FirebaseAnalystics() {

    }

    private void DoSend(Bundle b){
        if (Analytics == null){
            Init(AdSDKApi.GetContext());
        }
        // Every event uses the same SELECT_CONTENT name, so only the params tell events apart.
        Analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
    }

    public static void Init(Activity context){
        if (Analytics!=null) return ;
        // The instance comes from the SDK's stored context, not from the context argument.
        Analytics = FirebaseAnalytics.getInstance(AdSDKApi.GetContext());
    }

    public static void Send(String category,String action, String label){
        Logger.d("Analys:"+category+" , "+action+" , "+label);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, category);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, label);

        Message msg = new Message();
        msg.what = MSG_SEND_LOG;
        msg.obj = bundle;
        Instance.SendMessage(msg);
    }

    public static void SendCampaignLog(String s){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, s);
        Message msg = new Message();
        msg.what = MSG_SEND_LOG;
        msg.obj = bundle;
        Instance.SendMessage(msg);
    }

    public static void StartActivity(Activity activity){

    }

    public static void StopActivity(Activity activity){

    }

    @Override
    protected void OnHandlerMessage(Message msg) {
        switch (msg.what){
            case MSG_SEND_LOG:
                DoSend((Bundle) msg.obj);
                break;
        }
    }
}
