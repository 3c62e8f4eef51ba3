/*
 * Holds one MobiGame video offer parsed from JSON: its numeric id, video, image and link
 * addresses, plus local paths filled in after download. Parse builds an item only when all three
 * addresses are present, and returns null otherwise.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.util.JsonUtils;

import org.json.JSONObject;

/**
 * MobiGame视频对象
 */
public class MobiGameVideoItem {
    public int id;
    public String videoUrl = "";
    public String imageUrl = "";
    public String linkPath = "";
    /**
     * Not read from JSON; Parse copies the SDK's current orientation flag into it.
     */
    public boolean isVideoLandscape;
    // 下载后的本地地址
    public String localVideoPath = "";
    public String localVideoImagePath = "";

    /**
     * Package-private counter starting at zero for each new item.
     */
    int tryLoadTimes = 0;

    public MobiGameVideoItem() {
    }

    /**
     * Returns null instead of throwing: both a parse exception and an empty video_link, image or
     * issue_link reject the entry, while a missing id defaults to 0.
     */
    public static MobiGameVideoItem Parse(JSONObject json) {
        MobiGameVideoItem item = new MobiGameVideoItem();
        try {
            item.id = JsonUtils.GetInt(json, "id", 0);
            item.isVideoLandscape = GPSDK.staIshorizontal;
            item.videoUrl = JsonUtils.GetString(json, "video_link", "");
            item.imageUrl = JsonUtils.GetString(json, "image", "");
            item.linkPath = JsonUtils.GetString(json, "issue_link", "");
            // Compares against the "" defaults passed to JsonUtils, so absent keys and keys
            // present but empty are treated the same.
            if ("".equals(item.videoUrl)
                    || "".equals(item.imageUrl)
                    || "".equals(item.linkPath)) {
                return null;
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return null;
        }
        return item;
    }

    @Override
    public String toString() {
        // Fields are appended with no separator between one value and the next label, so the
        // result is for logging only.
        StringBuffer sb = new StringBuffer();
        sb.append("videoUrl:" + videoUrl);
        sb.append("imageUrl:" + imageUrl);
        sb.append("linkPath:" + linkPath);
        sb.append("localVideoPath:" + localVideoPath);
        sb.append("localVideoImagePath:" + localVideoImagePath);
        return sb.toString();
    }


}
