/*
 * Buffers JSON log records per log id and posts them to the server in batches. addCache stores a
 * record and calls flush right away for ids 1 and 3, or for any id once more than five minutes
 * have passed since the last flush. flush does nothing while the token is empty. Otherwise, for
 * each id whose init flag allows sending, it moves that id's records into a batch and posts the
 * batch on a new thread as an object with logid, version "2" and a data array. The batch goes back
 * into the cache unless the reply has status 1.
 */
package com.games.gp.sdks.account.log;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.PlaneBiz;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogCache {
    /**
     * A value of -1 means no record has been seen yet; the first addCache starts the five-minute
     * clock from that moment.
     */
    private static long lastFlushTime = -1L;

    private static HashMap<Integer, ArrayList<JSONObject>> cache = new HashMap<Integer, ArrayList<JSONObject>>();

    /**
     * Entries are kept per type; a send takes them out of the cache and puts them back if it
     * fails. The cache and its lists are only touched while holding the cache's lock.
     */
    public static void addCache(final int type, final JSONObject data) {
        if (lastFlushTime == -1)
            lastFlushTime = System.currentTimeMillis();
        addToCache(type, data);
        // 1000 * 60 * 5 is 300000 ms; for example, a page record added 301 seconds after the last
        // flush triggers one.
        if (type == 3 || type == 1 || System.currentTimeMillis() - lastFlushTime > (1000 * 60 * 5)) {
            flush();
        }
    }

    private static void addToCache(final int type, final JSONObject data) {
        Logger.d("addCache:" + type + " , " + data.toString());
        synchronized (cache) {
            if (!cache.containsKey(type)) {
                cache.put(type, new ArrayList<JSONObject>());
            }
            cache.get(type).add(data);
        }
    }

    /**
     * Stops a repeated flush while one is walking the cache. The finally block clears it, so the
     * early return on an empty token also clears it; the posting threads keep running after it is
     * cleared.
     */
    private static boolean isFlushing = false;

    public static void flush() {
        if (isFlushing) {
            return;
        }
        isFlushing = true;
        try {
            final String token = GPSDK.getToken();
            // With no token nothing is sent and lastFlushTime is not updated, so every later
            // addCache past the five-minute mark tries again.
            if ("".equals(token)) {
                return;
            }
            final PlaneBiz biz = new PlaneBiz(Global.gameContext);
            // Set before the posts start, so the timer counts from the attempt, not from a
            // successful reply.
            lastFlushTime = System.currentTimeMillis();
            synchronized (cache) {
                for (final Integer type : cache.keySet()) {
                    // Records of an id whose flag is off stay in the cache and are tried again on
                    // each flush.
                    if (!LogBiz.canSend(type)) {
                        continue;
                    }
                    final ArrayList<JSONObject> list = cache.get(type);
                    if (list.size() == 0) {
                        continue;
                    }
                    // The entries are taken out before the send, so a flush made while it runs
                    // doesn't post them again; entries added meanwhile go with that flush.
                    final ArrayList<JSONObject> batch = new ArrayList<JSONObject>(list);
                    list.clear();
                    (new Thread(new Runnable() {
                        public void run() {
                            boolean sent = false;
                            try {
                                JSONObject result = new JSONObject();
                                result.put("logid", type);
                                result.put("version", "2");
                                JSONArray arr = new JSONArray();
                                for (int i = 0; i < batch.size(); i++) {
                                    arr.put(batch.get(i));
                                }
                                result.put("data", arr);
                                Logger.i("发送 log ----> " + String.valueOf(type) + "==>" + result.toString());
                                // The same PlaneBiz is used by every posting thread started in
                                // this flush.
                                String response = biz.addRechargeLog(token, result.toString());

                                if ("".equals(response)) {
                                    // Returning here still runs the finally block, so an empty
                                    // reply puts the batch back.
                                    return;
                                }
                                JSONObject reJson = new JSONObject(response);
                                if (reJson.has("status")
                                        && reJson.getInt("status") == 1) {
                                    sent = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Only status 1 drops the entries; otherwise they go back in
                                // front of those added meanwhile, for the next flush.
                                if (!sent) {
                                    synchronized (cache) {
                                        list.addAll(0, batch);
                                    }
                                }
                            }

                        }
                    })).start();
                }
            }
        } finally {
            isFlushing = false;
        }
    }
}
