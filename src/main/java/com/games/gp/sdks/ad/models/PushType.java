/*
 * Lists the ad formats, each with a numeric code read from configs and a lowercase name used in
 * text configs and position keys, plus parsers from each form.
 */
package com.games.gp.sdks.ad.models;

public enum PushType {
    Null(-1, ""),
    //插屏
    AD(0, "ad"),
    //视频
    Video(1, "video"),
    //旗帜
    Banner(2, "banner"),
    //其他
    Other(3, "other"),
    //弹窗旗帜
    PopBanner(5, "popbanner");

    public int value = 0;
    public String name = "";

    private PushType(int val, String valName) {
        this.value = val;
        this.name = valName;
    }

    /**
     * 解析PushType
     */
    public static PushType ParesType(String str) {
        // Matches the input against each name case-insensitively. No match, or an exception such
        // as a null input, yields Null.
        PushType pushType = Null;
        try {
            for (PushType type : PushType.values()) {
                if (str.toLowerCase().equals(type.name.toLowerCase())) {
                    pushType = type;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pushType;
    }

    /**
     * Only the codes 0, 1, 2 and 5 map to a type; Other's code 3 and every other number give Null.
     */
    public static PushType Parse(int type) {
        if (type == PushType.AD.value) {
            return PushType.AD;
        }
        if (type == PushType.Video.value) {
            return PushType.Video;
        }
        if (type == PushType.Banner.value) {
            return PushType.Banner;
        }
        if (type == PopBanner.value) {
            return PopBanner;
        }
        return PushType.Null;
    }
}
