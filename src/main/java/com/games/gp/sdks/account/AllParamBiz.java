/*
 * Singleton that makes one request for all parameters with a token, then spreads the sections of
 * the answer across the SDK. When the response status is 1, the data object goes to six handlers
 * in a fixed order: version check, ad list, recharge list, mail list, log init, other params. Each
 * handler but the last catches its own exceptions, so a bad section does not stop the ones after
 * it. The results land in SharedPreferences files, static fields of Constants and Global, and
 * other singletons. Any other outcome only clears the stored recharge list.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步获取所有参数并解析
 *
 */
public class AllParamBiz {

    private static AllParamBiz instance = null;

    private Context context = null;

    private AllParamBiz(Context ctx) {
        context = ctx;
    }

    /**
     * The first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static AllParamBiz getInstance(Context ctx) {
        if (instance == null) {
            instance = new AllParamBiz(ctx);
        }
        return instance;
    }

    //解析版本号,并通知游戏检测更新版本
    private void checkVersion(JSONObject dataJson) {
        try {
            if (dataJson.has("checkVersion")) {
                JSONObject version = dataJson.getJSONObject("checkVersion");
                if (version != null) {
                    String download = "";
                    int isUpdate = 0;
                    if (version.has("download")) {
                        download = version.getString("download");
                    }
                    if (version.has("is_update")) {
                        isUpdate = version.getInt("is_update");
                    }
                    if (!"".equals(download)) {
                        GameUpdateUtil.getInstance(Global.gameContext).updateGame(download, isUpdate);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores an empty string rather than removing the key, so readers see "" instead of their own
     * default.
     */
    private void clearRechargeList() {
        SharedPreferences share = context.getSharedPreferences("activity_ad_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("activity_ad", "");
        edit.commit();
    }

    //解析广告列表
    private void getAdList(JSONObject dataJson) {
        // A non-empty array goes to GameAdBiz. An empty array or a parse failure blanks the cached
        // "init_ad". A missing key leaves the cache untouched.
        try {
            if (dataJson.has("getAdList")) {
                JSONArray adList = dataJson.getJSONArray("getAdList");
                if (adList != null && adList.length() > 0) {
                    GameAdBiz.getInstance(context).loadNetData(adList);
                } else {
                    SharedPreferences share = context.getSharedPreferences("init_ad_file", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = share.edit();
                    edit.putString("init_ad", "");
                    edit.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SharedPreferences share = context.getSharedPreferences("init_ad_file", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = share.edit();
            edit.putString("init_ad", "");
            edit.commit();
        }
    }

    /**
     * Stores the raw array text. Unlike getAdList, a missing key, an empty array or an error all
     * clear the cached list through clearRechargeList.
     */
    private void getRechargeList(JSONObject dataJson) {
        SharedPreferences share = context.getSharedPreferences("activity_ad_file", Context.MODE_PRIVATE);
        try {
            if (dataJson.has("getRecharge")) {
                JSONArray qList = dataJson.getJSONArray("getRecharge");
                if (qList != null && qList.length() > 0) {
                    SharedPreferences.Editor edit = share.edit();
                    edit.putString("activity_ad", qList.toString());
                    edit.commit();
                    // Returning here skips the clear below, which runs on every other path.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearRechargeList();
    }

    private void getMailList(JSONObject dataJson) {
        try {
            if (dataJson.has("getMailList")) {
                JSONArray mails = dataJson.getJSONArray("getMailList");
                // Passes the array on even when it is empty.
                MailBiz.getInstance().getMailList(mails);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The value arrives as a string and is parsed as a JSON array. For "[3,5]", arrLogInit becomes
     * {3,5} and logInitJson becomes {"status":1,"data":[3,5]}. "[]" gives status 1 with empty data
     * and leaves arrLogInit as it was. An empty string gives status 0, and a missing key changes
     * nothing.
     */
    private void getLogInit(JSONObject dataJson) {
        try {
            if (dataJson.has("getLogInit")) {
                String logInit = dataJson.getString("getLogInit");
                if (logInit != null && !"".equals(logInit)) {
                    JSONObject root = new JSONObject();
                    root.put("status", 1);
                    JSONArray init = new JSONArray(logInit);
                    root.put("data", init);
                    if (init.length() > 0) {
                        Constants.arrLogInit = new int[init.length()];
                        for (int i = 0; i < init.length(); i++) {
                            Constants.arrLogInit[i] = init.getInt(i);
                        }
                    }

                    Constants.logInitJson = root.toString();
                    return;
                }
                // Reached only when the value is empty; it publishes status 0 with an empty data
                // array.
                JSONObject root = new JSONObject();
                JSONArray init = new JSONArray();
                root.put("status", 0);
                root.put("data", init);
                Constants.logInitJson = root.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the value 1 turns full page display on; any other int turns it off. A missing key or a
     * non-int value leaves Global.isShowFullPage as it was.
     */
    private void getOtherParams(JSONObject dataJson) {

        if (dataJson.has("otherParam")) {
            int param = 0;
            try {
                param = dataJson.getInt("otherParam");
                Global.isShowFullPage = param == 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void getAllParam(String token) {
        try {
            // Yields "" when the request fails; the JSON parse then throws and control falls to
            // clearRechargeList below.
            String s = new AllParamNet(context).getAllParam(token);

            JSONObject json = new JSONObject(s);
            if (json.has("status") && json.getInt("status") == 1) {
                JSONObject dataJson = json.getJSONObject("data");

                // The handlers run in this order on the same data object; each reads its own key.
                checkVersion(dataJson);
                getAdList(dataJson);
                getRechargeList(dataJson);
                getMailList(dataJson);
                getLogInit(dataJson);
                getOtherParams(dataJson);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearRechargeList();
    }
}
