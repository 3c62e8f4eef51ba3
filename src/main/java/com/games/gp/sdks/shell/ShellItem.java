/*
 * Holds one shell entry: a package name or link, an icon reference, whether it is a big image, and
 * how often it was ignored. ParseData builds one from a JSON object of one key.
 */
package com.games.gp.sdks.shell;

import java.util.Iterator;

import org.json.JSONObject;

public class ShellItem {

    private String pgName = "";
    private String icon = "";
    // 是否是大图
    private boolean isBigImg = false;

    private boolean hasClicked = false;
    // 大图被忽略的次数
    private int ignoreTime = 0;

    /**
     * Uses only the key the iterator gives first, e.g. {"com.a":"i.png"} gives pgName com.a and
     * icon i.png. Null or empty data gives null; if reading the value throws, the item keeps
     * pgName with an empty icon.
     */
    public static ShellItem ParseData(JSONObject data) {
        ShellItem item = null;
        Iterator<String> keys;
        try {
            keys = data.keys();
            if (!keys.hasNext()) {
                return item;
            }
            item = new ShellItem();
        } catch (Exception e) {
            return item;
        }

        try {
            item.setPgName(keys.next());
            item.setIcon(data.getString(item.getPgName()));
        } catch (Exception e) {
        }

        return item;
    }

    public void addIgnoreTime() {
        // Raised by ShellAdapter each time a click on this item leads off to its link.
        ignoreTime++;
    }

    public String getIcon() {
        return icon;
    }

    public int getIgnoreTime() {
        return ignoreTime;
    }

    public String getPgName() {
        return pgName;
    }

    public boolean isBigImg() {
        return isBigImg;
    }

    public void setBigImg(boolean isBigImg) {
        this.isBigImg = isBigImg;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIgnoreTime(int ignoreTime) {
        this.ignoreTime = ignoreTime;
    }

    public void setPgName(String pgName) {
        this.pgName = pgName;
    }
}
