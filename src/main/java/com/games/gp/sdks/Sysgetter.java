/*
 * Static helpers that read device, network, display and storage facts through the activity
 * returned by AdSDKApi.GetContext(). Each helper fetches its system service on every call. Any
 * exception becomes a fallback value instead of propagating: an empty string, false, -1 or blank
 * display metrics.
 */
package com.games.gp.sdks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;

@SuppressWarnings("deprecation")
@SuppressLint({ "DefaultLocale", "MissingPermission" })
public class Sysgetter {

	private static Activity getAct() {
		return AdSDKApi.GetContext();
	}
	
	private static TelephonyManager getTelephonyMgr() {
		try {
			return (TelephonyManager) getAct().getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static ConnectivityManager getConnectivityMgr() {
		try {
			return (ConnectivityManager) getAct().getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static WindowManager getWindowMgr() {
		try {
			return  (WindowManager) getAct().getSystemService(Context.WINDOW_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static DisplayMetrics getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		try {
			WindowManager windowMgr = getWindowMgr();
			if(windowMgr==null) {
				// Without a window manager, the metrics keep their default values.
				return dm;
			}
			windowMgr.getDefaultDisplay().getMetrics(dm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dm;
	}

	public static String getSimOperator() {
		try {
			// A null manager makes this call throw; the throw is caught and the caller gets an
			// empty string, and the two methods below work the same way.
			return getTelephonyMgr().getSimOperator();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
    public static String getSimSerialNumber() {
        try {
            return getTelephonyMgr().getSimSerialNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

	public static String getImei() {
		try {
			return getTelephonyMgr().getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	public static boolean isNetWorking() {
		try {
			ConnectivityManager connectMgr = getConnectivityMgr();
			if(connectMgr==null) {
				return false;
			}
			NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
			// Counts as online only when there is an active network and it reports itself as
			// available.
			if (networkInfo != null && networkInfo.isAvailable()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static int getNetType() {
		try {
			ConnectivityManager connectMgr = getConnectivityMgr();
			if(connectMgr==null) {
				return -1;
			}
			NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				// Returns 1 for Wi-Fi and 2 for any other available type; returns -1 when there is
				// no usable network or no manager.
				int netType = networkInfo.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					return 1;
				} else {
					return 2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public static String getPath(String name) {
		boolean has = Tools.hasSdCard(getAct());
		// Example: getPath("log.txt") gives the external storage root plus /log.txt when
		// Tools.hasSdCard is true, and /data/data/<package>/log.txt otherwise.
		String result = has ? Environment.getExternalStorageDirectory().getPath() : ("/data/data/" + getAct().getPackageName());

		return result + "/" + name;
	}
	
	public static String getSDCardPathOnly(String extra) {
		boolean has = Tools.hasSdCard(getAct());
		// Unlike getPath(), this returns an empty string instead of an internal path when there is
		// no card.
		return has ? (Environment.getExternalStorageDirectory().getPath() + "/" + extra) : "";
	}
}
