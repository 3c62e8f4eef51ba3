/*
 * Gives callers string results for pack, log, recharge, CD-key and ranking requests by passing
 * them to one PlanNet, and classifies how the app is being started compared with the last recorded
 * login. getLoginType compares the app id, version code and channel stored in the login_type_file
 * preferences with the current values. It records the current values whenever the result is not
 * NORMAL_LOGIN_TYPE, so an immediate repeat call returns NORMAL_LOGIN_TYPE.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class PlaneBiz {
    /**
     * Return values of getLoginType.
     */
    private static final int NORMAL_LOGIN_TYPE = 0;
    private static final int SAME_CHANNELID_UPDATE_TYPE = 1;
    private static final int DIFFERENT_CHANNELID_UPDATE_TYPE = 2;
    private static final int FIRST_LOGIN_TYPE = 3;

    public Context mContext = null;
    public PlanNet net = null;

    public PlaneBiz (Context context) {
	mContext = context;
	net = new PlanNet(context); 
    }

    public String getPacksList(){
	return net.getPacksList();
    }

    public String getLogInit(){
	return net.getLogInit();
    }

    public String addRechargeLog(String token, String data){
	return net.addRechargeLog(token,data);
    }

    public String getCDKey(String token,String cdkey){
	return net.getCDKey(token,cdkey);
    }

    /**
     * Any missing stored value (zero or empty) or a different app id gives FIRST_LOGIN_TYPE (3);
     * otherwise a changed channel gives 2, the same channel with a changed version code gives 1,
     * and an exact match gives 0. For example, stored version 5 and current version 6 on the same
     * channel return 1 and store 6. An exception before classification returns 0.
     */
    public int getLoginType() {
	int loginType = NORMAL_LOGIN_TYPE;

	try {
	    SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_type_file", Context.MODE_PRIVATE);
	    int lastLoginAppId = sharedPreferences.getInt("login_appid_key", 0);
	    int lastloginVersionCode = sharedPreferences.getInt("login_versioncode_key", 0);
	    String lastloginChannelId = sharedPreferences.getString("login_channelid_key", "");

	    int currentVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
	    String currentChannelId = Utils.getChannelId(mContext);

	    if (lastLoginAppId == 0 || "".equals(lastloginChannelId)
		    || (lastloginVersionCode == 0)
		    || lastLoginAppId != GPSDK.getAppId()) {
		loginType = FIRST_LOGIN_TYPE;
	    } else if (currentChannelId.equals(lastloginChannelId)) {
		if (currentVersionCode == lastloginVersionCode) {
		    loginType = NORMAL_LOGIN_TYPE;
		} else {
		    loginType = SAME_CHANNELID_UPDATE_TYPE;
		}
	    } else {
		loginType = DIFFERENT_CHANNELID_UPDATE_TYPE;
	    }

	    if (loginType != NORMAL_LOGIN_TYPE) {
		writeSharedPreferences(sharedPreferences, GPSDK.getAppId(),
			currentVersionCode, currentChannelId);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return loginType;
    }

    /**
     * commit writes the three values to storage synchronously.
     */
    private void writeSharedPreferences(SharedPreferences sharedPreferences, int appid, int version, String channelid) {
	SharedPreferences.Editor edit = sharedPreferences.edit();
	edit.putInt("login_appid_key", appid);
	edit.putInt("login_versioncode_key", version);
	edit.putString("login_channelid_key", channelid);
	edit.commit();
    }

    /**
     * The ranking wrappers turn a null network result into an empty string, matching the String
     * methods of PlanNet.
     */
    public String getRanksData(){
	JSONObject res = net.getRanksData();
	return res == null ? "" : res.toString();
    }

    public String uploadRankScore(int score){
	JSONObject res = net.uploadRankScore(score);
	return res == null ? "" : res.toString();
    }

    public String uploadUserRankData(){
	JSONObject res = net.uploadUserRankData();
	return res == null ? "" : res.toString();
    }


}
