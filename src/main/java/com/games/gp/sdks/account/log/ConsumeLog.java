/*
 * Builds the consume entry from inherited BaseLog fields, including the item, distance, card and
 * diamond counts, and queues it in LogCache under log id 2.
 */
package com.games.gp.sdks.account.log;

import org.json.JSONObject;

/**
 * 消费日志
 */
public class ConsumeLog extends BaseLog {
   @Override
   public void sendLog(String callback) {
      try {
         // logid is set before serializing, so the JSON value matches the cache key used below.
         logid = 2;
         JSONObject object = new JSONObject();
         object.put("logid", logid);
         object.put("itemId", itemId);
         object.put("distance", distance);
         object.put("cardNum", cardNum);
         object.put("diamondNum", diamondNum);
         object.put("HeroID", heroId);
         object.put("path", path);
         object.put("maxLevel", maxLevel);
         if (!"".equals(param)) {
            object.put("param", param);
         }
         if (!"".equals(param2)) {
            object.put("param2", param2);
         }
         LogCache.addCache(2, object);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}
