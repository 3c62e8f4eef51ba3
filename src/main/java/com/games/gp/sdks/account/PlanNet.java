/*
 * Wraps the SDK's HTTP endpoints for packs, log setup, recharge logs, CD keys, rankings and mail.
 * Each method starts from the shared parameter list that getBasicParams from BaseNet returns, adds
 * its own fields, and posts them through HttpClientUtil.postJSON. Methods returning String give
 * the response JSON as text, or an empty string on any exception; those returning JSONObject give
 * null instead.
 */
package com.games.gp.sdks.account;

import android.content.Context;

import com.games.gp.sdks.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PlanNet extends BaseNet {

    public PlanNet (Context context) {
	super(context);
    }

    public String getPacksList() {
	// Only this call passes the endpoint URL to getBasicParams.
	ArrayList<BasicNameValuePair> nameValuePairs = getBasicParams("http://api.sdk.example/bigbear/getPacksList");
	try {
	    return HttpClientUtil.postJSON("http://api.sdk.example/bigbear/getPacksList", nameValuePairs).toString();
	} catch (Exception e) {
	    Logger.printStackTrace(e);
	}		
	return "";
    }

    public String getLogInit() {
	ArrayList<BasicNameValuePair> nameValuePairs = getBasicParams();
	try {
	    return HttpClientUtil.postJSON("http://api.sdk.example/bigbear/getLogInit", nameValuePairs).toString();
	} catch (Exception e) {
	    Logger.printStackTrace(e);
	}		
	return "";
    }

    /**
     * The data argument is sent under the name score.
     */
    public String addRechargeLog(String token, String data) {
	List<BasicNameValuePair> nameValuePairs = getBasicParams();
	nameValuePairs.add(new BasicNameValuePair("token",token));
	nameValuePairs.add(new BasicNameValuePair("score",data));
	try {
	    return HttpClientUtil.postJSON("https://api.sdk.example/bigbear/addRechargeLog", nameValuePairs).toString();
	} catch (Exception e) {
	    Logger.printStackTrace(e);
	}		
	return "";
    }

    public String getCDKey(String token,String cdkey) {
	List<BasicNameValuePair> nameValuePairs = getBasicParams();
	nameValuePairs.add(new BasicNameValuePair("token",token));
	nameValuePairs.add(new BasicNameValuePair("cdkey",cdkey));
	try {
	    return HttpClientUtil.postJSON("https://api.sdk.example/bigbear/getCDKey", nameValuePairs).toString();
	} catch (Exception e) {
	    Logger.printStackTrace(e);
	}
	return "";
    }

    public JSONObject getRanksData(){

	try {
	    List<BasicNameValuePair> nameValuePairs= getBasicParams();
	    return HttpClientUtil.postJSON("http://api.sdk.example/ranks/getRanks", nameValuePairs);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * score is sent as its decimal string.
     */
    public JSONObject uploadRankScore(int score){

	try {
	    List<BasicNameValuePair> nameValuePairs = getBasicParams();
	    nameValuePairs.add(new BasicNameValuePair("score", ""+ score));
	    return HttpClientUtil.postJSON("http://api.sdk.example/ranks/setRanks", nameValuePairs);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    public JSONObject uploadUserRankData(){

	try {
	    List<BasicNameValuePair> nameValuePairs= getBasicParams();
	    return HttpClientUtil.postJSON("http://api.sdk.example/ranks/uploadUserInfo", nameValuePairs);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    public JSONObject getMailList(String token){

	try {
	    List<BasicNameValuePair> nameValuePairs = getBasicParams();
	    nameValuePairs.add(new BasicNameValuePair("token", token));
	    return HttpClientUtil.postJSON("https://api.sdk.example/game/getMailList", nameValuePairs);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }


}
