/*
 * Holds one promoted game's data parsed from JSON, builds a click callback that forwards events
 * with the game's id, and can write the data back as JSON.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.JsonUtils;

import org.json.JSONObject;

public class GameShowData {
	public int		id;
	public String	title;
	public String	description;
	public String	downloadUrl;
	public String	icon;
	public String	img;
	/**
	 * Starts at 1 for objects built directly, but Parse overwrites it with 0 when the JSON has no
	 * "screen" key.
	 */
	public int		screen	= 1;
	public String	banner;
	public String	packageName;

	public boolean	IsLogoReady	= true;
	public String	logoFilePath;
	public float rewardMul = 1f;

	/**
	 * Each field falls back to a default when its key is absent; any exception is logged and the
	 * partly filled object is still returned.
	 */
	public static GameShowData Parse(JSONObject json) {
		final GameShowData data = new GameShowData();
		try {
			data.id = JsonUtils.GetInt(json, "id", 0);
			data.title = JsonUtils.GetString(json, "title", "");
			data.description = JsonUtils.GetString(json, "description", "");
			data.downloadUrl = JsonUtils.GetString(json, "download_link", "");
			data.icon = JsonUtils.GetString(json, "icon", "");
			data.img = JsonUtils.GetString(json, "img", "");
			data.banner = JsonUtils.GetString(json, "banner", "");
			data.screen = JsonUtils.GetInt(json, "screen", 0);
			data.rewardMul = JsonUtils.GetFloat(json, "multiples", 1f);
			// packageName is derived from download_link: a value starting with "http" keeps only
			// the text after its last "/", e.g. "http.../abc" gives "abc", and any other value is
			// copied unchanged.
			data.packageName = data.downloadUrl;
			if (data.packageName.startsWith("http")) {
				final String url = data.packageName;
				data.packageName = url.substring(url.lastIndexOf("/") + 1);
			}
			// The id is copied into a final local so the anonymous callback can capture it.
			final int _id = data.id;
			data.clickEvt = new OnGameShowAdEvt() {
				@Override
				public void OnEvent(int type) {
					AdSDKApi.CallPushEvent(_id, type);
				}
			};
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return data;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("title", title);
			json.put("description", description);
			json.put("download_link", downloadUrl);
			json.put("icon", icon);
			json.put("img", img);
			json.put("screen", screen);
			// packageName is written under "url_scheme", a key Parse never reads, so a round trip
			// derives packageName again from download_link.
			json.put("url_scheme", packageName);
			json.put("banner", banner);
			json.put("multiples", rewardMul);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public OnGameShowAdEvt	clickEvt;

	public interface OnGameShowAdEvt {
		void OnEvent(int evt);
	}
}
