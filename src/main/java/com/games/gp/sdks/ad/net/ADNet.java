/*
 * Builds form-encoded POST requests to the ad service and returns each response body as a string.
 * Every request starts from the list given by getBasicParams and adds the adversion value, plus
 * request-specific fields in some methods, before HttpClientUtil.postString sends it. Any
 * exception is printed and turned into an empty string, so callers see "" both for a failed
 * request and for an empty reply.
 */
package com.games.gp.sdks.ad.net;

import android.content.Context;

import com.games.gp.sdks.account.BaseNet;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.HttpClientUtil;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushType;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ADNet extends BaseNet {
    /**
     * Sent as "adversion" with every request; nothing in this class changes it.
     */
    private String adVersion = "7";

    public ADNet(Context ctx) {
        super(ctx);
    }

    public String GetExitData() {
        ArrayList<BasicNameValuePair> params = getBasicParams();
        params.add(new BasicNameValuePair("adversion", adVersion));
        // The screen code is "1" when the static GPSDK.staIshorizontal flag is set and "2"
        // otherwise; GetGMGInfo and LoadGMGAd take the orientation as an argument instead.
        String screen = "2";
        if (GPSDK.staIshorizontal)
            screen = "1";
        params.add(new BasicNameValuePair("screen", screen));
        String url = "http://ad-service.example/apporder/gmgADIssue3";
        try {
            return HttpClientUtil.postString(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same request shape as GetExitData, but the caller's isHorzion decides the screen field: true
     * sends "1", false sends "2".
     */
    public String GetGMGInfo(boolean isHorzion) {
        ArrayList<BasicNameValuePair> params = getBasicParams();
        params.add(new BasicNameValuePair("adversion", adVersion));
        String screen = "2";
        if (isHorzion)
            screen = "1";
        params.add(new BasicNameValuePair("screen", screen));
        String url = "http://ad-service.example/apporder/getGmginfo";
        try {
            return HttpClientUtil.postString(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String LoadGMGAd(boolean isHorzion) {
        ArrayList<BasicNameValuePair> params = getBasicParams();
        params.add(new BasicNameValuePair("adversion", adVersion));
        String screen = "2";
        if (isHorzion)
            screen = "1";
        params.add(new BasicNameValuePair("screen", screen));
        String url = "http://ad-service.example/apporder/gmgadissue";
        try {
            return HttpClientUtil.postString(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends only the basic parameters plus adversion, with no screen field.
     */
    public String LoadServerAdConfig() {
        ArrayList<BasicNameValuePair> params = getBasicParams();
        params.add(new BasicNameValuePair("adversion", adVersion));

        String url = "http://ad-service.example/apporder/IosAdnew";
        try {
            return HttpClientUtil.postString(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" without any network call while AdSDKApi.isDebugMode is on or AdSDKApi.isSendLog
     * is off. Otherwise it adds the token from GPSDK.getToken(), the ad type as its numeric value
     * and the site as decimal text, so site 3 is sent as "3".
     */
    public String SendAdResult(String type, PushType adType, int site, String result) {
        if (AdSDKApi.isDebugMode)
            return "";
        if (AdSDKApi.isSendLog == false)
            return "";
        ArrayList params = getBasicParams();
        params.add(new BasicNameValuePair("adversion", adVersion));
        params.add(new BasicNameValuePair("token", GPSDK.getToken()));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("ad_type", "" + adType.value));
        params.add(new BasicNameValuePair("result", result));
        params.add(new BasicNameValuePair("site", "" + site));
        String url = "https://ad-service.example/apporder/addIosLog";
        try {
            return HttpClientUtil.postString(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
