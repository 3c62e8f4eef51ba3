/*
 * Turns one JSON config entry into a list of ReverseItem records, one per position in its
 * comma-separated ext_site field. Every record shares the type, rate, play limit, channel and
 * cooldown flag read from the same entry, and only the position differs.
 */
package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReverseItem {

    public int position = 0;
    public PushType mPushType;
    public int mPushRate = 0;
    public int maxPlayTime;
    public ChannelType signChannel = ChannelType.Null;
    public boolean useCd = false;

    public ReverseItem() {
    }

    /**
     * Example: ext_site "1,4" with ext_type 1 gives two Video items at positions 1 and 4. A
     * position that is not an integer, including an empty ext_site, is skipped by the inner catch,
     * so the result can be empty. The outer catch returns null instead.
     */
    public static List<ReverseItem> Parse(JSONObject data) {
        List<ReverseItem> reverseItems = null;
        try {
            reverseItems = new ArrayList<ReverseItem>();

            String site = JsonUtils.GetString(data, "ext_site", "");
            List<String> strList = new ArrayList<>();
            if (site.contains(",")) {
                String[] positions = site.split(",");
                for (int n = 0; n < positions.length; n++) {
                    strList.add(positions[n]);
                }
            } else {
                strList.add(site);
            }

            for (int z = 0; z < strList.size(); z++) {
                try {
                    ReverseItem reverseItem = new ReverseItem();
                    reverseItem.position = Integer.parseInt(strList.get(z));
                    // A missing ext_type defaults to 0, which parses as AD.
                    reverseItem.mPushType = PushType.Parse(JsonUtils.GetInt(data, "ext_type", 0));
                    reverseItem.mPushRate = JsonUtils.GetInt(data, "ext_prop", 0);
                    reverseItem.maxPlayTime = JsonUtils.GetInt(data, "ext_limit", 0);
                    String plat = JsonUtils.GetString(data, "ext_plat", "");
                    // An empty ext_plat leaves signChannel at ChannelType.Null.
                    if (!("".equalsIgnoreCase(plat))) {
                        reverseItem.signChannel = ChannelType.ParesType(plat);
                    }
                    // Only an ext_cd equal to 1 turns on useCd.
                    reverseItem.useCd = JsonUtils.GetInt(data, "ext_cd", 0) == 1;

                    reverseItems.add(reverseItem);
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            reverseItems = null;
        }
        return reverseItems;
    }
}
