/*
 * Handles install-referrer broadcasts. Each intent first goes to the analytics
 * CampaignTrackingReceiver. DataCenter.InitSp then prepares storage, and the referrer extra is
 * split on & and =. Each trimmed key and value is stored through Global.setChannelValue. Pieces
 * that are empty or lack = are skipped, and any exception stops processing and is printed rather
 * than thrown.
 */
package com.games.gp.sdks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.ad.util.DataCenter;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class PlayCampaignReceiver extends BroadcastReceiver
{
	private final static String LOGTAG = "PlayCampaignReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		new CampaignTrackingReceiver().onReceive(context, intent);
		try
		{
			// The receiver may run with no activity, so the preferences are opened from its context.
			DataCenter.InitSp(context);
			Bundle extras = intent.getExtras();
			if(extras == null)
			{
				return;
			}
			String referrer = extras.getString("referrer");
			
			if(TextUtils.isEmpty(referrer))
			{
				return;
			}
			
			String[] referrerArr = referrer.split("&");
			if(referrerArr == null || referrerArr.length == 0)
			{
				return;
			}
			for(int i = 0; i < referrerArr.length; i++)
			{
				String ref = referrerArr[i];
                try
                {
                    if (TextUtils.isEmpty(ref) || !ref.contains("="))
                    {
                        continue;
                    }

                    // Only the first two parts are used: "a=b=c" stores key a with value b, "=x"
                    // gives an empty key and x, and "a=" splits to one part and is skipped.
                    String[] paraQueArr = ref.split("=");
                    if (paraQueArr == null || paraQueArr.length < 2)
                    {
                        continue;
                    }


                    Global.setChannelValue(paraQueArr[0].trim(), paraQueArr[1].trim());
                    Logger.d("referrer=" + paraQueArr[0].trim()+ " = "+paraQueArr[1].trim());

                }catch (Exception e)
                {
                    e.printStackTrace();
                    // A failure on one pair ends the loop, so later pairs are not stored.
                    return;
                }
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

}
