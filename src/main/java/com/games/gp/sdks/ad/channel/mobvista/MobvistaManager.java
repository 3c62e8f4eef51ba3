/*
 * Connects the Mobvista SDK's interstitial (AD) and rewarded-video ads to the shared channel
 * framework. Init requests are posted to a main-looper Handler, which runs __DoInitAdLogic or
 * __DoInitVideoLogic. Those start the SDK once through TryInitSDK. Then, for each non-empty
 * configured unit id, they build an SDK handler, attach a listener, store it with setAdView and
 * post a load message. Listener callbacks pass SDK events to the inherited On* hooks. Interstitial
 * readiness is kept as a Redis flag per unit id, while video readiness is asked of the SDK
 * handler. Show and IsReady calls look up stored handlers by frequency index.
 */
package com.games.gp.sdks.ad.channel.mobvista;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.Redis;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.util.DataCenter;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.InterstitialListener;
import com.mobvista.msdk.out.MVInterstitialHandler;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.RewardVideoListener;

import java.util.HashMap;
import java.util.List;

public class MobvistaManager extends BaseChannel {

    /**
     * mAppKey also acts as the "SDK started" marker: TryInitSDK returns at once when it is
     * non-empty, and CanPlay refuses every request until both mAppId and mAppKey are set.
     */
    private String mAppId = "";
    private String mAppKey = "";
    /**
     * Set in TryInitSDK and passed as the first argument to the video handler's show call.
     */
    private String mRewardId = "";
    /**
     * Created eagerly, and the constructor is private, so getInstance always returns this one
     * object.
     */
    private static MobvistaManager _instance = new MobvistaManager();
    private MobvistaManager()
    {}
    public static MobvistaManager getInstance() {
        return _instance;
    }

    @Override
    public boolean HasAdType(PushType type) {
        // Only AD and Video are served; Banner, PopBanner and any other value return false.
        switch (type)
        {
            case AD:
            case Video:
                return  true;
            case Banner:
            case PopBanner:
            default:
                break;
        }
        return false;
    }


    private Handler mHandler = null;
    /**
     * Built on first use and bound to the main looper, so SDK load calls and init logic run on the
     * UI thread whichever thread posted the message.
     */
    private Handler GetHandler(){
        if(mHandler == null){
            mHandler = new Handler(Looper.getMainLooper()){
                @Override
                public void dispatchMessage(Message msg) {
                    switch (msg.what)
                    {
                        case MSG_REQUARE_VIDEO:
                        {
                            // msg.obj carries the unit id; if no handler was stored under it, the
                            // message is dropped without a load.
                            String videoId = msg.obj.toString();
                            MVRewardVideoHandler rewardVideoHandler =  (MVRewardVideoHandler)getAdView(videoId,PushType.Video,false);

                            if(rewardVideoHandler == null)
                                return;

                            rewardVideoHandler.load();
                        }
                        break;
                        case MSG_REQUARE_AD:
                        {
                            String adId = msg.obj.toString();
                            MVInterstitialHandler interstitialHandler =  (MVInterstitialHandler)getAdView(adId,PushType.AD,false);
                            if(interstitialHandler == null)
                                return;
                            interstitialHandler.preload();
                        }
                        break;
                        case MSG_INIT_AD_LOGIC:{
                            __DoInitAdLogic();
                        }
                        break;
                        case MSG_INIT_VIDEO_LOGIC:{
                            __DoInitVideoLogic();
                        }
                        break;
                    }
                    // After the switch the message still goes to the default dispatch, which calls
                    // the un-overridden handleMessage.
                    super.dispatchMessage(msg);
                }
            };
        }
        return mHandler;
    }

    /**
     * Message codes for GetHandler; a message whose what matches none of them is ignored by the
     * switch.
     */
    private static final int MSG_REQUARE_VIDEO = 2;
    private static final int MSG_REQUARE_AD = 3;
    private static final int MSG_INIT_AD_LOGIC = 4;
    private static final int MSG_INIT_VIDEO_LOGIC = 5;

    /**
     * Posting the work means this returns before the SDK is started or any video is loaded.
     */
    @Override
    protected void DoInitVideoLogic() {
        GetHandler().sendEmptyMessage(MSG_INIT_VIDEO_LOGIC);
    }
    @Override
    protected void DoInitAdLogic() {
        GetHandler().sendEmptyMessage(MSG_INIT_AD_LOGIC);
    }

