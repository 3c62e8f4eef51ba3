/*
 * Process-wide static state shared across the SDK, plus channel values kept in DataCenter's
 * shared-preferences store under string keys. Reads return "none" for a key that was never set,
 * and getChannelName reads the "utm_source" key.
 */
package com.games.gp.sdks.account;

import android.content.Context;

import com.games.gp.sdks.ad.util.DataCenter;

public class Global {
	public static Context gameContext = null;
	public static int appId = -1;
	public static int loginType = -1;
	public static User curAccount = null;
	public static int totalPrice = 0;
	public final static String GOOGLE_PLAY_PKG_NAME = "com.android.vending";
	public static long curTime = 1;
	public static long regTime = 1;
	public static boolean isShowFullPage = false;

	public static String getChannelName() {

		String trackValue = DataCenter.GetStringFromSp("utm_source", "none");
		return trackValue;
	}

	public static String getChannelSource(String key) {

		String value = DataCenter.GetStringFromSp(key, "none");
		return value;
	}

	public static void setChannelValue(String key, String value) {
		DataCenter.SetStringToSp(key, value);
	}

}
