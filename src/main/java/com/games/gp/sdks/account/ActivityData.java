package com.games.gp.sdks.account;

import org.json.JSONObject;

/**
 * Game data, such as scores, that the game gives the activity web pages.
 */
public class ActivityData {
    private JSONObject data = new JSONObject();

    public void put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String toJson() {
        return data.toString();
    }
}
