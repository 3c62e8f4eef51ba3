package com.games.gp.sdks.account;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One mail of the mail box. The server sends it with the keys written by toJson, and MailBiz
 * stores the list with toJson so that the read and reward state survives a restart.
 */
public class Mail {
    public int id = 0;
    /** What the action button does, 1 to 11 (see MailDetailDialog). */
    public int type = 0;
    /** URL, "market;package", package name or reward data, depending on type. */
    public String value = "";
    /** HTML */
    public String title = "";
    /** HTML */
    public String content = "";
    /** 0 unread, 1 read */
    public int isRead = 0;
    /** 0 not claimed, 1 claimed */
    public int isReward = 0;

    public Mail() {

    }

    /**
     * Missing keys keep the defaults: the deleted-id list stores only {"id":n}.
     */
    public Mail(JSONObject obj) {
        this.id = obj.optInt("id", 0);
        this.type = obj.optInt("type", 0);
        this.value = obj.optString("value", "");
        this.title = obj.optString("title", "");
        this.content = obj.optString("content", "");
        this.isRead = obj.optInt("isRead", 0);
        this.isReward = obj.optInt("isReward", 0);
    }

    /**
     * The list as a JSON array that Mail(JSONObject) reads back; a null list gives "[]".
     */
    public String toJson(ArrayList<Mail> list) {
        JSONArray array = new JSONArray();
        try {
            if (list != null) {
                for (Mail mail : list) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", mail.id);
                    obj.put("type", mail.type);
                    obj.put("value", mail.value);
                    obj.put("title", mail.title);
                    obj.put("content", mail.content);
                    obj.put("isRead", mail.isRead);
                    obj.put("isReward", mail.isReward);
                    array.put(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }
}
