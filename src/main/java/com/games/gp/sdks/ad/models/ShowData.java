/*
 * Parses one ad-type section of the ad config JSON and wires it into the channel system. It stores
 * the pop mode for the type and collects per-channel configs from ad_detail_ext, falling back to
 * the older ad_detail strings when that yields nothing. It pushes app id, key, rank and
 * per-placement daily caps to the channels, DataCenter and AdController. It then keeps each
 * channel that still has plays left today, orders them by rank, and registers them in the type's
 * start chain and the controller's channel pool. AdControl and AdControlPlacement hold the parsed
 * configs, and AdSortItem carries a channel with its rank through the sort.
 */
package com.games.gp.sdks.ad.models;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.ad.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowData {

    /**
     * Returns Null for null data, for an unknown ad_type, or for an interstitial section when the
     * user is VIP, and in those cases nothing else is configured. Otherwise it returns the parsed
     * type, even when setup stops partway on an exception.
     */
    public static PushType Parse(JSONObject data) {
        PushType adType = PushType.Null;
        if (data == null) {
            return adType;
        }

        try {
            // A missing ad_type defaults to 0, which is AD.
            adType = PushType.Parse(JsonUtils.GetInt(data, "ad_type", 0));
            testLog("adType=" + adType);
            if (adType == PushType.AD && AdSDKApi.IsVip()) {
                return PushType.Null;
            }
            if (adType == PushType.Null) {
                return adType;
            }
            // 0:概率    1:顺序
            int pop_type = JsonUtils.GetInt(data, "pop_type", 0);
            testLog("_popType=" + pop_type);
            // A pop_type of 0 selects probability mode, and any other value selects sequential
            // order.
            if (pop_type == 0) {
                AdController.getInstance().setPopType(adType, PopType.概率);
            } else {
                AdController.getInstance().setPopType(adType, PopType.顺序);
            }
            // Keyed by channel because one channel may appear in several configs, each added to
            // that channel's list.
            HashMap<ChannelType, ArrayList<AdControl>> channelAdCtrlMap = new HashMap<ChannelType, ArrayList<AdControl>>();
            // 如果一个渠道，有多个配置时。
            testLog("ad_detail_ext 1");
            if (data.has("ad_detail_ext")) {

                JSONArray arr = data.optJSONArray("ad_detail_ext");
                testLog("ad_detail_ext 2");
                if (arr != null && arr.length() != 0) {
                    testLog("ad_detail_ext 3 : " + arr.length());
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject js = arr.getJSONObject(i);
                        // AdControl.Parse returns null for an unknown source or a non-positive
                        // ad_probable, so those entries are skipped here.
                        AdControl adItem = AdControl.Parse(js);
                        if (adItem != null) {
                            testLog("adItem not null : " + i);
                            testLog((adItem.placements == null ? "adItem placements null" : "adItem placements not null : " + adItem.placements.size()));
                            if (!channelAdCtrlMap.containsKey(adItem.adChannel)) {
                                channelAdCtrlMap.put(adItem.adChannel, new ArrayList<AdControl>());
                            }
                            channelAdCtrlMap.get(adItem.adChannel).add(adItem);
                        } else {
                            testLog("adItem null : " + i);
                        }
                    }

                    Iterator<ChannelType> iter = channelAdCtrlMap.keySet().iterator();
                    if (iter != null) {
                        while (iter.hasNext()) {
                            ArrayList<AdControl> channelAdCtrlMapList = channelAdCtrlMap.get(iter.next());
                            if (channelAdCtrlMapList == null || channelAdCtrlMapList.size() == 0) {
                                break;
                            }
                            for (int i = 0; i < channelAdCtrlMapList.size(); i++) {
                                AdControl item = channelAdCtrlMapList.get(i);

                                // Applies app id, key and rank to the shared channel object. When
                                // one channel has several configs, each later config overwrites
                                // the earlier values.
                                if (item.adChannel != com.games.gp.sdks.ad.channel.ChannelType.Null) {
                                    BaseChannel channelObj = ChannelManager.GetChannel(item.adChannel);
                                    testLog("channel = " + channelObj);
                                    channelObj.setAppId(item.adAppId);
                                    testLog("setAppId = " + item.adAppId);
                                    channelObj.setAppKey(item.adAppKey);
                                    testLog("setAppKey = " + item.adAppKey);
                                    channelObj.setIndexOrRate(adType, item.adRateOrRank);
                                    testLog("setIndexOrRate = " + item.adRateOrRank);
                                    if (item.placements != null && item.placements.size() > 0) {
                                        testLog("placements = " + item.placements.size());
                                        int maxPlayTime = 0;
                                        // Each placement with a non-empty pos registers its unit
                                        // id under a position key and sets its own daily cap in
                                        // AdController.
                                        for (int j = 0; j < item.placements.size(); j++) {
                                            AdControlPlacement plac = item.placements.get(j);
                                            maxPlayTime = Math.max(maxPlayTime, plac.adShowMaxCount);
                                            if (!TextUtils.isEmpty(plac.pos)) {
                                                // Builds "<channel>_<type name>-" and appends the
                                                // trimmed, non-empty pos tokens joined by
                                                // underscores. For example, Video with pos "1, 3"
                                                // gives "<channel>_video-1_3".
                                                String pos = item.adChannel + "_" + adType.name + "-";
                                                String[] poss = plac.pos.split(",");
                                                for (int ii = 0; ii < poss.length; ii++) {
                                                    String ps = poss[ii].trim();
                                                    if (!TextUtils.isEmpty(ps)) {
                                                        if (ii == 0) {
                                                            pos += ps;
                                                        } else {
                                                            pos += ("_" + ps);
                                                        }
                                                    }
                                                }
                                                testLog("checkAdConfigForPos = " + pos + ", " + plac.adUnitId);
                                                DataCenter.checkAdConfigForPos(pos, plac.adUnitId, true);
                                                testLog("setChannelPlacmentMaxPlayTime = " + item.adChannel + ", " + adType + ", " + plac.adUnitId + ", " + plac.adShowMaxCount);
                                                AdController.getInstance().setChannelPlacmentMaxPlayTime(item.adChannel, adType, plac.adUnitId, plac.adShowMaxCount);
                                            }
                                        }
                                    } else {
                                        testLog("item.placements null");
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Legacy fallback, used only when ad_detail_ext produced no usable channel. Each entry
            // reads as source, rank and limit separated by underscores: "<source>_2_10" sets rank
            // 2 and a daily cap of 10. Entries without an underscore or with fewer than three
            // parts are skipped.
            if (channelAdCtrlMap.size() <= 0) { // 兼容旧的配置协议
                testLog("ad_detail");
                if (data.has("ad_detail")) {
                    JSONArray arr = data.getJSONArray("ad_detail");
                    if (arr != null && arr.length() != 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            String entry = arr.getString(i);
                            if (entry.contains("_")) {
                                String[] data_params = entry.split("_");
                                if (data_params.length >= 3) {
                                    ChannelType channel_id = ChannelType.ParesType(data_params[0]);
                                    // A non-numeric rank or limit throws, and the outer catch then
                                    // ends parsing of the remaining entries and all later steps.
                                    int channel_rate = Integer.parseInt(data_params[1]);
                                    ChannelManager.GetChannel(channel_id).setIndexOrRate(adType, channel_rate);
                                    int channel_timeForAll = Integer.parseInt(data_params[2]);
                                    AdControl item = new AdControl();
                                    item.adChannel = channel_id;
                                    item.adRateOrRank = channel_rate;
                                    item.timeForAll = channel_timeForAll;
                                    if (!channelAdCtrlMap.containsKey(item.adChannel)) {
                                        channelAdCtrlMap.put(item.adChannel, new ArrayList<AdControl>());
                                    }
                                    channelAdCtrlMap.get(item.adChannel).add(item);
                                }
                            }
                        }
                    }
                }
            }
            // Picks at most one sort entry per channel. Configs are scanned in order, and the
            // first placement whose plays today are below its cap adds the channel with that
            // config's rank, after which the scan of that channel stops. A channel whose
            // placements are all used up, such as cap 5 with 5 plays today, is left out of the
            // chains and the pool.
            if (channelAdCtrlMap.size() > 0) {
                ArrayList<AdSortItem> asList = new ArrayList<AdSortItem>();
                Set<ChannelType> set = channelAdCtrlMap.keySet();
                for (ChannelType type : set) {
                    ArrayList<AdControl> list = channelAdCtrlMap.get(type);
                    boolean hasItem = false;
                    for (int i = 0; i < list.size(); i++) {
                        AdControl item = list.get(i);
                        // Runs for each config scanned until one qualifies, so the default cap
                        // left in place is the last scanned config's timeForAll.
                        AdController.getInstance().setChannelPlacementDefaultMaxPlayTime(type, adType, item.timeForAll);
                        ArrayList<AdControlPlacement> plist = item.placements;
                        // A config with no placements gets one placeholder with an empty unit id
                        // and the config-wide cap, so the daily check below still applies to the
                        // channel as a whole.
                        if (plist == null || plist.size() == 0) {
                            if (item.placements == null) {
                                item.placements = new ArrayList<AdControlPlacement>();
                            }
                            AdControlPlacement plac = new AdControlPlacement();
                            plac.adShowMaxCount = item.timeForAll;
                            plac.adUnitId = "";
                            item.placements.add(plac);
                            plist = item.placements;
                        }
                        for (int j = 0; j < plist.size(); j++) {
                            AdControlPlacement plac = plist.get(j);
                            int hasTimes = AdController.getInstance().getChannelTodayPlayTimes(type, adType, plac.adUnitId);
                            if (hasTimes < plac.adShowMaxCount) {
                                AdSortItem asItem = new AdSortItem();
                                asItem.index = item.adRateOrRank;
                                asItem.channel = type;
                                asList.add(asItem);
                                hasItem = true;
                                break;
                            }
                        }

                        if (hasItem) {
                            break;
                        }
                    }
                }

                // 排序
                Collections.sort(asList);
                for (int i = 0; i < asList.size(); i++) {
                    AdSortItem asItem = asList.get(i);
                    // Each kept channel goes into the start chain for its own type and is also
                    // added to the controller's pool.
                    if (adType == PushType.Video) {
                        ChannelManager.AddChannel(PushType.Video, asItem.channel);
                    } else if (adType == PushType.AD) {
                        ChannelManager.AddChannel(PushType.AD, asItem.channel);
                    } else if (adType == PushType.Banner) {
                        // 添加到banner的启动链
                        ChannelManager.AddChannel(PushType.Banner, asItem.channel);
                    } else if (adType == PushType.PopBanner) {
                        // 添加到弹框banner的启动链
                        ChannelManager.AddChannel(PushType.PopBanner, asItem.channel);
                    }

                    // 添加到渠道列表池
                    AdController.getInstance().AddToChennelPool(adType, asItem.channel);
                }
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, and whatever was configured before the failure
            // stays in place.
            Logger.e(e.getMessage());
            e.printStackTrace();
        }

        return adType;
    }

    /**
     * All diagnostic output goes through Logger.e with a ShowData prefix.
     */
    private static void testLog(String msg) {
        Logger.e("ShowData>>>" + msg);
    }

    /**
     * Pairs a channel with its rank for sorting. compareTo orders by rank ascending via
     * subtraction, and equals compares only the channel.
     */
    private static class AdSortItem implements Comparable<AdSortItem> {
        public ChannelType channel;
        public int index;

        @Override
        public int compareTo(@NonNull AdSortItem o) {
            return this.index - o.index;
        }

        @Override
        public boolean equals(Object obj) {
            AdSortItem item = (AdSortItem) obj;
            return item != null && this.channel == item.channel;
        }
    }

    private static class AdControl implements Comparable<AdControl> {
        public ChannelType adChannel;
        public String adAppId;
        public String adAppKey;
        public int adRateOrRank;
        /**
         * Null when ad_ext is absent. The selection step in ShowData.Parse fills a null or empty
         * list with a placeholder.
         */
        private ArrayList<AdControlPlacement> placements;
        public int timeForAll = 0;

        /**
         * Returns null unless ad_source names a known channel and ad_probable is positive.
         * timeForAll becomes the largest ad_num in ad_ext, counting entries that are later
         * dropped, so ad_num values 3 and 5 give 5. A placement is kept only with a positive
         * ad_num and a non-empty ad_unit, so an ad_ext whose entries are all dropped leaves an
         * empty list.
         */
        public static AdControl Parse(JSONObject obj) {
            if (obj == null) {
                return null;
            }

            AdControl item = new AdControl();
            item.adChannel = ChannelType.ParesType(obj.optString("ad_source", ""));
            if (item.adChannel == ChannelType.Null) {
                return null;
            }
            item.adRateOrRank = obj.optInt("ad_probable", -1);
            if (item.adRateOrRank <= 0) {
                return null;
            }

            item.adAppId = obj.optString("ad_app", "");
            testLog(item.adChannel + " adAppId = " + item.adAppId);
            item.adAppKey = obj.optString("ad_appKey", "");
            testLog(item.adChannel + " adAppKey = " + item.adAppKey);
            JSONArray array = obj.optJSONArray("ad_ext");
            if (array != null) {
                testLog(item.adChannel + " ad_ext not null >> " + array.length());
                item.placements = new ArrayList<AdControlPlacement>();
                // Each element is parsed inside its own try, so a malformed one is logged and
                // skipped without losing the rest.
                for (int i = 0; i < array.length(); i++) {
                    try {
                        AdControlPlacement plac = new AdControlPlacement();
                        JSONObject jsSub = array.getJSONObject(i);
                        testLog(item.adChannel + " ad_ext subJson >> " + jsSub.toString());
                        plac.adShowMaxCount = jsSub.optInt("ad_num", -1);
                        testLog(item.adChannel + " adShowMaxCount >> " + plac.adShowMaxCount);
                        item.timeForAll = Math.max(item.timeForAll, plac.adShowMaxCount);
                        if (plac.adShowMaxCount > 0) {
                            plac.adUnitId = jsSub.optString("ad_unit", "");
                            testLog(item.adChannel + " adUnitId >> " + plac.adUnitId);
                            if (!TextUtils.isEmpty(plac.adUnitId)) {
                                plac.adRewardId = jsSub.optString("ad_reward", "");
                                plac.pos = jsSub.optString("ad_pos", "");
                                item.placements.add(plac);
                            }
                        }
                    } catch (Exception e) {
                        testLog("Exception: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            } else {
                testLog(item.adChannel + " ad_ext null >> " + obj.toString());
            }

            testLog(item.adChannel + (item.placements == null ? " placements null" : " placements not null >> " + item.placements.size()));
            return item;
        }

        @Override
        public int compareTo(@NonNull AdControl o) {
            return this.adChannel.compareTo(o.adChannel);
        }
    }

    /**
     * One ad unit within a channel config. adShowMaxCount is the daily cap compared against the
     * unit's plays today, and pos is the comma-separated position list that becomes a key.
     */
    private static class AdControlPlacement {
        public int adShowMaxCount;
        public String adUnitId;
        public String adRewardId;
        public String pos;
    }
}
