package com.games.gp.sdks.exit;

import static com.games.gp.sdks.UiSupport.find;
import static com.games.gp.sdks.UiSupport.freshStart;
import static com.games.gp.sdks.UiSupport.install;
import static com.games.gp.sdks.UiSupport.nextStarted;
import static com.games.gp.sdks.UiSupport.run;
import static com.games.gp.sdks.UiSupport.runUntil;
import static com.games.gp.sdks.UiSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestServer;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.mobigame.GameShowData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExitMoreDialogTest {

    private static GameShowData game(String name, String packageName) {
        GameShowData game = new GameShowData();
        game.title = name;
        game.description = name + " game";
        game.packageName = packageName;
        game.downloadUrl = packageName + "&referrer=wall";
        game.icon = TestServer.get().baseUrl() + "/files/icon_blue.png";
        return game;
    }

    @Test
    public void installedGamesAreAchievedOthersOpenTheStore() {
        SDKMainActivity activity = freshStart();
        install("com.example.racing");
        AdSDKApi.allPushDatas.clear();
        AdSDKApi.allPushDatas.add(game("Racing", "com.example.racing"));
        AdSDKApi.allPushDatas.add(game("Puzzle", "com.example.puzzle"));
        ExitMoreDialog wall = new ExitMoreDialog(activity, null);
        wall.show();
        run(200);
        assertEquals(Arrays.asList("Fun Games", "ACHIEVED", "Racing", "Racing game", "INSTALL", "Puzzle", "Puzzle game"),
                texts(wall));

        ListView list = find(wall, ListView.class);
        ((View) list.getChildAt(0)).findViewById(3).performClick();
        assertNull(nextStarted());
        ((Button) list.getChildAt(1).findViewById(3)).performClick();
        Intent store = nextStarted();
        assertEquals("market://details?id=com.example.puzzle&referrer=wall", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(runUntil(() -> {
            for (Map<String, String> form : TestServer.get().logs("apporder/addIosLog")) {
                if ("gp_wall_download".equals(form.get("type")) && "com.example.puzzle".equals(form.get("result"))
                        && "1".equals(form.get("site"))) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void aRecycledRowShowsOnlyTheIconOfTheGameItShows() {
        SDKMainActivity activity = freshStart();
        AdSDKApi.allPushDatas.clear();
        GameShowData farm = game("Farm", "com.example.farm");
        farm.icon = TestServer.get().baseUrl() + "/files/icon_orange.png";
        GameShowData noIcon = game("Chess", "com.example.chess");
        noIcon.icon = "";
        AdSDKApi.allPushDatas.add(farm);
        AdSDKApi.allPushDatas.add(noIcon);
        ExitMoreDialog wall = new ExitMoreDialog(activity, null);
        wall.show();
        ListView list = find(wall, ListView.class);

        // The list recycles the farm's row for a game without an icon while the farm's icon
        // downloads: the farm's icon goes to the row that shows the farm now.
        View row = wall.mAdapter.getView(0, null, list);
        ImageView icon = (ImageView) row.findViewById(1);
        wall.mAdapter.getView(1, row, list);
        assertTrue(runUntil(() -> list.getChildCount() > 0
                && ((ImageView) list.getChildAt(0).findViewById(1)).getDrawable() != null));
        run(200);
        assertNull(icon.getDrawable());

        // The row bound to the farm again shows its icon, and back on the other game no icon.
        wall.mAdapter.getView(0, row, list);
        assertNotNull(icon.getDrawable());
        wall.mAdapter.getView(1, row, list);
        assertNull(icon.getDrawable());
    }
}
