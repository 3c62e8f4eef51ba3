package com.games.gp.sdks.ad;

import static com.games.gp.sdks.UiSupport.get;
import static com.games.gp.sdks.UiSupport.set;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;

import com.games.gp.sdks.UiSupport;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestServer;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.DefaultChannel;
import com.games.gp.sdks.ad.channel.Redis;
import com.games.gp.sdks.ad.channel.adcolony.AdcolonyManager;
import com.games.gp.sdks.ad.channel.admob.AdMobManager;
import com.games.gp.sdks.ad.channel.applovin.ApplovinManager;
import com.games.gp.sdks.ad.channel.fb.FacebookManager;
import com.games.gp.sdks.ad.channel.ironsource.IronsourceManager;
import com.games.gp.sdks.ad.channel.mobigame.MobiAdGamePage;
import com.games.gp.sdks.ad.channel.mobigame.MobiGame;
import com.games.gp.sdks.ad.channel.mobigame.MobiGameManager;
import com.games.gp.sdks.ad.channel.mobvista.MobvistaManager;
import com.games.gp.sdks.ad.channel.unity.UnityManager;
import com.games.gp.sdks.ad.channel.vungle.VungleManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.util.DataCenter;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.GameServer;

/**
 * What the ad tests share: the ad part's static state set back to a fresh process, the game's
 * activity, the main looper run for a while, and the placeholders on screen.
 */
class AdTests {

    /** Sets the ad part (and the ad network stand-ins) back to a fresh process; the server to data.json. */
    static GameServer reset() throws Exception {
        // Frames come as the clock moves, so an endless animation (a spinner) doesn't hold the looper.
        ShadowChoreographer.setPaused(true);
        set(AdSDKApi.class, "isInitialized", false);
        set(AdSDKApi.class, "mContext", null);
        set(AdSDKApi.class, "mHander", null);
        set(AdSDKApi.class, "uid", "");
        set(AdSDKApi.class, "curPushDataId", 0);
        set(AdSDKApi.class, "needSendShellShowLog", false);
        set(AdSDKApi.class, "isDebugMode", false);
        set(AdSDKApi.class, "isSendLog", true);
        clear(AdSDKApi.class, "innerPushDatas");
        clear(AdSDKApi.class, "allPushDatas");
        set(AdController.class, "instance", null);
        set(AdController.class, "lastVideoToAdTime", 0L);
        set(AdController.class, "canToast", -1);
        clear(Redis.class, "cache");
        clear(ChannelManager.class, "maps");
        set(DataCenter.class, "adSpf", null);
        clear(DataCenter.class, "propertyMaps");
        clear(DataCenter.class, "cache");
        clear(DataCenter.class, "serverControl");
        set(DataCenter.class, "isParseServerAdParams", false);
        DataCenter.isAdPlaying = false;
        DataCenter.isVideoPlaying = false;
        DataCenter.forceConfigId = -1;
        BaseChannel.mCurrentBannerChannel = null;
        BaseChannel.hasVideoOrAdViewShowing = false;
        set(BannerManager.class, "mHandler", null);
        fresh(AdMobManager.class, "_instance");
        fresh(FacebookManager.class, "_instance");
        fresh(ApplovinManager.class, "_instance");
        fresh(UnityManager.class, "Manager");
        fresh(MobiGameManager.class, "Instance");
        fresh(IronsourceManager.class, "_instance");
        fresh(VungleManager.class, "Instance");
        set(VungleManager.class, "vunglePub", null);
        fresh(MobvistaManager.class, "_instance");
        fresh(AdcolonyManager.class, "Instance");
        fresh(DefaultChannel.class, "Instance");
        for (String flag : new String[] {"hasNotifyAdReady", "hasNotifyVideoReady", "isLoading",
                "isAlreadyGetServerData", "isRequestGameInfo", "isAlreadyGetGMGData"}) {
            set(MobiGame.class, flag, false);
        }
        set(MobiGame.class, "mAdListener", null);
        set(MobiGame.class, "mVideoListener", null);
        set(MobiGame.class, "ReloadTimes", 0);
        set(MobiGame.class, "mHandler", null);
        clear(MobiGame.class, "Ads");
        clear(MobiGame.class, "Videos");
        MobiAdGamePage.Instance = null;
        for (String field : new String[] {"activity", "appKey", "rewardedVideoListener", "interstitialListener"}) {
            set(com.ironsource.mediationsdk.IronSource.class, field, null);
        }
        set(com.ironsource.mediationsdk.IronSource.class, "interstitialReady", false);
        set(com.ironsource.mediationsdk.IronSource.class, "rewardedVideoAvailable", false);
        set(com.unity3d.ads.UnityAds.class, "gameId", null);
        set(com.unity3d.ads.UnityAds.class, "listener", null);
        clear(com.unity3d.ads.UnityAds.class, "askedPlacements");
        clear(com.unity3d.ads.UnityAds.class, "readyPlacements");
        set(com.vungle.publisher.VunglePub.class, "instance", null);
        set(com.applovin.sdk.AppLovinSdk.class, "instance", null);
        set(com.mobvista.msdk.out.MobVistaSDKFactory.class, "inited", false);
        Global.gameContext = null;
        SDKMainActivity.mainAct = null;
        UnityPlayer.sentMessages.clear();
        // files (video cache, marker files) go to the test's own external storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the player plays the videos the app gives it, as a device's does
        UiSupport.playEveryFile();
        GameServer server = TestServer.get();
        server.adConfig(null);
        logsBefore = server.logs("apporder/addIosLog").size();
        return server;
    }

