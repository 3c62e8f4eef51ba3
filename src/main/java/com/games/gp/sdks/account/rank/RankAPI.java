/*
 * Entry points for Unity scripts. Each method logs its call, starts a new thread, runs the
 * matching CommonRankBiz request there and passes the reply string to the Unity object SDKLinkUI,
 * calling the method named by callbackName. Calls return at once, and when several requests
 * overlap their replies may arrive in any order. The network layer returns an empty string on
 * failure rather than null, so a failed request still reaches the callback as an empty message. A
 * null or empty callbackName means the request runs but nothing is sent back.
 */
package com.games.gp.sdks.account.rank;

import com.games.gp.sdks.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

public class RankAPI {

    public static void getPvpArchiveT(final String callbackName) {
        printLog("getPvpArchiveT", callbackName);
        new Thread() {
            public void run() {
                String response = CommonRankBiz.getInstance().getPvpArchive();
                if (callbackName != null && response != null) {
                    sendMessageToUnity(callbackName, response);
                }
            }
        }.start();
    }

    public static void getPvpNearUsersT(final String rank_type, final float score, final String callbackName) {
        // The log label here is getPvpUserListT, so a log search for this call must use that name.
        printLog("getPvpUserListT", rank_type, score + "", callbackName);
        new Thread() {
            public void run() {
                String response = CommonRankBiz.getInstance().getPvpNearUsers(rank_type, score);
                if (callbackName != null && response != null) {
                    sendMessageToUnity(callbackName, response);
                }
            }
        }.start();
    }

    public static void getPvpRankT(final String rank_type, final int start, final int end, final boolean old, final String callbackName) {
        printLog("getPvpRankT", rank_type, start + "", end + "", old + "", callbackName);
        new Thread() {
            public void run() {
                // start and end are clamped to 0 in the network layer, not here.
                String response = CommonRankBiz.getInstance().getPvpRank(rank_type, start, end, old);
                if (callbackName != null && response != null) {
                    sendMessageToUnity(callbackName, response);
                }
            }
        }.start();
    }

    public static void getPvpRivalT(final String rank_type, final String fuid, final String callbackName) {
        printLog("getPvpRivalT", rank_type, fuid, callbackName);
        new Thread() {
            public void run() {
                String response = CommonRankBiz.getInstance().getPvpRival(rank_type, fuid);
                if (callbackName != null && response != null) {
                    sendMessageToUnity(callbackName, response);
                }
            }
        }.start();
    }

    public static void getRanksT(final String rank_type, final int limit, final String black_ext_rules, final String callbackName) {
        // Logged under the label setRanksT, the same label that setRanksT itself uses.
        printLog("setRanksT", rank_type, limit + "", black_ext_rules, callbackName);
        new Thread() {
            public void run() {
                String response = CommonRankBiz.getInstance().getRanks(rank_type, limit, black_ext_rules);
                if (callbackName != null && response != null) {
                    sendMessageToUnity(callbackName, response);
                }
            }
        }.start();
    }

    public static void setPvpArchiveT(final String jsonData, final String callbackName) {
        // Logged as setArchiveT; jsonData is posted as the raw data field without being parsed.
        printLog("setArchiveT", jsonData, callbackName);
        new Thread() {
            public void run() {
                String response = CommonRankBiz.getInstance().setPvpArchive(jsonData);
                if (callbackName != null && response != null) {
                    sendMessageToUnity(callbackName, response);
                }
            }
        }.start();
    }


    public static void setPvpRankT(final String rank_type, final float scoreChange, final String callbackName) {
        // Logged as addPvpScoreT; scoreChange is posted as the value field.
        printLog("addPvpScoreT", rank_type, scoreChange + "", callbackName);
        new Thread() {
            public void run() {
                String response = CommonRankBiz.getInstance().setPvpRank(rank_type, scoreChange);
                if (callbackName != null && response != null) {
                    sendMessageToUnity(callbackName, response);
                }
            }
        }.start();
    }

    public static void setRanksT(final String rank_type, final float score, final float score_ext, final String black_ext_rules, final String callbackName) {
        printLog("setRanksT", rank_type, score + "", score_ext + "", black_ext_rules, callbackName);
        new Thread() {
            public void run() {
                String response = CommonRankBiz.getInstance().setRanks(rank_type, score, score_ext, black_ext_rules);
                if (callbackName != null && response != null) {
                    sendMessageToUnity(callbackName, response);
                }
            }
        }.start();
    }

    private static void printLog(String functionName, String... param) {
        // deepToString prints the varargs array; for example, printLog("x", "a", null) logs [a,
        // null].
        Logger.i("call method " + functionName + " and param is " + Arrays.deepToString(param));
    }

    private static void sendMessageToUnity(String callbackName, String result) {
        try {
            if (callbackName != null && !"".equals(callbackName)) {
                Logger.d("send msg to " + callbackName + " and message is " + result);
                // The receiving object is always SDKLinkUI, so every callbackName must be a method
                // of a script on that object.
                UnityPlayer.UnitySendMessage("SDKLinkUI", callbackName, result);
                Logger.d("send finish ");
            } else {
                Logger.d("callbackName is null");
            }
        } catch (Exception e) {
            Logger.d("send error " + e.toString());
            e.printStackTrace();
        }
    }
}
