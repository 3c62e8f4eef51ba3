/*
 * Builds the charge entry as JSON from the fields inherited from BaseLog and queues it in LogCache
 * under log id 3; nothing is sent from here.
 */
package com.games.gp.sdks.account.log;

import org.json.JSONObject;

/**
 * 充值日志
 */
public class ChargeLog extends BaseLog {
   @Override
   public void sendLog(String callback) {
      try {
         logid = 3;
         JSONObject object = new JSONObject();
         object.put("logid", logid);
         object.put("money", money);
         object.put("chargeId", chargeId);
         object.put("level", level);
         object.put("HeroID", heroId);
         object.put("path", path);
         object.put("maxLevel", maxLevel);
         // A null param passes this check, and org.json's put with a null value then leaves the
         // key out.
         if (!"".equals(param)) {
            object.put("param", param);
         }
         if (!"".equals(param2)) {
            object.put("param2", param2);
         }
         LogCache.addCache(3, object);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}
