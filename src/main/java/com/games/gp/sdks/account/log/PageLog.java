/*
 * Builds a page record with log id 8 from the type, from, to and remark fields set on it. param
 * and param2 are added only when they are not empty strings. The record is then queued in
 * LogCache, which for id 8 sends it only on the five-minute timer or with a flush started by
 * another id.
 */
package com.games.gp.sdks.account.log;

import org.json.JSONObject;

public class PageLog extends BaseLog {
    @Override
    public void sendLog(String callback) {
        try {
            logid = 8;
            JSONObject result = new JSONObject();
            //log id
            result.put("logid", logid);
            result.put("type", type);
            //来源
            result.put("from", from);
            //跳转到
            result.put("to", to);
            //备注
            result.put("remark", remark);
            if (!"".equals(param)) {
                result.put("param", param);
            }
            if (!"".equals(param2)) {
                result.put("param2", param2);
            }
            LogCache.addCache(logid, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
