/*
 * Singleton front for CommonRankNet. Each method passes its arguments unchanged to the matching
 * network call and returns the server's reply string; getPvpNearUsers goes to getNearUsers.
 */
package com.games.gp.sdks.account.rank;

import com.games.gp.sdks.ad.AdSDKApi;

public class CommonRankBiz {
    /**
     * Static, but assigned in the constructor, so it is set only once getInstance has created the
     * instance, using whatever context AdSDKApi.GetContext returns at that moment.
     */
    private static CommonRankNet net;

    private static CommonRankBiz instance;

    private CommonRankBiz() {
        net = new CommonRankNet(AdSDKApi.GetContext());
    }

    /**
     * The first call builds the network object, even when it comes from a worker thread as in
     * RankAPI.
     */
    public static CommonRankBiz getInstance() {
        if (instance == null) {
            instance = new CommonRankBiz();
        }
        return instance;
    }
    
    public String setPvpRank(String type, float rankChange) {
        return net.setPvpRank(type, rankChange);
    }

    public String getPvpRank(String type, int start, int endRank, boolean old) {
        return net.getPvpRank(type, start, endRank, old);
    }

    public String setPvpArchive(String data) {
        return net.setPvpArchive(data);
    }

    public String getPvpArchive() {
        return net.getPvpArchive();
    }
    
    public String getPvpNearUsers(String type, float value) {
        return net.getNearUsers(type, value);
    }

    public String getPvpRival(String type, String fuid) {
        return net.getPvpRival(type, fuid);
    }

    public String setRanks(String rank_type, float score, float score_ext, String black_ext_rules) {
        return net.setRanks(rank_type, score, score_ext, black_ext_rules);
    }

    public String getRanks(String rank_type, int limit, String black_ext_rules) {
        return net.getRanks(rank_type, limit, black_ext_rules);
    }
}
