/*
 * Keeps ad configuration and small persisted values for the ad SDK in static state. Integers and
 * strings go to the "ad_info_file" SharedPreferences, opened lazily from AdSDKApi's context.
 * loadCha decodes property assets into numbered sets: cha.chg is set 1, then cha2.chg, cha3.chg
 * and so on. It passes set 1's entries to checkAdConfigForPos, which turns position-style keys
 * into channel-id lists and position-to-id mappings stored through Redis. GetStringFromConfig
 * answers lookups from its cache, then serverControl, then the property set picked for the user,
 * and caches each answer.
 */
package com.games.gp.sdks.ad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.FileUtil;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.Redis;
import com.games.gp.sdks.ad.models.PushType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class DataCenter {
    /**
     * Set by InitSp or lazily by getAdSpf; every getter and setter then reuses it.
     */
    private static SharedPreferences adSpf;
    /**
     * Decoded property sets keyed by set number: 1 for cha.chg, n for cha<n>.chg.
     */
    private static HashMap<Integer, HashMap<String, String>> propertyMaps = new HashMap<Integer, HashMap<String, String>>();
    /**
     * Answers already given by GetStringFromConfig. A non-empty entry is returned with no further
     * lookup, so later changes to serverControl or the property sets are not seen for that key.
     */
    private static HashMap<String, String> cache = new HashMap();
    /**
     * Values received from the server. For a given key they win over every property set, and their
     * entries are fed once into checkAdConfigForPos.
     */
    public static HashMap<String, String> serverControl = new HashMap();

    /**
     * Returns defaultValue when no preferences object can be obtained.
     */
    public static int GetIntFromSp(String key, int defaultValue) {
        adSpf = getAdSpf();
        if (null == adSpf) {
            return defaultValue;
        }
        return adSpf.getInt(key, defaultValue);
    }

    /**
     * Lookup order is cache, serverControl, the user's property set, then any set holding the key,
     * else defaultValue. The user's set comes from the uid's last character: "…7" gives 7 % 2 = 1,
     * so set 1; "…4" gives 0, so set 2; a non-digit fails to parse and counts as odd.
     */
    public static String GetStringFromConfig(String key, String defaultValue) { // 加了多个缓存 用这个
        String result = defaultValue;
        String value = "";
        try {
            if (cache.containsKey(key))
                value = cache.get(key);
            // An empty cached value falls through, so a key that resolved to "" is looked up again
            // on every call.
            if (! TextUtils.isEmpty(value))
                return value;
            // 在map里面找
            loadCha(false);
            // 服务器拉去的
            if (! isParseServerAdParams && serverControl != null && serverControl.size() > 0) {
                // The flag is set first, so server entries become position mappings at most once.
                // Because loadCha has already run, server mappings for the same positions replace
                // those from the file.
                isParseServerAdParams = true;
                for (String foreach : serverControl.keySet()) {
                    checkAdConfigForPos(foreach, serverControl.get(foreach), true);
                }
            }
            // 后台的优先
            int currentId = 1;
            if (serverControl != null && serverControl.containsKey(key)) {
                result = serverControl.get(key);
            } else {
                int configId = 1;
                String uid = GPSDK.getUid();
                if (uid.length() > 0) {
                    String leasnum = uid.substring(uid.length() - 1, uid.length());
                    int checknum = 1; // 解析失败时按奇数处理
                    try {
                        checknum = (Integer.parseInt(leasnum) % 2);
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                    // An even last digit picks set 2; an empty uid keeps set 1.
                    if (checknum != 1) // 偶数
                        configId = 2;
                }// default 1
                // A positive forceConfigId overrides the parity choice, but only when that set was
                // loaded.
                if (forceConfigId > 0 && propertyMaps.containsKey(forceConfigId))
                    configId = forceConfigId;
                // Falls back to set 1 when the chosen set is absent, e.g. a uid ending in 4 when
                // only cha.chg exists.
                if (! propertyMaps.containsKey(configId))
                    configId = 1;

                HashMap<String, String> propertyMap = propertyMaps.get(configId);
                if (propertyMap != null && propertyMap.containsKey(key))
                    value = propertyMap.get(key);
                int foundId = 1;
                // If the chosen set lacks the key, the first set in HashMap iteration order that
                // has it supplies the value; that order is not guaranteed to follow set numbers.
                if ("".equals(value))
                    for (Integer id : propertyMaps.keySet()) {
                        HashMap<String, String> pmap = propertyMaps.get(id);
                        if (null == pmap)
                            continue;
                        if (pmap.containsKey(key)) {
                            value = pmap.get(key);
                            foundId = id;
                            break;
                        }
                    }
                if (! "".equals(value)) {
                    result = value;
                    currentId = foundId;
                }
            }
            Logger.d(key + " >>>> " + result + "(" + currentId + ")");
        } catch (Exception e) {
            Logger.printStackTrace(e);
            // On an exception the result is whatever value was found so far, which may be ""
            // rather than defaultValue.
            result = value;
        }
        // The default is cached too, so a later call for the same key returns it directly when it
        // is non-empty.
        cache.put(key, result);
        return result;
    }

    public static String GetStringFromSp(String key, String defaultValue) {
        adSpf = getAdSpf();
        if (null == adSpf) {
            return defaultValue;
        }
        return adSpf.getString(key, defaultValue);
    }

    /**
     * Only the first call opens the preferences; later contexts are ignored.
     */
    public static void InitSp(Context context) {
        if (null == adSpf) {
            adSpf = context.getSharedPreferences("ad_info_file", Context.MODE_PRIVATE);
        }
    }

    public static void SetIntToSp(String key, int value) {
        adSpf = getAdSpf();
        if (null == adSpf) {
            return;
        }
        SharedPreferences.Editor editor = adSpf.edit();
        editor.putInt(key, value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public static void SetStringToSp(String key, String value) {
        adSpf = getAdSpf();
        if (null == adSpf) {
            return;
        }
        SharedPreferences.Editor editor = adSpf.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Needs AdSDKApi.GetContext() to be non-null on first use.
     */
    private static SharedPreferences getAdSpf() {
        if (null == adSpf) {
            adSpf = AdSDKApi.GetContext().getSharedPreferences("ad_info_file", Context.MODE_PRIVATE);
        }
        return adSpf;
    }

    // 配置参数
    public static void loadCha(boolean isAgain) {
        // With isAgain the sets are cleared and re-read; otherwise assets are read only while
        // propertyMaps is empty. The cache map is not cleared here.
        if (isAgain && propertyMaps != null) {
            propertyMaps.clear();
        }
        if (propertyMaps == null || propertyMaps.size() <= 0) {
            try {
                Properties p = new Properties();
                InputStream inIe = null;
                // Testers first try a per-app asset named after the app id, falling back to
                // cha.chg if that open fails.
                if (Utils.isTester()) {
                    String testValue = Utils.getAppId(AdSDKApi.GetContext());
                    if (! TextUtils.isEmpty(testValue))
                        try {
                            inIe = AdSDKApi.GetContext().getAssets().open("zh-cha" + "s" + "_/" + testValue + "-" + "cha.chg");
                        } catch (Exception e) {
                        }
                }
                if (inIe == null) // 默认
                    inIe = AdSDKApi.GetContext().getAssets().open("cha.chg");

                String EncodeString = FileUtil.read(inIe);
                // The first five characters are skipped before readEncrypt decodes the rest; every
                // config asset is handled with the same skip and the same constant.
                EncodeString = EncodeString.substring(5);
                String Text = FileUtil.readEncrypt(EncodeString, 0x1 << 16 ^ 0xFFFFFFFF);
                inIe = new ByteArrayInputStream(Text.getBytes("UTF-8"));

                p.load(inIe);
                inIe.close();
                Enumeration<?> enumeration = p.propertyNames();
                if (null != enumeration && enumeration.hasMoreElements()) {
                    HashMap<String, String> propertyMap = new HashMap<String, String>();
                    while (enumeration.hasMoreElements()) {
                        try {
                            String chaChgKey = enumeration.nextElement().toString();
                            String chaChgValue = p.getProperty(chaChgKey, "");
                            // The map stores trimmed keys and values, while checkAdConfigForPos
                            // receives them as read.
                            propertyMap.put(chaChgKey.trim(), chaChgValue.trim());
                            // 验证配置参数
                            checkAdConfigForPos(chaChgKey, chaChgValue, false); // 缓存处理
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                        }
                    }
                    // Set 1 is stored only after all its keys are read.
                    propertyMaps.put(1, propertyMap);

                    // 读取以外的配置
                    int currentId = 1;
                    // Reads cha2.chg, cha3.chg and so on. The loop ends when opening the next
                    // asset throws, caught by the outer catch, or when an asset has no properties.
                    // These extra sets only fill propertyMaps and are not passed to
                    // checkAdConfigForPos.
                    while (true) {
                        currentId++;
                        InputStream inChaTmp = AdSDKApi.GetContext().getAssets().open("cha" + currentId + ".chg");
                        if (inChaTmp == null)
                            break;
                        Properties property = new Properties();
                        String EncodeStringChaTmp = FileUtil.read(inChaTmp);
                        EncodeStringChaTmp = EncodeStringChaTmp.substring(5);
                        String TextChaTmp = FileUtil.readEncrypt(EncodeStringChaTmp, 0x1 << 16 ^ 0xFFFFFFFF);
                        InputStream inChaTmpIe = new ByteArrayInputStream(TextChaTmp.getBytes("UTF-8"));

                        property.load(inChaTmpIe);
                        inChaTmpIe.close();
                        Enumeration<?> enumerationCha = property.propertyNames();
                        if (null == enumerationCha || ! enumerationCha.hasMoreElements())
                            break;
                        HashMap<String, String> propertyChaTmpMap = new HashMap<String, String>();
                        while (enumerationCha.hasMoreElements()) {
                            try {
                                String chaChgKey = enumerationCha.nextElement().toString();
                                String chaChgValue = property.getProperty(chaChgKey, "");
                                propertyChaTmpMap.put(chaChgKey.trim(), chaChgValue.trim());
                                Logger.d("cha" + currentId + ".chg:" + chaChgKey + " = " + chaChgValue);
                            } catch (Exception e) {
                                Logger.printStackTrace(e);
                            }
                        }
                        propertyMaps.put(currentId, propertyChaTmpMap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens and decodes the adDefaultConfig asset the same way, closes the stream in finally, and
     * returns "" on every path.
     */
    public static String loadDefaultAdConfig() {
        InputStream InputStreamIe = null;
        try {
            String filePath = "adDefaultConfig";
            InputStreamIe = AdSDKApi.GetContext().getAssets().open(filePath);
            String EncodeString = FileUtil.read(InputStreamIe);
            EncodeString = EncodeString.substring(5);
            FileUtil.readEncrypt(EncodeString, 0x1 << 16 ^ 0xFFFFFFFF);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (InputStreamIe != null)
                try {
                    InputStreamIe.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return "";
    }

    /**
     * Guards the one-time parse of serverControl in GetStringFromConfig.
     */
    private static boolean isParseServerAdParams = false;

    /**
     * Keeps two mappings for one channel-list key: key_index holds the id assigned to that
     * position, and key__ad_id_<id> holds the positions using that id. Reassigning a position
     * removes it from the old id's list. When that list empties, the old id is dropped from the
     * list stored under key.
     */
    private static void addToChannelIdList(Integer index, String key, String value) { // 2-加载广告的位置列表，用于判断加载哪个渠道
        String indexToChannelKey = key + "_" + index;
        String oldValue = (String) Redis.getKey(indexToChannelKey);
        // Re-adding the same id at the same position changes nothing.
        if (value.equals(oldValue)) {
            return;
        } else {
            if (oldValue != null) { // key != null 清除老的数据
                List indexListOld = (List) Redis.getKey(key + "__" + "ad_id_" + oldValue);
                if (null != indexListOld) {
                    // Because index is an Integer, List.remove removes that element rather than
                    // the element at that position.
                    if (indexListOld.contains(index))
                        indexListOld.remove(index);
                    if (indexListOld.size() == 0) {
                        List idListOld = (List) Redis.getKey(key);
                        if (idListOld != null && idListOld.contains(oldValue)) {
                            idListOld.remove(oldValue);
                            Redis.setKey(key, idListOld);
                        }
                    }
                }
            }

            String indexToChannelIdKey = key + "__" + "ad_id_" + value;
            List indexList = (List) Redis.getKey(indexToChannelIdKey);
            // The first use of an id creates its position list.
            if (indexList == null) {
                indexList = new ArrayList();
                Redis.setKey(indexToChannelIdKey, indexList);
            }
            if (! indexList.contains(index))
                indexList.add(index);
            Redis.setKey(indexToChannelKey, value);
        }
    }

    /**
     * Parses keys such as x_y-1_3-5, where x and y are a channel name and an ad type that the
     * parsers accept. Everything before the first "-" is the list key "x_y", and "1_3-5" yields
     * positions 1, 3, 4 and 5, each mapped to value. isLoadFromServer only shows up in the log
     * lines.
     */
    public static void checkAdConfigForPos(String key, String value, boolean isLoadFromServer) {
        Logger.d("checkAdConfigForPos 参数信息>>>" + key + " == " + value + ", " + isLoadFromServer);
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
            return;
        String keyConfig = key.toLowerCase();
        // Keys lacking either "_" or "-" are only logged.
        if (keyConfig.contains("_") && keyConfig.contains("-")) {
            int dashIndex = keyConfig.indexOf("-");
            String typeAdPosKey = keyConfig.substring(0, dashIndex);
            // The "_" must come before the first "-", or the key is rejected with an error log.
            if (! typeAdPosKey.contains("_")) {
                Logger.e(keyConfig + " 配置错误，请检测");
            } else {
                String[] typeAdPosKeys = typeAdPosKey.split("_");
                String channelName = typeAdPosKeys[0]; // 渠道名称
                if (ChannelType.ParesType(channelName) == ChannelType.Null) {
                    Logger.e(keyConfig + " 渠道名称配置错误，请检测");
                } else {
                    PushType pushType = PushType.ParesType(typeAdPosKeys[1]); // 广告类型
                    if (pushType == PushType.Null) {
                        Logger.e(keyConfig + " 广告类型配置错误，请检测");
                    } else {
                        String adPos = keyConfig.substring(dashIndex + 1);
                        // 1. 检测通道列表
                        {
                            // Each distinct id for this channel and type is added once to the list
                            // stored under the list key.
                            List adNames = (List) Redis.getKey(typeAdPosKey); // (推广渠道_广告类型=广告id)
                            if (adNames == null)
                                adNames = new ArrayList();
                            if (! adNames.contains(value)) {
                                adNames.add(value);
                                Redis.setKey(typeAdPosKey, adNames);
                            }
                        }
                        // 2. 检测位置列表
                        {
                            String[] adPosArray = adPos.split("_");
                            int count = adPosArray.length;
                            for (int i = 0; i < count; i++) { // 空的不查询
                                String posItem = adPosArray[i];
                                if (TextUtils.isEmpty(posItem))
                                    continue;
                                if (posItem.contains("-")) { // 区间
                                    String[] areaArray = posItem.split("-");
                                    // Ranges are inclusive. A non-numeric bound throws
                                    // NumberFormatException out of this method, and its callers
                                    // catch it.
                                    int areaStart = Integer.parseInt(areaArray[0]);
                                    int areaEnd = Integer.parseInt(areaArray[1]);
                                    for (int areaIndex = areaStart; areaIndex <= areaEnd; areaIndex++) {
                                        // Video positions are stored negated, so range 3-5 gives
                                        // -3, -4 and -5.
                                        addToChannelIdList(pushType == PushType.Video ? (areaIndex * - 1) : areaIndex, typeAdPosKey, value);
                                        Logger.d(channelName + " 位置(" + areaIndex + ")使用区间>>>" + value);
                                    }
                                } else {
                                    int posNum = Integer.parseInt(posItem);
                                    // Only positive single positions are negated, so a configured
                                    // -2 stays -2.
                                    if (pushType == PushType.Video && posNum > 0)
                                        posNum *= - 1; // 默认配置为正，视频的话，为负
                                    addToChannelIdList(posNum, typeAdPosKey, value);
                                    Logger.d(channelName + " 位置(" + posNum + ")使用单个>>>" + value);
                                }
                            }
                        }
                    }
                }
            }
        }
        Logger.d("cha.chg:" + keyConfig + " = " + value + "_" + isLoadFromServer);
    }

    public static boolean isAdPlaying = false;
    public static boolean isVideoPlaying = false;
    /**
     * Values of zero or below, such as this -1, never override the uid-based set choice.
     */
    public static int forceConfigId = - 1;



}