    private static int logsBefore;

    /** The ad logs the server got since reset, each as "type ad_type site result". */
    static List<String> logs() throws Exception {
        run(1);
        List<String> list = new ArrayList<String>();
        List<Map<String, String>> forms = TestServer.get().logs("apporder/addIosLog");
        for (Map<String, String> form : forms.subList(logsBefore, forms.size())) {
            list.add(form.get("type") + " " + form.get("ad_type") + " " + form.get("site") + " " + form.get("result"));
        }
        return list;
    }

    /** The game's activity, as Unity's player starts it. */
    static SDKMainActivity game() {
        return Robolectric.buildActivity(SDKMainActivity.class).setup().get();
    }

    /** The game's activity with the ad part started on it (AdSDKApi.initAd, as GPSDK.initAPI does) and its chains run. */
    static SDKMainActivity start() throws Exception {
        SDKMainActivity game = game();
        AdSDKApi.initAd(game);
        loaded();
        return game;
    }

    /** Waits for the config load under way to be applied, then runs the channel chains for a while. */
    static void loaded() throws Exception {
        final Field loading = AdController.class.getDeclaredField("isLoadingData");
        loading.setAccessible(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return AdController.getInstance().HasData(PushType.Null) && !loading.getBoolean(AdController.getInstance());
            }
        });
        run(3);
    }

    /**
     * Runs the main looper until the condition holds, giving worker threads real time (at most
     * 30 s of it) and the looper 100 ms for every 10 ms, its clock moving on as on a device.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
            UiSupport.step(100);
        }
    }

    /** Runs the main looper for the seconds, in small steps so worker threads' answers come in. */
    static void run(double seconds) throws Exception {
        for (long ms = 0; ms < seconds * 1000; ms += 50) {
            Thread.sleep(5);
            UiSupport.step(50);
        }
        UiSupport.step(0);
    }

    /** The messages Unity got on the object, as "method(payload)". */
    static List<String> messages(String object) {
        List<String> list = new ArrayList<String>();
        synchronized (UnityPlayer.sentMessages) {
            for (String[] m : UnityPlayer.sentMessages) {
                if (m[0].equals(object)) {
                    list.add(m[1] + "(" + m[2] + ")");
                }
            }
        }
        return list;
    }

    /** The showing dialogs' texts, one string per dialog. */
    static List<String> dialogs() {
        List<String> list = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                list.add(String.join("\n", UiSupport.texts(dialog)).trim());
            }
        }
        return list;
    }

    /** Clicks the first visible view in the showing dialogs whose text is the text; false if none. */
    static boolean click(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View view = UiSupport.find(dialog.getWindow().getDecorView(), text);
                if (view != null) {
                    view.performClick();
                    return true;
                }
            }
        }
        return false;
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Object value = get(type, name);
        if (value instanceof Collection) {
            ((Collection<?>) value).clear();
        } else {
            ((Map<?, ?>) value).clear();
        }
    }

    private static void fresh(Class<?> type, String name) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        set(type, name, constructor.newInstance());
    }
}
