/*
 * Builds the end-of-game entry from inherited BaseLog fields such as score, distance, revives,
 * items and play time, and queues it in LogCache under log id 1.
 */
package com.games.gp.sdks.account.log;

import org.json.JSONObject;

/**
 * 死亡日志（游戏中结束）
 */
public class DeathLog extends BaseLog {
   @Override
   public void sendLog(String callback) {
      try {
         logid = 1;
         JSONObject object = new JSONObject();
         object.put("logid", logid);
         object.put("score", score);
         object.put("distance", distance);
         object.put("deadRoadName", deadRoadName);
         object.put("revieveCount", revieveCount);
         object.put("itemCosts", itemCosts);
         object.put("diamondNum", diamondNum);
         object.put("result", result);
         object.put("items", items);
         object.put("gameStar", gameStar);
         object.put("coinCollection", coinCollection);
         object.put("gameTime", gameTime);
         object.put("path", path);
         object.put("HeroID", heroId);
         // param and param2 are written only when they differ from the empty string.
         if (!"".equals(param)) {
            object.put("param", param);
         }
         if (!"".equals(param2)) {
            object.put("param2", param2);
         }
         LogCache.addCache(1, object);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}
