/*
 * Collects device, app, locale, channel and attribution data into one flat JSON object of request
 * parameters. getBasicParams takes the context from AdSDKApi and queries Sysgetter, Utils, Global,
 * GPSDK and DataCenter, guarding most fields with their own try so a failure drops only that key.
 * The signing helpers read the first package signature and turn its X.509 certificate into a
 * serial-number string for the singingPkg field.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.DisplayMetrics;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

import org.json.JSONObject;

public class BasicParams {
	/**
	 * The channel id is cached across calls. A null or empty lookup result leaves it to be fetched
	 * again on the next call.
	 */
	private static String cid = "";
	public static JSONObject getBasicParams()
	{
		Context context = AdSDKApi.GetContext();
		JSONObject json = new JSONObject();
		if (cid == null || "".equals(cid)) {
			cid = Utils.getChannelId(context);
		}
		try {
			DisplayMetrics dm = Sysgetter.getDisplayMetrics();
			// Numeric values are put as strings, so the receiver gets text for screen size, flags,
			// ids and version code.
			json.put("screen_width", String.valueOf(dm.widthPixels));
			json.put("screen_height", String.valueOf(dm.heightPixels));
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		try {
			//是否有googleplay
			json.put("has_google_market", Utils.isInstallGooglePlay(context) ? String.valueOf(1) : String.valueOf(0));
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		try {
			json.put("operator", Sysgetter.getSimOperator());
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		try {
			json.put("language", Locale.getDefault().getLanguage());
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		try {
			json.put("country", Locale.getDefault().getCountry());
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		try {
			json.put("sdkVer", "1");
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		try {
			json.put("regTime",Global.regTime+"");
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		try {
			//包名
			json.put("package_name", context.getPackageName());
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		try {
			json.put("net_type", String.valueOf(Sysgetter.getNetType()));
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		try {
			json.put("app_id", String.valueOf(GPSDK.getAppId()));
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		
		try {
			json.put("version", Utils.getVersion(context));
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		
		try {
			json.put("mobile",  Build.MODEL);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		try {
			json.put("versionCode", String.valueOf(Utils.getVersionCode(context)));
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		
		try {
			json.put("singingPkg", getSinging());
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		
		// Filled from the same GPSDK.getAppId value as app_id.
		try {
			json.put("gameid",String.valueOf(GPSDK.getAppId()));
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		
		try {
			json.put("opName",Utils.getOpName());
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		try {
			json.put("guid",GPSDK.getUid());
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		
		try {
			json.put("uuid",Utils.getUuid());
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		
		try {
			// These six keys share one try, so an exception in any lookup skips the keys after it
			// in this block.
			json.put("channel_id",cid);
			json.put("utm_source",Global.getChannelSource("utm_source"));
			json.put("utm_medium",Global.getChannelSource("utm_medium"));
			json.put("utm_term",Global.getChannelSource("utm_term"));
			json.put("utm_content",Global.getChannelSource("utm_content"));
			json.put("utm_campaign",Global.getChannelSource("utm_campaign"));
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		try {
			// Falls back to an empty string when no advertising id is stored under that key.
			json.put("ifa", DataCenter.GetStringFromSp("__AdvertisingId__",""));
		} catch (Exception e)
		{
			Logger.printStackTrace(e);
		}
		return json;
	}
	
	public static String getSingInfo(Context context) {
		try {
			// Only the first signature is used. An empty array or a null context throws here,
			// which is caught and yields "".
			Signature[] signs = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			Signature sign = signs[0];
			return parseSignature(sign.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	private static String  getSinging() {
		Context context = AdSDKApi.GetContext();
		return BasicParams.getSingInfo(context);
	}
	
	public static String parseSignature(byte[] signature)
	{ 
	    try {
			CertificateFactory certFactory =CertificateFactory.getInstance("X.509");
			// Expects the encoded certificate bytes that Signature.toByteArray returns. The serial
			// number is a BigInteger rendered in decimal.
			X509Certificate cert =(X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature)); 
			String signNumber = cert.getSerialNumber().toString();
			// Writes the serial to standard output on every call.
			System.out.println("signNumber:" + signNumber);
			return signNumber;
			
		} catch (CertificateException e) {
			e.printStackTrace();
		}
	    // A parse failure returns the empty string, the same fallback as getSingInfo.
	    return "";
	}
}