    /**
     * Banners are not offered by this channel, so nothing is set up.
     */
    @Override
    protected void DoInitBannerLogic(PushType type) {

    }
    /**
     * A failed SDK start or an empty parameter list reports OnParamError once and loads nothing.
     * Empty entries are skipped silently, so params ["", "u1"] set up only u1.
     */
    protected void __DoInitVideoLogic(){
        if(!TryInitSDK()){
            OnParamError(PushType.Video);
        }else {
            List<String> pars = getAdParams(PushType.Video);
            if(pars ==null || pars.size() == 0){
                OnParamError(PushType.Video);
                return;
            }

            for(int i = 0;i<pars.size();i++){
                String code = pars.get(i);
                if("".equals(code))
                    continue;
                initVideo(code);
            }
        }
    }
    /**
     * Same flow as the video path, but it creates interstitial handlers through InitAd.
     */
    protected void __DoInitAdLogic()
    {
        if(!TryInitSDK()){
            OnParamError(PushType.AD);
        }else {
            List<String> pars = getAdParams(PushType.AD);
            if(pars ==null || pars.size() == 0){
                OnParamError(PushType.AD);
                return;
            }

            for(int i = 0;i<pars.size();i++){
                String code = pars.get(i);
                if("".equals(code))
                    continue;
                InitAd(code);
            }
        }
    }
    private void InitAd(final String adId){
        // Callers already skip empty ids; this guard reports a parameter error if one gets through
        // some other way.
        if("".equals(adId)) {
            OnParamError(PushType.AD);
            return;
        }
        //日志
        printADInitMsg(adId);
        HashMap<String, Object> interstitialHandlerParamMap = new HashMap<String, Object>();
        // The interstitial handler takes its unit id in a parameter map under "unit_id".
        interstitialHandlerParamMap.put("unit_id",adId);
        MVInterstitialHandler interstitialHandler = new MVInterstitialHandler(AdSDKApi.GetContext(),interstitialHandlerParamMap);
        interstitialHandler.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialLoadSuccess() {
                // The ready flag is set on load and cleared on a successful show; ShowAd and
                // IsReady read it, and a load failure leaves it unchanged.
                Redis.setKey(getInterstitialReadyKey(adId),true);
                OnAdLoaded(PushType.AD,adId);
            }

            @Override
            public void onInterstitialLoadFail(String errorMsg) {
                OnAdPlayError(PushType.AD,adId,errorMsg);
            }

            @Override
            public void onInterstitialShowSuccess() {
                Redis.setKey(getInterstitialReadyKey(adId),false);
                OnAdDisplay(PushType.AD,adId);
            }

            @Override
            public void onInterstitialShowFail(String errorMsg) {
                OnAdPlayError(PushType.AD,adId,errorMsg);
            }

            @Override
            public void onInterstitialClosed() {
                // An interstitial has no skip state, so a close is reported as both close and
                // completion.
                OnAdClose(PushType.AD,adId);
                OnAdCompletion(PushType.AD,adId);
                //判断是否可以继续请求插屏
                if(!AdController.getInstance().IsChannelHasShowTimes(GetChannel(),PushType.AD,GetStatus(PushType.AD).mPosition))
                {
                    return;
                }
                Message msg = new Message();
                msg.what = MSG_REQUARE_AD;
                msg.obj = adId;
                GetHandler().sendMessage(msg);
            }

            @Override
            public void onInterstitialAdClick() {
                logI("onInterstitialAdClick");
            }
        });
        // Stored before the load message is posted so the handler's getAdView lookup finds it.
        setAdView(adId,PushType.AD,interstitialHandler);
        //预加载
        Message msg = new Message();
        msg.what = MSG_REQUARE_AD;
        msg.obj = adId;
        GetHandler().sendMessage(msg);
    }

    private void initVideo(final String videoId){
        if("".equals(videoId)) {
            OnParamError(PushType.Video);

            return;
        }
        //日志
        printVideoInitMsg(videoId);
        MVRewardVideoHandler rewardVideoHandler = new MVRewardVideoHandler(AdSDKApi.GetContext(),videoId);
        rewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onVideoLoadSuccess(String campaignId) {

                // Loaded is reported for the configured videoId even when the SDK's campaignId
                // differs; the mismatch is only logged.
                OnAdLoaded(PushType.Video,videoId);
                if(!videoId.equals(campaignId))
                {
                    logE("onVideoLoadSuccess 回调的广告参数和预估的不一致:"+videoId+" "+campaignId);
                }
            }

            @Override
            public void onVideoLoadFail(String errorMsg) {
                OnAdPlayError(PushType.Video,videoId,errorMsg);
            }

            @Override
            public void onAdShow() {
                OnAdDisplay(PushType.Video,videoId);
            }
            @Override
            public void onVideoAdClicked(String campaignId) {
                logI("Video onVideoAdClicked");
            }
            @Override
            public void onAdClose(boolean completeView, String rewardName, float rewardAmount) {
                OnAdClose(PushType.Video,videoId);
                // completeView picks completion or skip; the reward name and amount are not used.
                if(completeView){
                    OnAdCompletion(PushType.Video,videoId);
                }
                else
                    OnAdSkip(videoId);
            }

            @Override
            public void onShowFail(String errorMsg) {
                OnAdPlayError(PushType.Video,videoId,errorMsg);
            }
        });
        // Registered before the load message so dispatch can find the handler by videoId.
        setAdView(videoId,PushType.Video,rewardVideoHandler);
        Message msg = new Message();
        msg.what = MSG_REQUARE_VIDEO;
        msg.obj = videoId;
        GetHandler().sendMessage(msg);
    }

    /**
     * Reads the app id, then the key from getAppKey, falling back to the "mobvistaAppKey" config
     * entry. If either is empty it returns false and mAppKey stays empty, so the next init attempt
     * tries again. After one success, later calls return true without starting the SDK again.
     */
    private boolean TryInitSDK(){
        if(!TextUtils.isEmpty(mAppKey))
            return  true;

        mAppId = getAppId();
        if(TextUtils.isEmpty(mAppId))
            return false;
        mAppKey = getAppKey();
        if(TextUtils.isEmpty(mAppKey))
            mAppKey = DataCenter.GetStringFromConfig("mobvistaAppKey","");
        if(TextUtils.isEmpty(mAppKey))
            return false;
        mRewardId = "1";
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        sdk.init(sdk.getMVConfigurationMap(mAppId,mAppKey), AdSDKApi.GetContext());

        // 配置GDPR 授权状态
        if (AdSDKApi.getGDPRStatus()) {
            sdk.setUserPrivateInfoType(AdSDKApi.GetContext(), "authority_all_info",1);
        } else {
            sdk.setUserPrivateInfoType(AdSDKApi.GetContext(), "authority_all_info",0);
        }
        Logger.e("GDPR: for " + GetChannel().name() + " >> " + AdSDKApi.getGDPRStatus());


        return true;
    }

    private String getInterstitialReadyKey(String id){
        // For unit id "u1" this yields "mobvista__AD_u1__ad_ready_key", so each interstitial unit
        // has its own flag.
        return GetChannel().name()+"__"+ PushType.AD.name()+"_"+id + "__ad_ready_key";
    }





    /**
     * An index with no stored handler reports "cache error" with an empty id; a handler that has
     * not loaded only logs and fires no callback.
     */
    @Override
    public void ShowAd(final int frequencyIndex) {
        super.ShowAd(frequencyIndex);
        MVInterstitialHandler interstitialHandler = (MVInterstitialHandler) getAdView(frequencyIndex, PushType.AD,false);
        if(interstitialHandler == null){

            OnAdPlayError(PushType.AD,"","cache error");
            return;
        }

        Object obj = Redis.getKey(getInterstitialReadyKey(getAdParam(frequencyIndex,PushType.AD)));
        // A missing key, meaning the unit never loaded, counts as not ready.
        boolean isReady = (obj!=null)?(boolean)obj:false;
        if(isReady)
            interstitialHandler.show();
        else
        {
            logI("插屏还没有加载成功");
        }

    }

    @Override
    public void ShowVideo(final int frequencyIndex) {
        super.ShowVideo(frequencyIndex);
        MVRewardVideoHandler rewardVideoHandler =  (MVRewardVideoHandler)getAdView(frequencyIndex,PushType.Video,false);

        if(rewardVideoHandler == null){
            OnAdPlayError(PushType.Video,"","cache error");
            return;
        }
        // Video readiness comes from the SDK handler itself, not from a Redis flag.
        if(rewardVideoHandler.isReady())
        {
            rewardVideoHandler.show(mRewardId,"123");
        }
        else
        {
            logI("视频还没有加载成功");
        }
    }


    @Override
    public boolean IsReady(int frequencyIndex, PushType type) {
        // CanPlay runs first, so this returns false until TryInitSDK has succeeded and the index
        // maps to a non-empty id.
        if(!CanPlay(frequencyIndex,type))
            return false;
        switch (type){
            case AD:
            {
                Object obj = Redis.getKey(getInterstitialReadyKey(getAdParam(frequencyIndex,PushType.AD)));
                return (obj!=null)?(boolean)obj:false;
            }
            case Video:
            {
                MVRewardVideoHandler rewardVideoHandler =  (MVRewardVideoHandler)getAdView(frequencyIndex,PushType.Video,false);

                return rewardVideoHandler!=null?rewardVideoHandler.isReady():false;
            }
            case PopBanner:
            case Banner:
                break;
        }
        return false;
    }

    /**
     * Types other than AD and Video leave what at 0, which no case handles. For AD and Video,
     * adParam must be non-null.
     */
    @Override
    public void ReloadAd(PushType type, String adParam ) {
        Message msg = new Message();
        msg.obj = adParam;
        switch (type)
        {
            case AD:{
                msg.what = MSG_REQUARE_AD;
            }
            break;
            case Video:{
                msg.what = MSG_REQUARE_VIDEO;
            }
            break;
        }
        GetHandler().sendMessage(msg);
    }
    @Override
    public boolean CanPlay(int frequencyIndex,PushType type)
    {
        if(TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey))
            return false;
        String adID = getAdParam(frequencyIndex,type);
        if("".equals(adID))
            return false;
        return true;
    }
    @Override
    public ChannelType GetChannel() {
        return ChannelType.mobvista;
    }

}
