/*
 * Plain data holder for one image ad; every field is public and mutable, with empty strings and
 * false flags until set.
 */
package com.games.gp.sdks.ad.channel.mobigame;

/**
 * MobiGame图片广告对象
 */
public class MobiGameAdItem {
    public String imageUrl = "";
    // 点击目标: http链接, www链接或包名
    public String value = "";
    public boolean isGameToShow;
    public boolean isImageLoaded;
    // 联网时下载失败后不再尝试
    public boolean needTryLoadImage = true;

    public MobiGameAdItem() {
    }
}
