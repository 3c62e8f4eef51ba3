/*
 * Routes ad show requests to a chosen ad channel and reports each outcome back through the
 * caller's callback. The show methods store the request config by type and position and mark ads
 * or videos as busy. They then post MSG_PLAY or MSG_NO_DATA to a main-thread Handler, whose
 * TryShowAd asks getNextShowChannel for a ready channel within today's per-placement caps and
 * either shows it or sends a no-data, limit or failure message. Ad config is fetched on a
 * background thread by loadNetData, which falls back to a cached copy and then a default copy, may
 * wait for a consent dialog, and hands the JSON to dealAdData. Daily play counts live in shared
 * preferences keyed by channel, type, placement and date, while caps come from Redis keys. One
 * lazily created instance holds all the mutable state.
 */
package com.games.gp.sdks.ad.biz;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.NetChecker;
import com.games.gp.sdks.OnShareResult;
import com.games.gp.sdks.ServerDialog;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.account.FileUtil;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.Redis;
import com.games.gp.sdks.ad.models.PopType;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.models.ReverseItem;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.ad.net.ADNet;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.ad.util.JsonUtils;
import com.games.gp.sdks.analysis.Analystics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdController {
    /**
     * Time of the last video-to-interstitial conversion in TryShowAd, used for a 35-second
     * throttle; it is set to -1 whenever a video channel is found, so the next fallback is never
     * throttled.
     */
    private static long lastVideoToAdTime = 0 ;
    /**
     * Cached result of checkCanToast: -1 not yet checked, 0 disabled, 1 enabled.
     */
    private static int canToast = -1;

    /**
     * Posts the text to the main-thread handler, so callers on background threads can use it; the
     * MSG_SHOW_TOAST case makes the Toast on the UI thread.
     */
    protected void showTestToast(String msg) {
        if (!checkCanToast()) return;
        Message m = new Message();
        m.what = MSG_SHOW_TOAST;
        m.obj = msg;
        GetHandler().sendMessage(m);
    }

    /**
     * True only when the type has a non-empty pool, the channel is in it, and today's count for
     * the channel's placement at this position is below its cap; a channel with no cap key gets a
     * cap of 0 and so is always false.
     */
    public boolean IsChannelHasShowTimes(ChannelType type , PushType pushType , int position) {
        if (HasData(pushType)) {
            ArrayList<ChannelType> list = Datas.get(pushType);
            if (list != null && !list.isEmpty()) {
                if (list.contains(type) && getChannelTodayPlayTimes(type, pushType, position) < getChannelPlacementMaxPlayTime(type, pushType, position)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Lazily creates one Handler on the main looper, so every callback, toast and consent dialog
     * posted through it runs on the UI thread.
     */
    private Handler GetHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {

                    // Toast messages carry a String and MSG_DATA_COMPLETED carries nothing, so
                    // conf stays null for them and each callback case checks it first.
                    PushAdConfig conf = null ;
                    if(msg.obj instanceof PushAdConfig){
                        conf = (PushAdConfig)msg.obj ;
                    }
                    Logger.d("handleMessage:"+msg.what);
                    switch (msg.what) {
                        case MSG_NO_DATA:
                            if(conf!=null && conf.callback!=null){
                                conf.callback.OnNoData(conf.realAdType.value);
                            }
                            // A reload starts only if no server response with "status" has arrived
                            // yet and no type has any channel; otherwise the no-data callback is
                            // the only effect.
                            if(!isServerNoConfig && !HasData(PushType.Null)){
                                AdSDKApi.LoadData();
                            }
                            break;
                        case MSG_PLAY:
                            // The show methods always put a config in obj for MSG_PLAY, so the
                            // direct cast holds for those senders.
                            TryShowAd((PushAdConfig)msg.obj);
                            break;
                        case MSG_DATA_COMPLETED:
                            // dealAdData sends MSG_DATA_COMPLETED after it parses a non-empty
                            // "data" array; this case then calls Show with position 0 and a null
                            // callback before channel initialisation starts.
                            AdSDKApi.Show(0, null);
                            ChannelManager.StartInit();
                            break;
                        case MSG_PLAY_FAILED:
                            if(conf!=null && conf.callback!=null){
                                Logger.d("播放失败");
                                conf.callback.OnFail(conf.realAdType.value);
                            }
                            break ;
                        case MSG_PLAY_SUCCESS:
                            if(conf!=null && conf.callback!=null){
                                Logger.d("播放成功");
                                conf.callback.OnSuccess(conf.realAdType.value);
                            }
                            break;
                        case MSG_PLAY_MAX_LIMIT:
                            if(conf!=null && conf.callback!=null){
                                conf.callback.OnLimit(conf.realAdType.value);
                            }
                            break ;
                        case MSG_PLAY_PLAYING:
                            if(conf!=null && conf.callback!=null){
                                conf.callback.OnPlaying(conf.realAdType.value);
                            }
                            break ;
                        case MSG_SHOW_TOAST:
                            // msg.obj is the message text from showTestToast or the conversion
                            // throttle in TryShowAd.
                            Toast.makeText(AdSDKApi.GetContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                            break ;
                    }
                    super.handleMessage(msg);
                }
            };
        }
        return mHandler;
    }

    /**
     * Returns the reverse item stored for the position, or null. As a side effect, it starts a
     * background load when nothing is loading, the pool is empty and no status response has been
     * seen; any response with "status" sets isServerNoConfig, so after that this never triggers a
     * load.
     */
    public ReverseItem CheckTypeOfPosition(int position) {
        ReverseItem item = null;
        if (ReverseList.containsKey(position)) {
            item = ReverseList.get(position);
        }

        if(!isServerNoConfig && !isLoadingData && !HasData(PushType.Null)){
           new Thread(new Runnable() {
               @Override
               public void run() {
                   AdController.getInstance().loadNetData();
               }
           }).start();
        }

        return item;
    }

    /**
     * PushType.Null means any type: it returns true once the map has any key, even if that key's
     * list is empty. For a concrete type, the list must hold at least one channel.
     */
    public boolean HasData(PushType type) {
        if (Datas != null && !Datas.isEmpty()) {
            if (type == PushType.Null) {
                return true;
            }
            return Datas.containsKey(type) && Datas.get(type).size() > 0;
        }
        return false;
    }

    /**
     * Types with no explicit setting use sequential selection (顺序) in getNextShowChannel.
     */
    public PopType getPopType(PushType type) {
        if (mPopTypeMap.containsKey(type)) {
            return mPopTypeMap.get(type);
        }
        return PopType.顺序;
    }

    /**
     * Milliseconds left on the converted-ad cooldown. For example, with ad_cd 30 the cooldown is
     * 30000; if the last converted ad succeeded 12000 ms ago this returns 18000, and it goes
     * negative once the cooldown has passed.
     */
    public long getNextRevert2AdTimeRemain() {
        return mVideoChangeADCDTime - (System.currentTimeMillis() - lastReverseAdTime);
    }

    /**
     * The placement "__default__" produces a key ending in "___default__", which is exactly the
     * fallback key that getChannelPlacementMaxPlayTime reads when a placement has no cap of its
     * own.
     */
    public void setChannelPlacementDefaultMaxPlayTime(ChannelType channel, PushType type, int maxTimes) {
       setChannelPlacmentMaxPlayTime(channel,type,"__default__" ,maxTimes);
    }

    /**
     * Looks up the cap under channelName_typeName_placement, then under the channel and type's
     * default key; with neither present it returns 0, which blocks all plays. A stored value that
     * is not an integer makes Integer.parseInt throw NumberFormatException.
     */
    public int getChannelPlacementMaxPlayTime(ChannelType channel, PushType type, String placement) {
        String timesStr = null;
        Object obj = Redis.getKey(channel.GetName() + "_" + type.name + "_" + placement);
        if (obj != null) {
            timesStr = obj.toString();
        } else {
            obj = Redis.getKey(channel.GetName() + "_" + type.name+"___default__");
            if(obj==null){
                return 0 ;
            }else{
                timesStr = obj.toString() ;
            }
        }
        return Integer.parseInt(timesStr);
    }

    /**
     * Maps the position to a placement through the channel's getAdParam; a Null channel or an
     * empty placement yields a cap of 0.
     */
    public int getChannelPlacementMaxPlayTime(ChannelType channel, PushType type, int position) {
        if (channel != ChannelType.Null) {
            String placement = ChannelManager.GetChannel(channel).getAdParam(position, type);
            if (!TextUtils.isEmpty(placement)) {
                return getChannelPlacementMaxPlayTime(channel, type, placement);
            }
        }
        return 0;
    }

    /**
     * Writes the cap under the same key format that getChannelPlacementMaxPlayTime reads,
     * replacing any earlier cap for that channel, type and placement.
     */
    public void setChannelPlacmentMaxPlayTime(ChannelType channel, PushType type, String placemnt, int maxTime) {
        Logger.e("setChannelPlacmentMaxPlayTime : " + channel + "," + type + ", " + maxTime);
        Redis.setKey(channel.GetName() + "_" + type.name + "_" + placemnt, maxTime);
    }

    /**
     * Turns the result message into an analytics event. "1" gives Suc; text containing "skip"
     * gives Skip; text containing "Timeout" sends nothing; a bare type name in any case (as
     * TryShowAd passes) gives Req; a "BeginInitInit" prefix gives Init; anything else goes out as
     * an Error event. Push types outside the four cases leave the type string empty.
     */
    public void SendLog(final PushType pushType, final ChannelType channel, final int position, final String message) {
        try {
            String type = "";
            switch (pushType) {
                case AD:
                    type = "AD";
                    break;
                case Video:
                    type = "Video";
                    break;
                case Banner:
                    type = "Banner";
                    break;
                case PopBanner:
                    type = "PopBanner";
                    break;
            }

            if ("1".equals(message)) {
                Analystics.Send(channel.GetName(), type, "Suc");

            }else if(message.contains("skip")){
                Analystics.Send(channel.GetName(), type, "Skip");
            }else if(message.contains("Timeout")){

            } else if("Ad".equalsIgnoreCase(message) || "Video".equalsIgnoreCase(message) || "Banner".equalsIgnoreCase(message) || "PopBanner".equalsIgnoreCase(message)){
                Analystics.Send(channel.GetName(), type, "Req");
            }else if(message.startsWith("BeginInitInit")){
                Analystics.Send(channel.GetName(), type, "Init");
            }else{
                Analystics.Send("Error",channel.GetName(),message);
            }
        } catch (Exception ex) {
        }



        // The server report runs on its own thread for every message, whatever analytics sent,
        // because SendAdResult does network I/O.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Logger.i("send log result : " + new ADNet(AdSDKApi.GetContext()).SendAdResult(channel.GetName(), pushType, position, message));
            }
        }).start();
    }

    /**
     * Reports results that are not tied to an ad type. The analytics event is grouped under the
     * app's channel name, and the server report uses PushType.Other.
     */
    public void SendNotAdLog(final String channelName,final int position,final String resultStr){
        Analystics.Send(Global.getChannelName(), channelName, resultStr);
        new Thread(new Runnable() {

            @Override
            public void run() {
                Logger.i("send log result : " + new ADNet(AdSDKApi.GetContext()).SendAdResult(channelName, PushType.Other, position, resultStr));
            }
        }).start();
    }

    /**
     * Tells the caller that another ad or video is still marked as playing; the callback runs on
     * the main thread through the handler.
     */
    public void OnPlaying(PushAdConfig conf) {
        Message m = new Message();
        m.what = MSG_PLAY_PLAYING;
        m.obj = conf;
        GetHandler().sendMessage(m);
    }

    /**
     * The key joins the string form of realAdType with the position. GetConfig builds the same
     * form, so a newer request for the same type and position replaces the older one.
     */
    private void AddPushConfig(PushAdConfig conf) {
        if (conf == null) return;
        String key = conf.realAdType + "_" + conf.position;
        mConfigMap.put(key, conf);
    }

    private PushAdConfig GetConfig(PushType type, int positon) {
        String key = type + "_" + positon;
        if (mConfigMap.containsKey(key)) {
            return mConfigMap.get(key);
        }
        return null;
    }

    /**
     * Only a successful interstitial that came from a video conversion restarts the cooldown read
     * by getNextRevert2AdTimeRemain. If no request was registered for this type and position, conf
     * is null and the handler skips the callback.
     */
    public void OnPlaySuccess(PushType type, int position) {
        PushAdConfig conf = GetConfig(type, position);
        if (conf != null) {
            if (conf.realAdType == PushType.AD && conf.isConvert) {
                lastReverseAdTime = System.currentTimeMillis();
            }
        }
        Message m = new Message();
        m.what = MSG_PLAY_SUCCESS;
        m.obj = conf;
        GetHandler().sendMessage(m);
    }

    /**
     * The lookup uses the type the channel reports. That is why TryShowAd registers a converted
     * video again under AD, so this lookup still finds the caller's callback.
     */
    public void OnPlayFailed(PushType type, int position) {
        PushAdConfig conf = GetConfig(type, position);
        Message m = new Message();
        m.what = MSG_PLAY_FAILED;
        m.obj = conf;
        GetHandler().sendMessage(m);
    }

    /**
     * Creates the map and the type's list on first use. Duplicates are not filtered, so a channel
     * added twice appears twice in the selection loop and its weight is counted twice.
     */
    public void AddToChennelPool(PushType type, ChannelType channel) {
        if (Datas == null) {
            Datas = new HashMap<PushType, ArrayList<ChannelType>>();
        }
        if(!Datas.containsKey(type)){
            Datas.put(type,new ArrayList<ChannelType>());
        }
        ArrayList<ChannelType> list = Datas.get(type);
        list.add(channel);

    }

    public void setPopType(PushType type, PopType ptype) {
        mPopTypeMap.put(type, ptype);
    }

    /**
     * Runs on the main thread from MSG_PLAY. It picks a channel, applies the video-to-interstitial
     * fallback, and then either shows the ad or sends one of the failure messages.
     */
    private void TryShowAd(PushAdConfig conf) {
        Logger.d("TryShowAd:" + conf.realAdType + " , " + conf.isConvert);
        if (conf != null) {
            PushData pushData = getNextShowChannel(conf.position, conf.realAdType, conf.signChannel, false);
            // Only unconverted video requests that found no ready video channel fall back. Within
            // 35 s of the last conversion only a toast is shown, so pushData keeps no channel and
            // the failure path below runs. For example, a retry 20 s after a conversion gets the
            // toast; one 40 s after tries an AD channel.
            if (conf.realAdType == PushType.Video && !conf.isConvert) {
                //脚标，把视频转换成广告
                if (pushData.channel == ChannelType.Null) {
                    if (System.currentTimeMillis() - lastVideoToAdTime < 35000) {
                        Message m = new Message();
                        m.what = MSG_SHOW_TOAST;
                        m.obj = "The AD is in preparation！";
                        GetHandler().sendMessage(m);
                    } else {
                        //将视频广告转换成插页广告
                        pushData = getNextShowChannel(conf.position, PushType.AD, ChannelType.Null, false);
                        // conf is switched to AD and registered again only when an AD channel is
                        // actually available; otherwise it stays a video request and fails below.
                        if(pushData.channel!=ChannelType.Null){
                            conf.realAdType = PushType.AD;
                            AddPushConfig(conf);
                            lastVideoToAdTime = System.currentTimeMillis();
                            Analystics.Send("Video->AD", "" + conf.position, "");
                        }
                    }
                } else {
                    lastVideoToAdTime = -1;
                }
            }

            ///控制逻辑
            if (pushData.channel == ChannelType.Null) {
                Message m = new Message();
                m.obj = conf;
                String reason = "Fail";
                if(pushData.hasAD){
                    if(pushData.isLimit){
                        m.what = MSG_PLAY_MAX_LIMIT;
                        reason = "Limit";
                        showTestToast("视频播放次数达到上限");
                    }else{
                        m.what = MSG_PLAY_FAILED;
                        showTestToast("播放失败");
                    }
                    GetHandler().sendMessage(m);
                }else{
                    reason = "NoAd";
                    m.what = MSG_NO_DATA;
                    GetHandler().sendMessage(m);
                    showTestToast("没有获取到广告配置");
                }
                Analystics.Send("NotPlay",reason,""+conf.position);
                return;
            }

            ChannelType channelType = pushData.channel;
            PushType nextType = pushData.type;
            // For banners the request is logged only when the banner is not already added at that
            // position, so showing an existing banner again does not count as a new request.
            boolean needSendLog = true;
            BaseChannel channel = ChannelManager.GetChannel(channelType);
            String typeStr = "";
            switch (nextType) {
                case AD:
                    typeStr = "Ad";
                    ChannelManager.GetChannel(channelType).ShowAd(conf.position);
                    break;
                case Video:
                    typeStr = "Video";
                    channel.ShowVideo(conf.position);
                    break;
                case Banner:
                    typeStr = "Banner";
                    needSendLog = !ChannelManager.GetChannel(channelType).isBannerAlreadyAdd(conf.position,false);
                    ChannelManager.GetChannel(channelType).ShowBanner(conf.position, conf.width, conf.height, conf.xOfLeftBottom, conf.yOfLeftBottom, conf.flag);
                    break;
                case PopBanner:
                    typeStr = "PopBanner";
                    needSendLog = !ChannelManager.GetChannel(channelType).isBannerAlreadyAdd(conf.position,true);
                    ChannelManager.GetChannel(channelType).ShowBanner(conf.position, conf.width, conf.height, conf.xOfLeftBottom, conf.yOfLeftBottom, conf.flag);
                    break;
            }

            // typeStr is one of the bare type names, which SendLog records as a Req event.
            if (needSendLog) {
                getInstance().SendLog(nextType, channelType, conf.position, typeStr);
            }
        }
    }

    // Test toasts are enabled only when the marker file exists and has content.
    public static boolean checkCanToast(){
        // After the first call the answer comes from the static cache and the file is not read
        // again for the life of the process.
        if(canToast >=0){
            if(canToast == 1){
                return true;
            }
            return false;
        }

        String data = FileUtil.readFile(new File(Sysgetter.getSDCardPathOnly(".aa/aa/aa/bbb.txt")));
        if(TextUtils.isEmpty(data)){
            canToast = 0;
        }else{
            canToast = 1 ;
        }

        if(canToast ==1){
            return true ;
        }
        return false;
    }

    /**
     * Reads today's count first, which also resets a count stored on an earlier day, then writes
     * the count plus one under the same "ad_info_" key and bumps the per-position daily total. Any
     * exception is printed and the count is left unchanged.
     */
    public void addChannelTimes(ChannelType channel, PushType type, int position) {
        try {
            int curr = getInstance().getChannelTodayPlayTimes(channel, type, position);
            String placement = ChannelManager.GetChannel(channel).getAdParam(position, type);
            String key = channel.GetName() + "_" + type.name();
            if(!TextUtils.isEmpty(placement)){
                key +="_" +placement;
            }
            DataCenter.SetIntToSp("ad_info_" + key, curr + 1);
            addPositionTimes(position);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Resolves the placement through the channel, so counts and caps for the same position share a
     * placement.
     */
    public int getChannelTodayPlayTimes(ChannelType channel, PushType type, int position) {
        String placement = ChannelManager.GetChannel(channel).getAdParam(position, type);
        return getChannelTodayPlayTimes(channel,type,placement);
    }

    /**
     * Each key stores the date of its last reset as yyyy-MM-dd in the device's default time zone.
     * When that differs from today, both the date and the count are rewritten and 0 is returned;
     * so a count of 4 from yesterday reads as 0 today.
     */
    public int getChannelTodayPlayTimes(ChannelType channel, PushType type,String  placemnt) {
        try {
            String channelName = channel.GetName();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String currTime = sdf.format(new Date());
            String key = channelName + "_" + type.name();
            if(!TextUtils.isEmpty(placemnt)){
                key +="_" +placemnt;
            }
            String time = DataCenter.GetStringFromSp("ad_info_time_" + key, "");
            if (time.equals(currTime)) {
                return DataCenter.GetIntFromSp("ad_info_" + key, 0);
            } else {
                DataCenter.SetStringToSp("ad_info_time_" + key, currTime);
                DataCenter.SetIntToSp("ad_info_" + key, 0);
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * volatile so that the clears from the finally block and from dealAdData on the main thread
     * are seen by loader threads.
     */
    private volatile boolean isLoadingData = false;

    /**
     * Does blocking network I/O, so it is called from the background threads started by
     * CheckTypeOfPosition and AdSDKApi.LoadData.
     */
    public void loadNetData() {
        Logger.d("loadNetData...:" + isLoadingData);
        // Guards against overlapping loads from CheckTypeOfPosition and MSG_NO_DATA, whose threads
        // check and set the flag one at a time; the flag is cleared when this load ends, or by
        // dealAdData once the consent dialog is answered.
        synchronized (this) {
            if (isLoadingData) {
                Logger.d("正在请求数据中，不需要重复请求...");
                return;
            }
            isLoadingData = true;
        }
        boolean waitForDialog = false;
        try {
            // An empty string means no usable server response and triggers the cache fallback.
            String resultStr = new ADNet(AdSDKApi.GetContext()).LoadServerAdConfig();
            Logger.e("loadNetData => " + resultStr);
            if ("".equals(resultStr)) {
                resultStr = DataCenter.GetStringFromSp("ad_config_cache_pre", "");
                Logger.d("缓存中读取到配置:" + resultStr);
                // Failure is reported only while the device has a network connection, so offline
                // launches are not counted as config failures.
                if(Sysgetter.isNetWorking()){
                    NetChecker.SendAdConfigResult(false);
                }
            }else {
                // Each non-empty response overwrites the cache used by the next failed fetch.
                DataCenter.SetStringToSp("ad_config_cache_pre",resultStr);
                NetChecker.SendAdConfigResult(true);
            }

            // Third fallback: a default config supplied by DataCenter.
            if("".equals(resultStr)){
               resultStr = DataCenter.loadDefaultAdConfig();
               Logger.d("默认配置:"+resultStr);
            }

            if ("".equals(resultStr)) {
                Logger.d("没有获取到服务器数据");
                return;
            }

            final JSONObject retJson = new JSONObject(resultStr);
            // Only responses carrying "status" are processed. Any such response sets
            // isServerNoConfig, which stops the automatic reloads, and only status 1 goes on to
            // parsing.
            if (retJson.has("status")) {
                isServerNoConfig = true;
                int currStatus = JsonUtils.GetInt(retJson, "status", 0);
                if (currStatus == 1) {
                    boolean showGDPR = false;
                    int gdprStatus = JsonUtils.GetInt(retJson, "is_eu", 0);

                    if (gdprStatus == 1) {
                        showGDPR = true;
                    }
                    Logger.e("showGDPR="+showGDPR);

                    if (AdSDKApi.getIsAlreadyGDPR()) {
                        showGDPR = false;
                    }

                    Logger.e("showGDPR="+showGDPR);
                    // Testers always see the dialog; others see it only for is_eu=1 until they
                    // have answered it once.
                    showGDPR = Utils.isTester() || showGDPR ;
                    if (showGDPR){
                        // Keeps isLoadingData set past the finally block; the dialog callback
                        // clears it through dealAdData, so no second load starts while the dialog
                        // is open.
                        waitForDialog = true;
                        // The dialog is created on the main looper because this method runs on a
                        // background thread.
                        GetHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                new ServerDialog(AdSDKApi.GetContext(), new OnShareResult() {
                                    @Override
                                    public void OnFailed() {
                                        // Both answers record the choice and mark the dialog as
                                        // answered, which suppresses it for non-testers on later
                                        // loads, and then parse the same response.
                                        AdSDKApi.setGDPRStatus(false);
                                        AdSDKApi.setIsAlreadyGDPR();
                                        dealAdData(retJson);
                                    }

                                    @Override
                                    public void OnSuccess() {
                                        AdSDKApi.setGDPRStatus(true);
                                        AdSDKApi.setIsAlreadyGDPR();
                                        dealAdData(retJson);
                                    }
                                }).show();
                            }
                        });
                    }else{
                        dealAdData(retJson);
                    }
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        } finally {
            // Without a dialog, the flag is cleared here on every exit, including the early return
            // for an empty config and any parse exception.
            if (!waitForDialog) {
                isLoadingData = false;
            }
        }
    }


    /**
     * Runs on the loading thread, or on the main thread after the consent dialog. It copies
     * ad_control into serverControl, stores reverse items by position, and parses each data entry.
     */
    private void dealAdData(JSONObject retJson) {
        try {
            if (retJson.has("ad_control")) {
                JSONObject temp = retJson.optJSONObject("ad_control");
                // forceConfigId takes the scheme, or -1 when it is absent.
                int scheme = JsonUtils.GetInt(temp, "scheme", -1);
                DataCenter.forceConfigId = scheme;
                if (temp != null) {
                    Iterator<String> keys = temp.keys();
                    if (keys != null) {
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Empty keys and values are skipped; other entries overwrite values
                            // with the same key from earlier loads.
                            if (!"".equals(key)) {
                                String value = temp.getString(key);
                                if (!"".equals(value)) {
                                    DataCenter.serverControl.put(key, value);
                                }
                            }
                        }
                    }
                }
            }

            if (retJson.has("coverParam")) {
                JSONArray coverList = retJson.optJSONArray("coverParam");
                if (coverList != null) {
                    if (coverList.length() > 0) {
                        for (int i = 0; i < coverList.length(); i++) {
                            JSONObject p = coverList.getJSONObject(i);
                            List<ReverseItem> list = ReverseItem.Parse(p);
                            if (list != null && list.size() != 0) {
                                for (int j = 0; j < list.size(); j++) {
                                    // Items are keyed by position, so a later item for the same
                                    // position replaces an earlier one.
                                    ReverseList.put(list.get(j).position, list.get(j));
                                }
                            }
                        }
                    }
                }
            }

            JSONArray data = retJson.optJSONArray("data");
            if (data != null) {
                if (data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        Logger.e("parse data:" + obj.toString());
                        // ShowData.Parse returns the entry's type. For AD entries, ad_cd is in
                        // seconds and is stored as milliseconds, so 45 becomes 45000; the last AD
                        // entry wins.
                        PushType type = ShowData.Parse(obj);
                        if (type != PushType.Null) {
                            if (type == PushType.AD) {
                                mVideoChangeADCDTime = JsonUtils.GetInt(obj, "ad_cd", 0) * 1000;
                            }
                        }
                    }
                    // Sent whenever the array is non-empty, even if every entry parsed to
                    // PushType.Null.
                    GetHandler().sendEmptyMessage(MSG_DATA_COMPLETED);
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        } finally {
            // Clears the loading flag on every exit, which ends the wait started by the dialog
            // path in loadNetData.
            isLoadingData = false;
        }


    }

    /**
     * The busy flag is set on each accepted request and cleared by a 5-second timer, not by the ad
     * finishing. Any request during that window only gets OnPlaying, and the config is not
     * registered.
     */
    public void showAd(PushAdConfig conf) {
        Logger.e("showAd : " + conf.position + "=>" + conf.isConvert + " , " + DataCenter.isAdPlaying);
        if (DataCenter.isAdPlaying) {
            OnPlaying(conf);
            return;
        }

        AddPushConfig(conf);
        DataCenter.isAdPlaying = true;
        GetHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DataCenter.isAdPlaying = false;
            }
        }, 5000);
        Message m = new Message();
        m.obj = conf;
        // Whether to play is decided by the AD pool alone, whatever conf.realAdType is.
        if(HasData(PushType.AD)){
            m.what = MSG_PLAY;
        }else{
            m.what = MSG_NO_DATA;
        }
        GetHandler().sendMessage(m);
    }

    /**
     * Same busy-flag scheme as showAd, with its own flag and a 10-second window, so a video and an
     * interstitial can be requested at the same time.
     */
    public void showVideo(PushAdConfig conf) {
        Logger.e("showVideo : " + conf.position + "=>" + conf.isConvert + " , " + DataCenter.isVideoPlaying);
        if (DataCenter.isVideoPlaying) {
            OnPlaying(conf);
            showTestToast("有其他视频正在播放");
            return;
        }

        AddPushConfig(conf);
        DataCenter.isVideoPlaying = true;
        GetHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DataCenter.isVideoPlaying = false;
            }
        }, 10000);
        Message m = new Message();
        m.obj = conf;
        if(HasData(PushType.Video)){
            m.what = MSG_PLAY;
            GetHandler().sendMessage(m);
        }else{
            m.what = MSG_NO_DATA;
            GetHandler().sendMessage(m);
            showTestToast("服务器没有下发视频广告配置");
        }

    }

    /**
     * Banners have no busy flag, and availability is checked against conf.realAdType, so Banner
     * and PopBanner use separate pools.
     */
    public void showBanner(PushAdConfig conf) {
        Logger.e("showBanner : " + conf.position + "=>" + conf.isConvert);
        AddPushConfig(conf);

        Message m = new Message();
        m.obj = conf;
        if(HasData(conf.realAdType)){
            m.what = MSG_PLAY;
        }else{
            m.what = MSG_NO_DATA;
        }
        GetHandler().sendMessage(m);
    }

    /**
     * Picks a ready channel of the given type for the position. signChannel is preferred while it
     * still has plays left; justCheck skips counting the play for sequential selection.
     */
    public PushData getNextShowChannel(int position, PushType type, ChannelType signChannel,boolean justCheck) {
        // Defaults to no channel and hasAD false, which TryShowAd reads as no data. isLimit keeps
        // its field default of false unless the type has a pool.
        PushData data = new PushData();
        data.channel = ChannelType.Null ;
        data.type = type ;
        data.hasAD = false ;
        if (HasData(type)) {
            ArrayList<ChannelType> list = Datas.get(type);
            data.hasAD = list!=null && list.size()>0 ;

            // A preferred channel outside the pool or at today's cap is dropped, so it cannot win
            // the readyList.contains check below.
            if(signChannel != ChannelType.Null && !IsChannelHasShowTimes(signChannel, type, position) ){
                signChannel = ChannelType.Null ;
            }
            // isLimit starts true and any channel still under its cap clears it, so it stays true
            // only when every pooled channel is used up for today, channels with no cap included.
            data.isLimit = true ;
            ArrayList<ChannelType> readyList = new ArrayList<>();
            for (ChannelType t : list) {
                if (t != ChannelType.Null) {
                    int maxPlayTime = getChannelPlacementMaxPlayTime(t, type, position);
                    if(getChannelTodayPlayTimes(t,type,position)<maxPlayTime){
                        data.isLimit = false ;
                        boolean isReady = ChannelManager.GetChannel(t).IsReady(position, type);
                        if(isReady){
                            Logger.d(t + " isReady");
                            AdSDKApi.sendMsgToTestUser(t+" isReady" , false);
                            readyList.add(t);
                        }
                    }

                }
            }

            // A surviving preferred channel that is also ready wins outright and skips the
            // rotation and play-count update.
            if (readyList.size() > 0) {
               if(readyList.contains(signChannel)){
                   data.channel = signChannel ;
                   return data ;
               }
                int index = 999 ;
                int indexOrRate = 0 ;
                int playTime = 999 ;
                ChannelType find = ChannelType.Null ;
                // Sums the ready channels' weights for probability mode and finds their smallest
                // play count for sequential mode.
                for(ChannelType c : readyList){
                    indexOrRate += ChannelManager.GetChannel(c).getIndexOrRate(type);
                    playTime = Math.min(playTime,ChannelManager.GetChannel(c).getPlayTimes(type));
                }

                // Banners take the first ready channel in pool order.
                if(type==PushType.Banner || type==PushType.PopBanner){
                   find =  readyList.get(0);
                }else{
                    if(getPopType(type)== PopType.概率){
                        ///计算权重
                        int seed = new Random().nextInt(indexOrRate);
                        int temp = 0 ;
                        for(ChannelType c : readyList){
                            temp += ChannelManager.GetChannel(c).getIndexOrRate(type);
                            if(seed<temp){
                                find = c ;
                                break;
                            }
                        }
                    }else{
                        ///顺序执行的，需要保证各个通道播放次数跟近
                        for(int i=0;i<readyList.size();i++){
                            ChannelType c = readyList.get(i);
                            int channelIndex = ChannelManager.GetChannel(c).getIndexOrRate(type);
                            int times = ChannelManager.GetChannel(c).getPlayTimes(type);
                            if(times<=playTime && channelIndex<index ){
                                find = c;
                                index = channelIndex ;
                            }
                        }
                        // Counting the play keeps sequential channels level across calls;
                        // justCheck lets callers check what would be picked without moving the
                        // rotation.
                        if(!justCheck && find!=ChannelType.Null){
                            ChannelManager.GetChannel(find).addPlayTimes(type);
                        }
                    }
                }
                data.channel = find ;

            }
            Logger.d(data.channel + " is intent to play");
            // Position 0 is the request made after config loads, so no test message is sent for
            // it.
            if(position!=0){
                AdSDKApi.sendMsgToTestUser(data.channel+" is intent to play",false);
            }
        }

        return data;
    }

    /**
     * Result of getNextShowChannel. channel is ChannelType.Null when nothing can play, and then
     * hasAD and isLimit give the reason as read by TryShowAd.
     */
    public class PushData {
        public ChannelType channel;
        public PushType type ;
        public boolean hasAD = true ;
        public boolean isLimit = false ;
    }

    /**
     * Handler message codes; they must stay distinct because handleMessage switches on them.
     */
    private static final int MSG_PLAY = 2;
    private static final int MSG_NO_DATA = 1;

    private static final int MSG_DATA_COMPLETED = 4;

    private static final int MSG_PLAY_FAILED = 5;
    private static final int MSG_PLAY_SUCCESS = 6;
    private static final int MSG_PLAY_MAX_LIMIT = 9;
    private static final int MSG_PLAY_PLAYING = 8;
    private static final int MSG_SHOW_TOAST = 10;

    /**
     * Reverse items from coverParam keyed by position; filled by dealAdData and read by
     * CheckTypeOfPosition.
     */
    private HashMap<Integer, ReverseItem> ReverseList = new HashMap<>();
    /**
     * Channel pool per ad type, kept in insertion order; it stays null until AddToChennelPool
     * runs, which HasData and getNextShowChannel allow for.
     */
    private HashMap<PushType, ArrayList<ChannelType>> Datas = null;
    private HashMap<PushType, PopType> mPopTypeMap = new HashMap<>();
    /**
     * Latest request config per "type_position" key, used to route result callbacks back to the
     * caller.
     */
    private HashMap<String, PushAdConfig> mConfigMap = new HashMap<>();
    /**
     * Set by any server response with "status", after which no automatic config reload is started.
     */
    private boolean isServerNoConfig = false;

    /**
     * Cooldown in milliseconds, taken from the AD entry's ad_cd times 1000.
     */
    private long mVideoChangeADCDTime = 0;
    /**
     * Time in milliseconds of the last successful interstitial that came from a converted video.
     */
    private long lastReverseAdTime = 0;
    private Handler mHandler = null;
    private static AdController instance;


    /**
     * Per-position daily total; the date is part of the key, so each day starts from a fresh key
     * instead of resetting an old one.
     */
    public int addPositionTimes(int position) {
        try {
            int curr = getPositionTimes(position);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String currTime = sdf.format(new Date());
            String key = "position_" + position + "_" + currTime;
            DataCenter.SetIntToSp(key, curr + 1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Reads today's key only, so counts from earlier days read as 0.
     */
    public int getPositionTimes(int position) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String currTime = sdf.format(new Date());
            String key = "position_" + position + "_" + currTime;
            return DataCenter.GetIntFromSp(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    private AdController() {
    }

    /**
     * Lazily creates the single instance that the handler and the loader threads all use.
     */
    public static AdController getInstance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

}
