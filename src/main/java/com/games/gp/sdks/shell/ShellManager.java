package com.games.gp.sdks.shell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.account.BaseNet;
import com.games.gp.sdks.account.HttpClientUtil;
import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.account.URLConfig;
import com.games.gp.sdks.ad.util.DataCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shell's data and the way into the game. checkShellData shows what the last start cached and
 * fetches fresh data in the background for the next start: the "data" part of the reply
 * {"status":1,"data":{"isShow":1,"show_times":3,"autoCloseTime":8,"big":[{"<package>":"<image url>"}],
 * "small":[...]}} is kept in the ad_info_file preferences with the switches ShellMainActivity reads,
 * and every item's image is downloaded.
 */
public class ShellManager {

    private static final String SP_SHELL_DATA = "shell_data";

    private static List<ShellItem> bigShells = new ArrayList<ShellItem>();
    private static List<ShellItem> smallShells = new ArrayList<ShellItem>();

    /**
     * Starts the game screen and closes the launch screen. A launch screen that is already
     * finishing has entered the game, so later calls from it do nothing.
     */
    public static void entryGame(Activity act) {
        if (act == null || act.isFinishing()) {
            return;
        }
        Logger.i("entryGame");
        act.startActivity(new Intent(act, SDKMainActivity.class));
        ShellMainActivity.exit();
    }

    /**
     * Reads the cached items and starts the fetch for the next start. True when both the carousel
     * and the tiles have an item whose image is stored.
     */
    public static boolean checkShellData(Activity act) {
        String cached = DataCenter.GetStringFromSp(SP_SHELL_DATA, "");
        bigShells = parseItems(cached, "big");
        smallShells = parseItems(cached, "small");
        for (ShellItem item : bigShells) {
            item.setBigImg(true);
        }
        updateData(act);
        return GetAllBigShells(act).size() > 0 && GetAllSmallShells(act).size() > 0;
    }

    /** Carousel items not installed yet whose image is stored. */
    public static List<ShellItem> GetAllBigShells(Activity act) {
        return available(act, bigShells);
    }

    /** Tile items not installed yet whose image is stored, the least clicked first. */
    public static List<ShellItem> GetAllSmallShells(Activity act) {
        List<ShellItem> items = available(act, smallShells);
        Collections.sort(items, new Comparator<ShellItem>() {
            @Override
            public int compare(ShellItem a, ShellItem b) {
                return a.getIgnoreTime() - b.getIgnoreTime();
            }
        });
        return items;
    }

    /** The stored image of the item, or null when it is not stored. */
    public static Bitmap GetDrawable(Activity act, ShellItem item) {
        ImageDownloader downloader = new ImageDownloader(act);
        return downloader.getLocalPic(downloader.getAdPicPath(item.getIcon()));
    }

    private static List<ShellItem> available(Activity act, List<ShellItem> all) {
        ImageDownloader downloader = new ImageDownloader(act);
        List<ShellItem> items = new ArrayList<ShellItem>();
        for (ShellItem item : all) {
            if (Tools.isInstall(act, item.getPgName()) || TextUtils.isEmpty(item.getIcon())) {
                continue;
            }
            if (!"".equals(downloader.getAdPicPath(item.getIcon()))) {
                items.add(item);
            }
        }
        return items;
    }

    private static List<ShellItem> parseItems(String data, String key) {
        List<ShellItem> items = new ArrayList<ShellItem>();
        try {
            JSONArray arr = new JSONObject(data).optJSONArray(key);
            for (int i = 0; arr != null && i < arr.length(); i++) {
                ShellItem item = ShellItem.ParseData(arr.getJSONObject(i));
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (Exception e) {
            // nothing cached yet, or unreadable: no items
        }
        return items;
    }

    private static void updateData(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = new ShellNet(context).GetShellData();
                    JSONObject js = new JSONObject(result);
                    if (js.optInt("status") != 1) {
                        return;
                    }
                    JSONObject data = js.getJSONObject("data");
                    DataCenter.SetIntToSp("isShow", data.optInt("isShow", 1));
                    DataCenter.SetIntToSp("show_times", data.optInt("show_times", 999));
                    DataCenter.SetIntToSp("autoCloseTime", data.optInt("autoCloseTime", 99999));
                    DataCenter.SetStringToSp(SP_SHELL_DATA, data.toString());

                    ImageDownloader downloader = new ImageDownloader(context);
                    List<ShellItem> items = parseItems(data.toString(), "big");
                    items.addAll(parseItems(data.toString(), "small"));
                    for (ShellItem item : items) {
                        if (TextUtils.isEmpty(item.getIcon())) {
                            continue;
                        }
                        Bitmap bitmap = downloader.getAdPic(item.getIcon());
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
        }).start();
    }

    private static class ShellNet extends BaseNet {
        ShellNet(Context context) {
            super(context);
        }

        String GetShellData() throws Exception {
            return HttpClientUtil.postString(URLConfig.URL_SHELL_DATA, getBasicParams());
        }
    }
}
