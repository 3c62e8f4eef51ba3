/*
 * Tests the "more games" wall that ExitMoreDialog builds from AdSDKApi.allPushDatas. One test
 * checks that installed games are marked ACHIEVED and open nothing, while other games open the
 * Play Store with the download URL and send a gp_wall_download log. The other checks that recycled
 * list rows show only their own game's icon. Each test starts the game with freshStart and fills
 * allPushDatas with games made by the game helper, whose icons are files on the test server.
 */
package com.games.gp.sdks.exit;

import static com.games.gp.sdks.UiSupport.find;
import static com.games.gp.sdks.UiSupport.freshStart;
import static com.games.gp.sdks.UiSupport.install;
import static com.games.gp.sdks.UiSupport.nextStarted;
import static com.games.gp.sdks.UiSupport.run;
import static com.games.gp.sdks.UiSupport.runUntil;
import static com.games.gp.sdks.UiSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestServer;
import com.games.gp.sdks.account.ImageDownloader;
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
        // allPushDatas is static and may already hold games loaded at start, so it is emptied to
        // make the wall show exactly these two.
        AdSDKApi.allPushDatas.clear();
        AdSDKApi.allPushDatas.add(game("Racing", "com.example.racing"));
        AdSDKApi.allPushDatas.add(game("Puzzle", "com.example.puzzle"));
        ExitMoreDialog wall = new ExitMoreDialog(activity, null);
        wall.show();
        run(200);
        // Texts are read in view order, so each row's button label comes before its title and
        // description.
        assertEquals(Arrays.asList("Fun Games", "ACHIEVED", "Racing", "Racing game", "INSTALL", "Puzzle", "Puzzle game"),
                texts(wall));

        // In each row, id 3 is the button (cast to Button below) and id 1 is the icon (see
        // rowsWithIcon).
        ListView list = find(wall, ListView.class);
        ((View) list.getChildAt(0)).findViewById(3).performClick();
        // Tapping the installed game's button starts no activity.
        assertNull(nextStarted());
        ((Button) list.getChildAt(1).findViewById(3)).performClick();
        Intent store = nextStarted();
        assertEquals("market://details?id=com.example.puzzle&referrer=wall", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // The download log is sent off the main thread, so this polls until the server has it.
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

    /** How many of the rows on screen show an icon. */
    private static int rowsWithIcon(ListView list) {
        // Only the children currently on screen are counted; rows scrolled off are not included.
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ImageView) list.getChildAt(i).findViewById(1)).getDrawable() != null) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void scrolledRowsShowOnlyTheIconsOfTheirOwnGames() {
        SDKMainActivity activity = freshStart();
        AdSDKApi.allPushDatas.clear();
        GameShowData farm = game("Farm", "com.example.farm");
        farm.icon = TestServer.get().baseUrl() + "/files/icon_orange.png";
        AdSDKApi.allPushDatas.add(farm);
        // Eleven games with no icon leave the farm, at position 0, as the only row with a picture.
        // Twelve rows are enough to scroll, as the check below confirms.
        for (int i = 1; i < 12; i++) {
            GameShowData noIcon = game("Game " + i, "com.example.game" + i);
            noIcon.icon = "";
            AdSDKApi.allPushDatas.add(noIcon);
        }
        ExitMoreDialog wall = new ExitMoreDialog(activity, null);
        wall.show();
        ListView list = find(wall, ListView.class);
        // Runs one task at a time, capped at 1000, and stops as soon as the list has rows. This
        // way the farm's icon download is still in progress when the scroll happens.
        for (int i = 0; i < 1000 && list.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // up to the list's layout, no further
        }

        // The user scrolls on while the farm's icon downloads: its row now shows a game without
        // an icon, and the icon goes to no row.
        list.scrollListBy(list.getHeight());
        assertTrue(list.getFirstVisiblePosition() > 0);
        // A separate downloader reads only the cache, which shows when the farm's file has
        // arrived.
        ImageDownloader images = new ImageDownloader(activity);
        assertTrue(runUntil(() -> images.getPicWithoutDownload(farm.icon) != null));
        // Lets the callbacks that apply the downloaded icon run before the rows are counted.
        run(200);
        assertEquals(0, rowsWithIcon(list));

        // Back at the top the farm shows its icon; scrolled away again, its row shows none.
        list.scrollListBy(-list.getHeight());
        assertEquals(0, list.getFirstVisiblePosition());
        // Exactly one row has a picture, the farm's, now shown from the cache.
        assertEquals(1, rowsWithIcon(list));
        list.scrollListBy(list.getHeight());
        assertEquals(0, rowsWithIcon(list));
    }
}
