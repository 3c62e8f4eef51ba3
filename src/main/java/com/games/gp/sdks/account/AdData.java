/*
 * One advertisement entry, read from a JSON object with optional keys and written back by adToJson
 * under the same keys. Some keys differ from the field names: "site" holds position, "payable"
 * holds pay and "days" holds payTime. index comes from the caller, not the JSON, and is not
 * written back out.
 */
package com.games.gp.sdks.account;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdData {
    private int id = 0;
    private int index = 0;
    private int type = 0;
    private String image = "";    //广告的图文地址
    private String value = "";        //游戏包名，网址等
    private String pkname = "";    //游戏的包名


    private int position = 0;
    private int pay = 0;            //打开此广告后是否需要支付
    private int payTime = 0;    //单位天
    private String validate = "";    //到期时间
    private String title;        //广告标题

    public AdData() {

    }

    /**
     * Each key is read only when present, so absent keys keep their defaults. title stays null
     * when absent, unlike the other strings. If a value has the wrong type, parsing stops there:
     * fields before it keep their parsed values, later ones keep defaults, and the error is only
     * printed.
     */
    public AdData(int index, JSONObject obj) {
        try {
            this.index = index;

            if (obj.has("id")) {
                this.id = obj.getInt("id");
            }
            if (obj.has("type")) {
                this.type = obj.getInt("type");
            }
            if (obj.has("image")) {
                this.image = obj.getString("image");
            }
            if (obj.has("value")) {
                this.value = obj.getString("value");
            }
            if (obj.has("pkname")) {
                this.pkname = obj.getString("pkname");
            }
            // The JSON key "site" fills the position field.
            if (obj.has("site")) {
                this.position = obj.getInt("site");
            }
            if (obj.has("payable")) {
                this.pay = obj.getInt("payable");
            }
            if (obj.has("days")) {
                this.payTime = obj.getInt("days");
            }
            if (obj.has("validate")) {
                this.validate = obj.getString("validate");
            }
            if (obj.has("title")) {
                this.title = obj.getString("title");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the list argument, not this instance; the array text is joined by hand. An empty
     * list gives "[]", and any failure, including a null list, gives "". Each element can be read
     * back with the JSON constructor, but index must be passed in again.
     */
    public String adToJson(ArrayList<AdData> lst) {
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append("[");
            for (int i = 0; i < lst.size(); i++) {
                AdData ad = lst.get(i);
                JSONObject obj = new JSONObject();
                obj.put("id", ad.getId());
                obj.put("type", ad.getType());
                obj.put("image", ad.getImage());
                obj.put("value", ad.getValue());
                obj.put("pkname", ad.getPkname());
                obj.put("site", ad.getPosition());
                obj.put("payable", ad.getPay());
                obj.put("days", ad.getPayTime());
                obj.put("validate", ad.getValidate());
                // JSONObject.put with a null value removes the key, so entries with no title have
                // no "title" field.
                obj.put("title", ad.getTitle());
                buffer.append(obj.toString());
                // Adds a comma after every element except the last.
                if (i != lst.size() - 1) {
                    buffer.append(",");
                }
            }
            buffer.append("]");
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getIndex() {
        return index;
    }

    public int getPay() {
        return pay;
    }

    public int getPayTime() {
        return payTime;
    }

    public String getPkname() {
        return pkname;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getValidate() {
        return validate;
    }

    public String getValue() {
        return value;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPay(int pay) {
        this.pay = pay;
    }

    public void setPayTime(int payTime) {
        this.payTime = payTime;
    }

    public void setPkname(String pkname) {
        this.pkname = pkname;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
