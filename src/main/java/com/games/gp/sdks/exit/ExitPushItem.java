package com.games.gp.sdks.exit;

import com.games.gp.sdks.ad.util.JsonUtils;

import org.json.JSONObject;

/**
 * One promoted game of the exit prompt.
 */
public class ExitPushItem {
    public int id;
    /** An http/www link, or the store package id (optionally followed by "&referrer..."). */
    public String linkUrl = "";
    /** The image shown in the exit prompt. */
    public String imgUrl = "";

    /**
     * The item with the given id from its JSON object ("linkUrl", "imgUrl"), or null when there
     * is no object.
     */
    public static ExitPushItem Parse(int id, JSONObject json) {
        if (json == null) {
            return null;
        }
        ExitPushItem item = new ExitPushItem();
        item.id = id;
        item.linkUrl = JsonUtils.GetString(json, "linkUrl", "");
        item.imgUrl = JsonUtils.GetString(json, "imgUrl", "");
        return item;
    }
}
