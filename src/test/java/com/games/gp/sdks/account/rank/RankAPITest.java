/*
 * Round-trips rank and PvP calls through RankAPI against a local GameServer. Each call names a
 * callback, and answer parses the JSON that Game.message gives for that callback on SDKLinkUI.
 * mine picks this player's entry by matching uid against GPSDK.getUid(). The results are checked
 * both in the replies and in the server's maps, which are keyed by the numeric uid.
 */
package com.games.gp.sdks.account.rank;

import static org.junit.Assert.assertEquals;

import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Game;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class RankAPITest {

    /** The entry of this player in a list of rank entries, or null. */
    private static JSONObject mine(JSONArray entries) throws Exception {
        for (int i = 0; i < entries.length(); i++) {
            // Returns the first entry whose uid matches, or null when none does.
            if (GPSDK.getUid().equals(entries.getJSONObject(i).getString("uid"))) {
                return entries.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject answer(String callback) throws Exception {
        return new JSONObject(Game.message("SDKLinkUI", callback));
    }

    @Test
    public void aSetRankComesBackFromGetRanks() throws Exception {
        GameServer server = Game.start();
        RankAPI.setRanksT("weekly", 88.5f, 3f, "", "onRankSet");
        assertEquals(1, answer("onRankSet").getInt("status"));
        RankAPI.getRanksT("weekly", 10, "", "onRanks");

        JSONObject entry = mine(answer("onRanks").getJSONArray("data"));
        assertEquals(88.5, entry.getDouble("score"), 0);
        assertEquals(3, entry.getDouble("score_ext"), 0);
        // The server's map is keyed by Integer, so the string uid is parsed.
        assertEquals(88.5, server.ranks("weekly").get(Integer.valueOf(GPSDK.getUid())), 0);
    }

    @Test
    public void pvpScoresArchivesAndRivalsComeBack() throws Exception {
        GameServer server = Game.start();
        RankAPI.setPvpRankT("arena", 25f, "onPvpSet");
        RankAPI.setPvpArchiveT("{\"team\":[3,5]}", "onArchiveSet");
        assertEquals(1, answer("onPvpSet").getInt("status"));
        assertEquals(1, answer("onArchiveSet").getInt("status"));
        // Clearing the sent messages drops the first replies, so the next onPvpSet answer can only
        // be the second set's.
        UnityPlayer.sentMessages.clear();
        RankAPI.setPvpRankT("arena", 5f, "onPvpSet");
        answer("onPvpSet");
        RankAPI.getPvpRankT("arena", -3, 50, false, "onPvpRank");
        RankAPI.getPvpNearUsersT("arena", 30f, "onNearUsers");
        RankAPI.getPvpRivalT("arena", GPSDK.getUid(), "onRival");
        RankAPI.getPvpArchiveT("onArchive");

        // PvP scores add up: 25 then 5 give 30, both in the rank reply and on the server.
        assertEquals(30, mine(answer("onPvpRank").getJSONArray("data")).getDouble("score"), 0);
        assertEquals(1, answer("onNearUsers").getInt("status"));
        // The rival fetched for the player's own uid carries the archive set above, as a string.
        assertEquals("{\"team\":[3,5]}", answer("onRival").getJSONObject("data").getString("archive"));
        assertEquals("{\"team\":[3,5]}", answer("onArchive").getString("data"));
        assertEquals(30, server.pvp("arena").get(Integer.valueOf(GPSDK.getUid())), 0);
    }
}
