/*
 * Runs one ad channel on the Facebook Audience Network SDK for interstitials, rewarded videos,
 * banners and popup banners, as a singleton on top of BaseChannel. The DoInit*Logic methods read
 * placement ids from the base class, build one SDK ad object per non-empty id, store it with
 * setAdView or BannerManager, and post a load message. The message goes to a Handler on the main
 * looper, which calls loadAd. SDK listener callbacks report each placement's state back through
 * the base class On* hooks. Interstitials and videos are reloaded on each dismiss or close, and
 * banner load state is tracked in BannerManager. IsReady and CanPlay read that state, and the
 * Show* methods display whatever has already loaded.
 */
package com.games.gp.sdks.ad.channel.fb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.account.FileUtil;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FacebookManager extends BaseChannel {

    /**
     * Set once in the constructor from an install check on an app package and never changed. When
     * it is false, every init path reports a parameter error, CanPlay always returns false, and
     * HasAdType turns down AD and Video.
     */
    private boolean hasFB = false;

    /**
     * Built eagerly during class initialization, so the constructor's calls to
     * AdSDKApi.GetContext() run the first time this class is touched.
     */
    private static FacebookManager _instance = new FacebookManager();

    public static FacebookManager getInstance(){
        return _instance;
    }

    /**
     * Besides the install check, switches the SDK's test-device setup depending on a marker file
     * on external storage. It registers a test device when the file holds exactly lt_test_device
     * and clears the test devices otherwise.
     */
    private FacebookManager() {
        hasFB = Tools.isInstall(AdSDKApi.GetContext(), "com.facebook.katana");
        boolean isTestDevice = false;
        try{
            // Any exception while locating or reading the marker file is swallowed by the catch
            // below, so isTestDevice stays false and the else branch clears test devices.
            String path = Sysgetter.getSDCardPathOnly(".aa/aa/aa/fb.txt");
            File f = new File(path);
            if(f.exists()){
                String content = FileUtil.readFile(f);
                if("lt_test_device".equals(content)){
                    isTestDevice = true;
                }
            }
        }catch (Exception e){
            // unreadable marker file: treat as a normal device
        }

        if(isTestDevice) {
            AdSettings.isTestMode(AdSDKApi.GetContext());
            List<String> testDevices = new ArrayList<String>();
            SharedPreferences pref = AdSDKApi.GetContext().getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE);
            // The stored hash is read from the private FBAdPrefs preferences under deviceIdHash.
            // If nothing is stored, the default value is what gets trimmed and registered.
            String deviceIdHash = pref.getString("deviceIdHash", "");

            testDevices.add(deviceIdHash.trim());
            Logger.e("add to test devices: " + deviceIdHash.trim());
            AdSettings.addTestDevices(testDevices);
        }
        else{
            // When no marker file is found, clearTestDevices resets any test devices already set
            // in AdSettings.
            AdSettings.clearTestDevices();
        }
    }

    @Override
    protected void DoInitAdLogic(){
        // Without hasFB, the whole AD type fails with a single OnParamError and no placement is
        // created. A null or empty id list fails the same way.
        if(!hasFB){
            logE("\u6ca1\u6709\u5b89\u88c5Facebook\u5ba2\u6237\u7aef");
            OnParamError(PushType.AD);
        }
        else {
            List<String> adPlacementIdList = getAdParams(PushType.AD);

            if(adPlacementIdList == null || adPlacementIdList.size() == 0){
                OnParamError(PushType.AD);
                return;
            }

            // Blank entries are skipped so the remaining ids keep their list positions. Each
            // non-empty id gets its own InterstitialAd through InitAd.
            for(int i=0;i<adPlacementIdList.size();i++){
                String adPlacement = adPlacementIdList.get(i);
                if("".equals(adPlacement)){
                    continue;
                }
                InitAd(adPlacement);
            }
        }
    }

    @Override
    public void ShowAd(int index){
        // The base ShowAd runs first, before the cached ad is looked up. A missing ad is reported
        // as a play error with an empty placement id and the reason "cache error".
        super.ShowAd(index);
        InterstitialAd interstitialAd = (InterstitialAd)getAdView(index,PushType.AD,false);

        if(interstitialAd == null){
            OnAdPlayError(PushType.AD,"","cache error");
            return;
        }

        // An ad that exists but hasn't finished loading is skipped silently, with no error
        // callback, so the caller should check IsReady first.
        if(!interstitialAd.isAdLoaded()){
            return;
        }
        interstitialAd.show();
    }

    @Override
    public ChannelType GetChannel(){
        return ChannelType.facebook;
    }

    @Override
    public boolean HasAdType(PushType t){
        // Banner and PopBanner are reported as available even without hasFB. AD and Video depend
        // on it, and any other type gives false.
        switch (t) {
            case AD:
                if(hasFB){
                    return true;
                }
                return false;
            case Video:
                if(hasFB){
                    return true;
                }
                return false;
            case PopBanner:
            case Banner:
                return true;
        }

        return false;
    }

    @Override
    public boolean IsReady(int index,PushType t){
        // CanPlay has already rejected an empty placement id or a missing hasFB. Interstitial and
        // video readiness then come from the SDK's isAdLoaded, while banner readiness comes from
        // BannerManager's view and status maps.
        if(!CanPlay(index,t)){
            return false;
        }

        String adPlacement = getAdParam(index,t);

        switch (t) {
            case AD:
            {
                InterstitialAd interstitialAd = (InterstitialAd)getAdView(index,PushType.AD,false);
                if (interstitialAd != null) {
                    return interstitialAd.isAdLoaded();
                } else {
                    return false;
                }
            }
            case Video:
            {
                RewardedVideoAd rewardedVideoAd = (RewardedVideoAd)getAdView(index,PushType.Video,false);
                if (rewardedVideoAd != null) {
                    return rewardedVideoAd.isAdLoaded();
                } else {
                    return false;
                }
            }
            case PopBanner:
            case Banner:
            {
                // The popup flag picks which BannerManager slot to read. The same placement id can
                // hold separate entries for Banner and PopBanner.
                boolean isPopup = false;
                if(t == PushType.PopBanner){
                    isPopup = true;
                }

                View bannerView = BannerManager.getBannerView(adPlacement, isPopup);
                boolean isLoad = BannerManager.getBannerStatus(adPlacement, isPopup);

                // Both a stored view and a true status are needed. The status is set to true only
                // in the banner's onAdLoaded and back to false in onError.
                if(bannerView != null && isLoad){
                    return true;
                } else {
                    return false;
                }
            }
            default:
                return false;
        }

    }

    @Override
    public void ShowVideo(int index){
        super.ShowVideo(index);
        // Works like ShowAd but uses the RewardedVideoAd stored for the Video type.
        RewardedVideoAd rewardedVideoAd = (RewardedVideoAd)getAdView(index,PushType.Video,false);

        if(rewardedVideoAd == null){
            OnAdPlayError(PushType.Video,"","cache error");
            return;
        }

        if(!rewardedVideoAd.isAdLoaded()){
            return;
        }

        rewardedVideoAd.show();
    }

    @Override
    protected void DoInitVideoLogic(){
        // Same flow as DoInitAdLogic for the Video type, with one RewardedVideoAd created per
        // non-empty placement id.
        if(!hasFB){
            logE("\u6ca1\u6709\u5b89\u88c5Facebook\u5ba2\u6237\u7aef");
            OnParamError(PushType.Video);
        }
        else {
            List<String> adPlacementIdList = getAdParams(PushType.Video);

            if(adPlacementIdList == null || adPlacementIdList.size() == 0){
                OnParamError(PushType.Video);
                return;
            }

            for(int i=0;i<adPlacementIdList.size();i++){
                String adPlacement = adPlacementIdList.get(i);
                if("".equals(adPlacement)){
                    continue;
                }
                InitVideo(adPlacement);
            }
        }
    }

    /**
     * 初始化banner
     */
    @Override
    protected  void DoInitBannerLogic(PushType t){
        if(!hasFB){
            logE("\u6ca1\u6709\u5b89\u88c5Facebook\u5ba2\u6237\u7aef");
            OnParamError(t);
        }
        else {
            List<String> adPlacementIdList = getAdParams(t);

            if(adPlacementIdList == null || adPlacementIdList.size() == 0){
                OnParamError(t);
                return;
            }

            for(int i=0;i<adPlacementIdList.size();i++){
                String adPlacement = adPlacementIdList.get(i);
                if("".equals(adPlacement)){
                    continue;
                }

                // The requested type decides the banner's size and its BannerManager slot.
                // PopBanner gives the 250-high rectangle, and anything else gives the 50-high
                // banner.
                if(t == PushType.PopBanner) {
                    createBanner(true, adPlacement);
                }
                else{
                    createBanner(false, adPlacement);
                }
            }
        }
    }

    @Override
    protected void ShowBanner(int placementIndex,boolean isPopup){
        super.ShowBanner(placementIndex,isPopup);
        logI(">>>>ShowBanner>>>>>"+isPopup);


        // The popup flag chooses which placement list the index refers to. For example, index 0
        // with isPopup true reads the first PopBanner id.
        PushType pushTypeEnum = PushType.Banner;
        if(isPopup){
            pushTypeEnum = PushType.PopBanner;
        }

        String placementId = getAdParam(placementIndex,pushTypeEnum);

        // An empty id at this index ends the call with a parameter error for the banner type
        // before any view is touched.
        if("".equals(placementId)){
            OnParamError(pushTypeEnum);
            return;
        }

        AdView bannerView = (AdView)BannerManager.getBannerView(placementId,isPopup);

        // A banner that wasn't built during init is created here. createBanner registers it and
        // starts loading, so the view added below may still be empty.
        if (bannerView == null) {
            bannerView = createBanner(isPopup,placementId);
        }

        // A View can have only one parent in Android, so the banner is added to its container only
        // the first time. Later calls reuse the view already attached.
        if (bannerView.getParent() == null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            BannerManager.getBannerContainer(isPopup).addView(bannerView, layoutParams);
            bannerView.forceLayout();
        }

        // The size and offset fix is posted instead of run inline. Because the handler queue is on
        // the main looper, it runs only after the current main-thread work, including the addView
        // above, has returned.
        if(isPopup){
            // 界面局部刷新后再修改偏移量
            Message msg = new Message();
            msg.obj = bannerView;
            msg.what = MSG_VALIDATE_BANNER;
            GetHandler().sendMessage(msg);
        }
    }

    @Override
    public boolean CanPlay(int index,PushType t){
        // Needs a non-empty placement id at the index and hasFB. The ad type matters only for
        // picking the id list.
        String adPlacement = getAdParam(index,t);

        if(!"".equals(adPlacement)){
            if(hasFB){
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void ReloadAd(PushType adType,String param){
        // Reloading never touches the SDK directly. It posts a message carrying the placement id
        // so that loadAd always runs on the main looper.
        Message msg = new Message();
        msg.obj = param;
        switch (adType){
            case AD:
                msg.what = MSG_LOAD_AD;
                break;
            case Video:
                msg.what = MSG_LOAD_VIDEO;
                break;
            case Banner:
                msg.what = MSG_LOAD_BANNER;
                // A banner id is looked up first in the Banner list and then in PopBanner, and the
                // match is sent as arg1, 1 for popup and 0 otherwise. An id found in both lists is
                // treated as a normal banner.
                boolean isBigBanner = false;
                // 检查父类里banner是放在BANNER类型还是POPBANNER
                if(getAdParams(PushType.Banner).contains(param)) {
                    isBigBanner = false;
                }
                else if(getAdParams(PushType.PopBanner).contains(param)){
                    isBigBanner = true;
                }
                else{
                    // An id found in neither banner list is dropped without any callback.
                    return;
                }
                msg.arg1 = isBigBanner ? 1 : 0;
                break;
            default:
                break;
        }
        // Any other type keeps what at 0, which matches none of the handler's cases.
        GetHandler().sendMessage(msg);
    }

    private Handler mHandler = null;
    /**
     * Created lazily and bound to the main looper. Every load and banner fix in this class goes
     * through it, and posts made before creation are simply queued once it exists.
     */
    private Handler GetHandler(){
        if(mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()){
                @Override
                public void dispatchMessage(Message msg){
                    boolean isPopup;
                    String placementId;
                    switch (msg.what){
                        case MSG_LOAD_AD: {
                            // The placement id travels as msg.obj, and the ad is looked up by that
                            // id rather than by index. A placement that was never registered makes
                            // the handler return early.
                            placementId = msg.obj.toString();
                            InterstitialAd interstitialAd = (InterstitialAd)getAdView(placementId,PushType.AD,false);
                            if(interstitialAd == null){
                                return;
                            }
                            interstitialAd.loadAd();
                        }
                        break;
                        case MSG_LOAD_VIDEO: {
                            placementId = msg.obj.toString();
                            RewardedVideoAd rewardedVideoAd = (RewardedVideoAd)getAdView(placementId,PushType.Video,false);
                            if(rewardedVideoAd == null){
                                return;
                            }
                            rewardedVideoAd.loadAd();
                        }
                        break;
                        case MSG_LOAD_BANNER:
                            placementId = msg.obj.toString();
                            // arg1 comes from ReloadAd's lookup of the banner lists and chooses
                            // between the popup and normal BannerManager entries.
                            isPopup = msg.arg1 == 1;
                            AdView viewBanner = (AdView)BannerManager.getBannerView(placementId,isPopup);
                            if (viewBanner != null) {
                                viewBanner.loadAd();
                            }
                            break;
                        case MSG_VALIDATE_BANNER:
                        {
                            final View refreshBanner = (View) msg.obj;
                            // The offsets and sizes are read from base-class fields when the
                            // message runs, not when it was posted. The banner is made visible
                            // after it has been repositioned.
                            fixViewSizeAdPos(refreshBanner, mXOffset, mYOffset, mWidth, mHeight);
                            refreshBanner.setVisibility(View.VISIBLE);
                        }
                            break;
                    }
                    // After the custom switch, the base dispatch still runs and passes the message
                    // on to the Handler's handleMessage. The early returns above skip that step.
                    super.dispatchMessage(msg);
                }
            };
        }
        return mHandler;
    }

    /**
     * These what codes are private to this class and are read only by the handler above.
     */
    private static final int MSG_LOAD_AD = 1;
    private static final int MSG_LOAD_BANNER = 2;
    private static final int MSG_VALIDATE_BANNER = 3;
    private static final int MSG_LOAD_VIDEO = 4;

    /**
     * Builds one interstitial for a placement id, stores it under AD, attaches the listener, and
     * queues the first load. After that, the listener keeps the placement reloading on each
     * dismiss.
     */
    private void InitAd(final String adId){

        if("".equals(adId)){
            OnParamError( PushType.AD);
            return;
        }

        printADInitMsg(adId);

        final InterstitialAd interstitialAd =
                new InterstitialAd(AdSDKApi.GetContext(), adId);
        // The ad is stored before the load message is posted, because the handler finds it again
        // through getAdView by placement id.
        setAdView(adId,PushType.AD,interstitialAd);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                OnAdDisplay(PushType.AD,ad.getPlacementId());
                // The SDK reports the placement id of the ad that fired. A different id from the
                // one captured at creation is only logged, and the callback above has already used
                // the reported id.
                if(!adId.equals(ad.getPlacementId())){
                    logE("onInterstitialDisplayed \u56de\u8c03\u7684\u5e7f\u544a\u53c2\u6570\u548c\u9884\u4f30\u7684\u4e0d\u4e00\u81f4:"+adId+" "+ad.getPlacementId());
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                OnAdClose(PushType.AD,ad.getPlacementId());
                OnAdCompletion(PushType.AD,ad.getPlacementId());
                if(!adId.equals(ad.getPlacementId())){
                    logE("onInterstitialDismissed \u56de\u8c03\u7684\u5e7f\u544a\u53c2\u6570\u548c\u9884\u4f30\u7684\u4e0d\u4e00\u81f4:"+adId+" "+ad.getPlacementId());
                }
                // A dismissed interstitial can't be shown again, so a new load is queued for the
                // same id. The placement then becomes ready again without the caller doing
                // anything.
                Message msg = new Message();
                msg.obj = adId;
                msg.what = MSG_LOAD_AD;
                GetHandler().sendMessage(msg);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                logE("onError:" + ad.getPlacementId()+" , "+adError.getErrorCode()+" , "+adError.getErrorMessage());
                // A no-fill error is reported separately from other failures. Any other error is
                // passed on with its numeric code turned into a string.
                if(AdError.NO_FILL.getErrorCode() == adError.getErrorCode()){
                    OnAdNoFill(PushType.AD,ad.getPlacementId());
                }
                else{
                    OnAdPlayError(PushType.AD,ad.getPlacementId(),adError.getErrorCode()+"");
                }
                if(!adId.equals(ad.getPlacementId())){
                    logE("onError \u56de\u8c03\u7684\u5e7f\u544a\u53c2\u6570\u548c\u9884\u4f30\u7684\u4e0d\u4e00\u81f4:"+adId+" "+ad.getPlacementId());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                OnAdLoaded(PushType.AD,ad.getPlacementId());
                if(!adId.equals(ad.getPlacementId())){
                    logE("onAdLoaded \u56de\u8c03\u7684\u5e7f\u544a\u53c2\u6570\u548c\u9884\u4f30\u7684\u4e0d\u4e00\u81f4:"+adId+" "+ad.getPlacementId());
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                logI("onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                logI("onLoggingImpression");
            }
        });

        // The first load is queued rather than called directly, so it runs on the main looper even
        // when init is called from another thread.
        Message msg = new Message();
        msg.obj = adId;
        msg.what = MSG_LOAD_AD;
        GetHandler().sendMessage(msg);
    }

    /**
     * Builds and registers one rewarded video per placement id. Unlike InitAd, it doesn't check
     * for an empty id, because DoInitVideoLogic has already filtered those out.
     */
    private void InitVideo(final String videoId) {

        printVideoInitMsg(videoId);

        RewardedVideoAd rewardedVideoAd =
                new RewardedVideoAd(AdSDKApi.GetContext(), videoId);
        // Create listeners for the Rewarded Video Ad
        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            // Set when the video has played to the end, so a close before that is a skip.
            private boolean completed = false;

            @Override
            public void onError(Ad ad, AdError error) {
                // Rewarded video ad failed to load
                logE("onError:" + ad.getPlacementId() + " , " + error.getErrorCode() + " , " + error.getErrorMessage());
                if (AdError.NO_FILL.getErrorCode() == error.getErrorCode()) {
                    OnAdNoFill(PushType.Video, ad.getPlacementId());
                }
                else {

                    OnAdPlayError(PushType.Video,ad.getPlacementId(),error.getErrorCode()+"");
                }

                if(!videoId.equals(ad.getPlacementId())){
                    logE("\u89c6\u9891 onError \u56de\u8c03\u7684\u5e7f\u544a\u53c2\u6570\u548c\u9884\u4f30\u7684\u4e0d\u4e00\u81f4:"+videoId+" "+ad.getPlacementId());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rewarded video ad is loaded and ready to be displayed
                OnAdLoaded(PushType.Video, ad.getPlacementId());
                if(!videoId.equals(ad.getPlacementId())){
                    logE("\u89c6\u9891 onAdLoaded \u56de\u8c03\u7684\u5e7f\u544a\u53c2\u6570\u548c\u9884\u4f30\u7684\u4e0d\u4e00\u81f4:"+videoId+" "+ad.getPlacementId());
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Rewarded video ad clicked
                logI("onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Rewarded Video ad impression - the event will fire when
                // the video starts playing
                OnAdDisplay(PushType.Video,ad.getPlacementId());
                if(!videoId.equals(ad.getPlacementId())){
                    logE("\u89c6\u9891 onInterstitialDisplayed \u56de\u8c03\u7684\u5e7f\u544a\u53c2\u6570\u548c\u9884\u4f30\u7684\u4e0d\u4e00\u81f4:"+videoId+" "+ad.getPlacementId());
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Rewarded Video View Complete - the video has been played to the end.
                completed = true;
                OnAdCompletion(PushType.Video,videoId);
            }

            @Override
            public void onRewardedVideoClosed() {
                // The Rewarded Video ad was closed
                OnAdClose(PushType.Video,videoId);
                // A close without a completion callback in this viewing is reported as a skip. For
                // example, a close after completion reports close only, while a close before it
                // reports close followed by a skip.
                if (!completed) {
                    OnAdSkip(videoId);
                }
                completed = false;

                // The video is reloaded on every close, whether it played to the end or was
                // closed early, so the placement is ready again for the next show.
                Message msg = new Message();
                msg.obj = videoId;
                msg.what = MSG_LOAD_VIDEO;
                GetHandler().sendMessage(msg);
            }
        };

        // Set the listeners for the Rewarded Video Ad
        rewardedVideoAd.setAdListener(rewardedVideoAdListener);
        // Registered after the listener is attached and before the load is posted, so the
        // handler's lookup by id finds it.
        setAdView(videoId, PushType.Video,rewardedVideoAd);

        Message msg = new Message();
        msg.obj = videoId;
        msg.what = MSG_LOAD_VIDEO;
        GetHandler().sendMessage(msg);
    }

    /**
     * 创建banner
     * @return
     */
    private AdView createBanner(final boolean isPopup, final String placementId){
        // Creates, registers and starts loading one banner view. The same path serves init and the
        // lazy creation in ShowBanner, and the popup flag fixes both the size and the reported
        // type.
        final PushType bannerType = isPopup ? PushType.PopBanner : PushType.Banner;
        logI(">>>>createBanner:"+isPopup+" >>> "+placementId);
        printInitMsg(bannerType,placementId);
        AdSize adSize = isPopup ? AdSize.RECTANGLE_HEIGHT_250 :
                AdSize.BANNER_HEIGHT_50;
        final AdView bannerView = new AdView(AdSDKApi.GetContext(), placementId, adSize);
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                logE(">>>>"+bannerType+" onError : "+ad.getPlacementId()+" , "+adError.getErrorCode()+" , "+adError.getErrorMessage());
                // A banner error is reported as a play error carrying the SDK's error message, not
                // its code, and no-fill gets no separate handling. The status is cleared so that
                // IsReady reports false.
                OnAdPlayError(bannerType,ad.getPlacementId(),adError.getErrorMessage());

                BannerManager.setBannerStatus(placementId, isPopup, false);
                if(!placementId.equals(ad.getPlacementId())){
                    logE(">>>> onError "+bannerType+" \u56de\u8c03\u7684\u5e7f\u544a\u53c2\u6570\u548c\u9884\u4f30\u7684\u4e0d\u4e00\u81f4:"+placementId+" "+ad.getPlacementId());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                logE(">>>>"+bannerType+" onAdLoaded : "+ad.getPlacementId());
                // A banner counts as both loaded and completed as soon as its content arrives,
                // because there is no separate finish event for it.
                OnAdLoaded(bannerType,ad.getPlacementId());
                OnAdCompletion(bannerType,ad.getPlacementId());

                bannerView.forceLayout();

                // From here on, IsReady reports this banner as ready, until an error resets the
                // status.
                BannerManager.setBannerStatus(placementId, isPopup, true);
                if(!placementId.equals(ad.getPlacementId())){
                    logE("onAdLoaded "+bannerType+" \u56de\u8c03\u7684\u5e7f\u544a\u53c2\u6570\u548c\u9884\u4f30\u7684\u4e0d\u4e00\u81f4:"+placementId+" "+ad.getPlacementId());
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                logE(">>>>"+bannerType+" onAdClicked : " + ad.getPlacementId());
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                logE(">>>>"+bannerType+" onLoggingImpression : " + ad.getPlacementId());
            }
        });
        // The view is stored before loadAd so that ShowBanner, IsReady and the reload handler can
        // find it even while the first load is still pending.
        BannerManager.setBannerView(placementId, isPopup, bannerView);
        bannerView.loadAd();
        return bannerView;
    }
}
