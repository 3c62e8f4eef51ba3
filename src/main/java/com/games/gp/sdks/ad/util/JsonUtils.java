/*
 * Reads typed values from an org.json JSONObject, returning the caller's default when the object
 * is null, the key is absent or conversion fails. Each getter converts through the value's
 * toString, so JSON numbers and numeric strings both work, and failures are logged with the key.
 */
package com.games.gp.sdks.ad.util;

import com.games.gp.sdks.Logger;

import org.json.JSONObject;

public class JsonUtils {
	
	public static String GetString(JSONObject json, String key,
			String defaultValue) {
		if (null != json && json.has(key)) {
			try {
				Object obj = json.get(key);
				if (null != obj) {
					return obj.toString();
				}
			} catch (Exception e) {
				Logger.e("JsonUtils GetString Exception >> " + key);
				e.printStackTrace();
			}
		}
		return defaultValue;
	}

	public static float GetFloat(JSONObject json, String key,
			float defaultValue) {
		if (null != json && json.has(key)) {
			try {
				Object obj = json.get(key);
				if (null != obj) {
					// For example, a stored "2.5" and a stored 2.5 both yield 2.5f.
					return Float.parseFloat(obj.toString());
				}
			} catch (Exception e) {
				Logger.e("JsonUtils GetFloat Exception >> " + key);
				e.printStackTrace();
			}
		}
		return defaultValue;
	}

	public static int GetInt(JSONObject json, String key, int defaultValue) {
		if (null != json && json.has(key)) {
			try {
				Object obj = json.get(key);
				if (null != obj) {
					// A stored 7 or "7" gives 7; a stored 3.0 becomes "3.0", fails parseInt and
					// returns defaultValue.
					return Integer.parseInt(obj.toString());
				}
			} catch (Exception e) {
				Logger.e("JsonUtils GetInt Exception >> " + key);
				e.printStackTrace();
			}
		}
		return defaultValue;
	}
}
