/*
 * Static entry points for game logging. Each setter for the charge, consume, death and page logs
 * forwards one value to the LogBiz singleton. initLogT, sendLog and sendLogT ask that singleton to
 * set up or send a log of the given type. sendPageLogT bypasses LogBiz: when the type is switched
 * on in Constants.arrLogInit, it posts its data string through PlaneBiz on a new thread.
 */
package com.games.gp.sdks.account.log;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Constants;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.PlaneBiz;

public class LogAPI {

   /**
    * Unlike the send methods this has no catch, so a failure in LogBiz reaches the caller.
    */
   public static void initLogT(int logType) {
      Logger.i("initLogT : logType = " + logType);
      LogBiz.getInstance().initLog(logType);
   }

   /**
    * Sends without a callback; exceptions are printed and swallowed.
    */
   public static void sendLog(int logType) {
      Logger.i("sendLogT : logType = " + logType);
      try {
         LogBiz.getInstance().sendLog(logType);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Same as sendLog, but passes callback on to LogBiz.
    */
   public static void sendLogT(int logType, String callback) {
      Logger.i("sendLogT : logType = " + logType + "callback = " + callback);
      try {
         LogBiz.getInstance().sendLog(logType, callback);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * callback is only logged.
    */
   public static void sendPageLogT(final int logType, final String data, String callback) {
      Logger.i("sendLogT : logType = " + logType + "  data= + "+data+"  callback = " + callback);
      try {
         // logType is 1-based: type 4 checks arrLogInit[3]. A null array sends nothing. A type of
         // 0 or past the end of the array throws, is caught below and sends nothing.
         if (Constants.arrLogInit != null && Constants.arrLogInit[logType-1] == 1) {
            // The upload runs on a new thread, so the caller returns at once. The token and
            // Global.gameContext are read when the thread runs, not when this method is called.
            Thread thread = new Thread() {
               @Override
               public void run() {
                  try {
                     Logger.i("new page log ----> "+data);
                     String token = GPSDK.getToken();
                     PlaneBiz planeBiz = new PlaneBiz(Global.gameContext);
                     planeBiz.addRechargeLog(token, data);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            };
            thread.start();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Each setter below only forwards its value to the LogBiz singleton without checking it; the
    * prefix names the log it belongs to.
    */
   public static void setChargeHeroId(String heroId) {
      LogBiz.getInstance().setChargeHeroId(heroId);
   }

   public static void setChargeId(int chargeId) {
      LogBiz.getInstance().setChargeId(chargeId);
   }

   public static void setChargeLevel(int level) {
      LogBiz.getInstance().setChargeLevel(level);
   }

   public static void setChargeMaxLevel(int maxLevel) {
      LogBiz.getInstance().setChargeMaxLevel(maxLevel);
   }

   public static void setChargeMoney(float money) {
      LogBiz.getInstance().setChargeMoney(money);
   }

   public static void setChargeParam(String param) {
      LogBiz.getInstance().setChargeParam(param);
   }

   public static void setChargeParam2(String param2) {
      LogBiz.getInstance().setChargeParam2(param2);
   }

   public static void setChargePath(int path) {
      LogBiz.getInstance().setChargePath(path);
   }

   public static void setConsumeCardNum(int cardNum) {
      LogBiz.getInstance().setConsumeCardNum(cardNum);
   }

   public static void setConsumeDiamondNum(int diamondNum) {
      LogBiz.getInstance().setConsumeDiamondNum(diamondNum);
   }

   public static void setConsumeDistance(int distance) {
      LogBiz.getInstance().setConsumeDistance(distance);
   }

   public static void setConsumeHeroId(String heroId) {
      LogBiz.getInstance().setConsumeHeroId(heroId);
   }

   public static void setConsumeItemId(int itemId) {
      LogBiz.getInstance().setConsumeItemId(itemId);
   }

   public static void setConsumeMaxLevel(int maxLevel) {
      LogBiz.getInstance().setConsumeMaxLevel(maxLevel);
   }

   public static void setConsumeParam(String param) {
      LogBiz.getInstance().setConsumeParam(param);
   }

   public static void setConsumeParam2(String param) {
      LogBiz.getInstance().setConsumeParam2(param);
   }

   public static void setConsumePath(int path) {
      LogBiz.getInstance().setConsumePath(path);
   }

   public static void setDeathCoinCollection(int coinCollection) {
      LogBiz.getInstance().setDeathCoinCollection(coinCollection);
   }

   public static void setDeathDiamondNum(int diamondNum) {
      LogBiz.getInstance().setDeathDiamondNum(diamondNum);
   }

   public static void setDeathDistance(int distance) {
      LogBiz.getInstance().setDeathDistance(distance);
   }

   public static void setDeathGameStar(int gameStar) {
      LogBiz.getInstance().setDeathGameStar(gameStar);
   }

   public static void setDeathGameTime(int gameTime) {
      LogBiz.getInstance().setDeathGameTime(gameTime);
   }

   public static void setDeathHeroId(String heroId) {
      LogBiz.getInstance().setDeathHeroId(heroId);
   }

   public static void setDeathItemCosts(String itemCosts) {
      LogBiz.getInstance().setDeathItemCosts(itemCosts);
   }

   public static void setDeathItems(String items) {
      LogBiz.getInstance().setDeathItems(items);
   }

   public static void setDeathParam(String param) {
      LogBiz.getInstance().setDeathParam(param);
   }

   public static void setDeathParam2(String param) {
      LogBiz.getInstance().setDeathParam2(param);
   }

   public static void setDeathPath(int path) {
      LogBiz.getInstance().setDeathPath(path);
   }

   public static void setDeathResult(int result) {
      LogBiz.getInstance().setDeathResult(result);
   }

   public static void setDeathRevieveCount(int revieveCount) {
      LogBiz.getInstance().setDeathRevieveCount(revieveCount);
   }

   /**
    * Forwards to LogBiz.setDeadRoadName.
    */
   public static void setDeathRoadName(int roadName) {
      LogBiz.getInstance().setDeadRoadName(roadName);
   }

   public static void setDeathScore(int score) {
      LogBiz.getInstance().setDeathScore(score);
   }

   /**
    * sendPageLogT does not read these page values; it sends only its own data argument.
    */
   public static void setPageFrom(String from) {
      LogBiz.getInstance().setPageFrom(from);
   }

   public static void setPageParam(String param) {
      LogBiz.getInstance().setPageParam(param);
   }

   public static void setPageParam2(String param) {
      LogBiz.getInstance().setPageParam2(param);
   }

   public static void setPageRemark(String remark) {
      LogBiz.getInstance().setPageRemark(remark);
   }

   public static void setPageTo(String to) {
      LogBiz.getInstance().setPageTo(to);
   }

   public static void setPageType(int pageType) {
      LogBiz.getInstance().setPageType(pageType);
   }
}
