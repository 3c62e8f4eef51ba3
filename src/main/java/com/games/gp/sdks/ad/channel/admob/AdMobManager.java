/*
 * Implements the AdMob ad channel. Interstitials, the rewarded video, banners and pop banners are
 * created here and handed to the base class and BannerManager. Each unit id from the channel
 * parameters is set up once at init. Every load request goes as a message to one main-looper
 * Handler, so loads run on the main thread whichever thread asks. SDK listener callbacks are
 * turned into the base class On* events, and a close queues a fresh load. The rewarded video is a
 * single SDK instance shared by all video ids, tracked through mVideoId.
 */
package com.games.gp.sdks.ad.channel.admob;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.account.FileUtil;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.Redis;
import com.games.gp.sdks.ad.models.PushType;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.util.List;

public class AdMobManager extends BaseChannel {
    /**
     * Eagerly created singleton; the private constructor means getInstance is the only way in.
     */
    private static AdMobManager _instance = new AdMobManager();
    /**
     * Message codes for the handler: load an interstitial or video by unit id, size and show a pop
     * banner view, or reload a banner whose pop flag is in arg1.
     */
    private static final int MSG_LOAD_AD = 1;
    private static final int MSG_LOAD_VIDEO = 2;
    private static final int MSG_VALIDATE_BANNER = 3;
    private static final int MSG_LOAD_BANNER = 4;
    private Handler mHandler = null;
    /**
     * The SDK hands out one rewarded video for the app, so it holds the unit last asked for; its
     * listener reports under this id and only this id counts as loaded.
     */
    private String mVideoId = "";
    private AdMobManager() {
    }

    /**
     * Creates the handler lazily, once, on the main looper. The work happens in dispatchMessage
     * before super, so no handleMessage override is involved.
     */
    private Handler GetHandler() {

        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_LOAD_AD:
                            // An id with no stored interstitial was never set up by InitAd, so
                            // there is nothing to load.
                            final String adId = msg.obj.toString();
                            final InterstitialAd ad = (InterstitialAd) getAdView(adId, PushType.AD, false);
                            if (ad == null)
                                return;
                            ad.loadAd(getRequest());
                            break;

                        case MSG_LOAD_VIDEO:
                            final String videoId = msg.obj.toString();
                            final RewardedVideoAd video = (RewardedVideoAd) getAdView(videoId, PushType.Video, false);
                            if (video == null)
                                return;
                            // Recorded before the load starts, so the shared listener's callbacks
                            // and IsReady refer to this unit. With ids v1 then v2 queued, mVideoId
                            // ends as v2.
                            mVideoId = videoId;
                            video.loadAd(videoId, getRequest());
                            break;

                        case MSG_VALIDATE_BANNER:
                            // The pop banner is fitted to the base class offsets and size before
                            // it becomes visible, on the main thread.
                            View banner = (View) msg.obj;
                            fixViewSizeAdPos(banner, mXOffset, mYOffset, mWidth, mHeight);
                            banner.setVisibility(View.VISIBLE);
                            break;

                        case MSG_LOAD_BANNER: {
                            // arg1 1 selects the pop-banner map, 0 the normal banner map. A view
                            // not yet created is skipped.
                            AdView adView = (AdView) BannerManager.getBannerView(msg.obj.toString(), msg.arg1 == 1);
                            if (adView != null)
                                adView.loadAd(getRequest());
                            break;
                        }
                    }
                    super.dispatchMessage(msg);
                }
            };
        }
        return mHandler;
    }

    private void TryInitAdmob() {
        // The Redis key is per channel name, so this body runs at most once per channel. The key
        // is set before the app id check, so an empty id reports OnParamError only on the first
        // call.
        String regName = GetChannel().GetName() + "__init_key";
        if (Redis.getKey(regName) != null) {
            return;
        }

        Redis.setKey(regName, this);
        String admobId = getAppId();
        logI("admobId:" + admobId);
        if ("".equals(admobId)) {
            OnParamError(PushType.AD);
            return;
        }

        // The consent status is set before MobileAds.initialize: personalized when the GDPR flag
        // is true, non-personalized otherwise.
        if (AdSDKApi.getGDPRStatus()) {
            ConsentInformation.getInstance(AdSDKApi.GetContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
        } else {
            ConsentInformation.getInstance(AdSDKApi.GetContext()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        }
        Logger.e("GDPR: for " + GetChannel().name() + " >> " + AdSDKApi.getGDPRStatus());
        MobileAds.initialize(AdSDKApi.GetContext(), admobId);
    }

    public static AdMobManager getInstance() {
        return _instance;
    }

    /**
     * Builds a plain request. If a text file exists at the given SD-card path, its trimmed
     * contents are added as a test device id. Read failures are swallowed and leave the id empty,
     * so the request is still built.
     */
    private AdRequest getRequest() {
        String testDeviceId = "";
        try {
            File file = new File(Sysgetter.getSDCardPathOnly(".aa/aa/aa/admob.txt"));
            if (file.exists()) {
                testDeviceId = FileUtil.readFile(file);
            }
        } catch (Exception e) {
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!TextUtils.isEmpty(testDeviceId)) {
            //调试用
            builder.addTestDevice(testDeviceId.trim());
        }
        return builder.build();
    }

    @Override
    public boolean CanPlay(int seq, PushType adType) {
        // Only checks that a unit id is configured for this slot and type; IsReady does the loaded
        // check.
        String param = getAdParam(seq, adType);
        if ("".equals(param)) {
            return false;
        }
        return true;
    }

    /**
     * Interstitials need the SDK initialised first. Blank entries are skipped, so ["", "x"] sets
     * up only x. A null or empty list reports a parameter error instead.
     */
    @Override
    protected void DoInitAdLogic() {
        TryInitAdmob();
        List<String> admobAdIds = getAdParams(PushType.AD);
        if (admobAdIds != null && admobAdIds.size() != 0) {
            for (int i = 0; i < admobAdIds.size(); i++) {
                String admobId = admobAdIds.get(i);
                if ("".equals(admobId)) {
                    continue;
                }
                InitAd(admobId);
            }
        } else {
            OnParamError(PushType.AD);
        }
    }

    /**
     * Banner ids do not go through TryInitAdmob here. PushType.Banner makes normal banners, and
     * any other type passed in makes pop banners.
     */
    @Override
    protected void DoInitBannerLogic(PushType type) {
        List<String> admobBannerIds = getAdParams(type);
        if (admobBannerIds != null && admobBannerIds.size() != 0) {
            for (int i = 0; i < admobBannerIds.size(); i++) {
                String admobId = admobBannerIds.get(i);
                if ("".equals(admobId)) {
                    continue;
                }
                if (type == PushType.Banner) {
                    this.createBanner(false, admobId);
                } else {
                    this.createBanner(true, admobId);
                }
            }
        } else {
            OnParamError(type);
        }
    }

    /**
     * Same shape as the interstitial init. Each id gets its own load message, but all of them
     * share one rewarded instance.
     */
    @Override
    protected void DoInitVideoLogic() {
        TryInitAdmob();
        List<String> admobVideoIds = getAdParams(PushType.Video);
        if (admobVideoIds != null && admobVideoIds.size() != 0) {
            for (int i = 0; i < admobVideoIds.size(); i++) {
                String admobId = admobVideoIds.get(i);
                if ("".equals(admobId)) {
                    continue;
                }
                InitVideo(admobId);
            }
        } else {
            OnParamError(PushType.Video);
        }
    }

    @Override
    public ChannelType GetChannel() {
        return ChannelType.admob;
    }

    /**
     * Only these four formats are served by this channel; CanPlay and IsReady assume one of them.
     */
    @Override
    public boolean HasAdType(PushType adType) {
        switch (adType) {
            case AD:
            case Video:
            case Banner:
            case PopBanner:
                return true;

            default:
                return false;
        }
    }

    /**
     * A slot with no unit id is never ready. Banners need both a cached view and a loaded flag set
     * by the banner listener.
     */
    @Override
    public boolean IsReady(int seq, PushType adType) {
        if (!CanPlay(seq, adType)) {
            return false;
        }
        final String adId = getAdParam(seq, adType);
        switch (adType) {
            case Banner: {
                View view = BannerManager.getBannerView(adId, false);
                boolean isLoaded = BannerManager.getBannerStatus(adId, false);
                if (view != null && isLoaded) {
                    return true;
                }
                break;
            }
            case PopBanner: {
                View popview = BannerManager.getBannerView(adId, true);
                boolean isPopLoaded = BannerManager.getBannerStatus(adId, true);
                if (popview != null && isPopLoaded) {
                    return true;
                }
                break;
            }
            case AD: {
                final InterstitialAd ad = (InterstitialAd) getAdView(seq, adType, false);
                if (ad != null)
                    return ad.isLoaded();
                break;
            }
            case Video: {
                // The shared instance reports loaded for whichever id loaded last. With v1 and v2
                // configured and mVideoId = v2, slot v1 gives false even when isLoaded is true.
                final RewardedVideoAd video = (RewardedVideoAd) getAdView(seq, adType, false);
                if (video != null)
                    return video.isLoaded() && adId.equals(mVideoId);
                break;
            }
        }
        return false;
    }

    @Override
    public void ReloadAd(PushType adType, String adId) {
        // Maps the type to a handler code, with adId carried in obj.
        Message m = new Message();
        m.obj = adId;
        switch (adType) {
            case AD:
                m.what = MSG_LOAD_AD;
                break;
            case Video:
                m.what = MSG_LOAD_VIDEO;
                break;
            case Banner:
                m.what = MSG_LOAD_BANNER;
                // Banner reloads find the pop flag by looking the id up in the Banner list, then
                // the PopBanner list. An id in neither returns before anything is sent.
                List<String> bids = getAdParams(PushType.Banner);
                if (bids.contains(adId)) {
                    m.arg1 = 0;
                    break;
                } else {
                    bids = getAdParams(PushType.PopBanner);
                    if (bids.contains(adId)) {
                        m.arg1 = 1;
                        break;
                    } else {
                        return;
                    }
                }
            default:
                break;
        }
        GetHandler().sendMessage(m);
    }

    /**
     * A missing interstitial is reported as a play error with an empty id. An unloaded one is only
     * logged, with no reload here.
     */
    @Override
    public void ShowAd(int seq) {
        super.ShowAd(seq);
        final InterstitialAd ad = (InterstitialAd) getAdView(seq, PushType.AD, false);
        if (ad == null) {
            this.OnAdPlayError(PushType.AD, "", "cache error");
            return;
        }

        if (ad.isLoaded()) {
            ad.show();
        } else {
            logI("admob插屏还没有加载成功");
        }
    }

    @Override
    protected void ShowBanner(int seq, boolean isPop) {
        super.ShowBanner(seq, isPop);
        logI(">>>>ShowBanner>>>>>" + isPop);
        // isPop picks the parameter list: true reads PopBanner, false reads Banner.
        PushType type = PushType.PopBanner;
        if (!isPop) {
            type = PushType.Banner;
        }
        final String admobId = getAdParam(seq, type);
        if ("".equals(admobId)) {
            OnParamError(type);
            return;
        }
        // The cached view is reused. Otherwise one is created, which also starts its first load.
        AdView adview = (AdView) BannerManager.getBannerView(admobId, isPop);
        if (adview == null) {
            adview = createBanner(isPop, admobId);
        }
        // A view with no parent has not been attached yet, so it is added to the matching
        // container exactly once.
        if (adview.getParent() == null) {
            RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ViewGroup container = BannerManager.getBannerContainer(isPop);
            container.addView(adview, lparams);
            adview.requestFocus();
        }

        // Pop banners are sized and made visible through the handler. Normal banners are shown as
        // attached.
        if (isPop) {
            Message m = new Message();
            m.obj = adview;
            m.what = MSG_VALIDATE_BANNER;
            GetHandler().sendMessage(m);
        }
    }

    /**
     * Returns null for an empty id. Otherwise it builds the view, starts the first load and
     * registers it in BannerManager, so IsReady and ReloadAd can find it by id and pop flag.
     */
    private AdView createBanner(final boolean isPopBanner, final String adId) {
        final PushType bannerType;
        if (TextUtils.isEmpty(adId))
            return null;

        if (isPopBanner)
            bannerType = PushType.PopBanner;
        else
            bannerType = PushType.Banner;

        printInitMsg(bannerType, adId);

        final AdView adview = new AdView(AdSDKApi.GetContext());

        adview.setAdUnitId(adId);
        adview.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                logI(">>>>Banner onAdClicked:" + isPopBanner);
            }

            @Override
            public void onAdClosed() {
                logI(">>>>Banner onAdClosed:" + isPopBanner);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                logI(">>>> FailedToLoad:" + errorCode + " : " + isPopBanner);
                // No-fill is reported apart from other load errors. Either way the loaded flag is
                // cleared, so IsReady returns false until a later load succeeds.
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    OnAdNoFill(bannerType, adId);
                } else {
                    OnAdPlayError(bannerType, adId, "" + errorCode);
                }
                BannerManager.setBannerStatus(adId, isPopBanner, false);
            }

            @Override
            public void onAdImpression() {
                logI(">>>>Banner onAdImpression:" + isPopBanner);
            }

            @Override
            public void onAdLeftApplication() {
                logI(">>>>Banner onAdLeftApplication:" + isPopBanner);
            }

            @Override
            public void onAdLoaded() {
                OnAdLoaded(bannerType, adId);
                // Marks the banner loaded; IsReady checks this flag along with the cached view.
                BannerManager.setBannerStatus(adId, isPopBanner, true);
                logI(">>>>onAdLoaded:" + isPopBanner);
            }

            @Override
            public void onAdOpened() {
                logI(">>>>Banner onAdOpened:" + isPopBanner);
            }
        });
        // Pop banners use the medium rectangle size, normal banners the smart banner size.
        AdSize adSize = AdSize.SMART_BANNER;
        if (isPopBanner) {
            adSize = AdSize.MEDIUM_RECTANGLE;
        }
        adview.setAdSize(adSize);
        adview.loadAd(getRequest());

        BannerManager.setBannerView(adId, isPopBanner, adview);
        return adview;
    }

    @Override
    public void ShowVideo(int seq) {
        super.ShowVideo(seq);
        // Readiness goes through IsReady, so a loaded video for a different unit id than the
        // requested slot is not shown.
        final RewardedVideoAd video = (RewardedVideoAd) getAdView(seq, PushType.Video, false);
        if (video == null) {
            this.OnAdPlayError(PushType.Video, "", "cache error");
            return;
        }

        if (this.IsReady(seq, PushType.Video)) {
            video.show();
        } else {
            logI("admob视频还没有加载成功");
        }
    }

    /**
     * The interstitial is stored before its load message is queued, so the handler's getAdView
     * lookup finds it.
     */
    private void InitAd(final String adId) {
        if ("".equals(adId)) {
            this.OnParamError(PushType.AD);
            return;
        }
        printADInitMsg(adId);

        final InterstitialAd ad = new InterstitialAd(AdSDKApi.GetContext());
        setAdView(adId, PushType.AD, ad);

        ad.setAdUnitId(adId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Close is reported, then completion, so every closed interstitial counts as
                // completed. A new load is then queued so the unit is ready again.
                OnAdClose(PushType.AD, adId);
                OnAdCompletion(PushType.AD, adId);
                Message m = new Message();
                m.what = MSG_LOAD_AD;
                m.obj = adId;
                GetHandler().sendMessage(m);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // No-fill gets its own event; any other code is passed on as a play error carrying
                // the numeric code.
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    OnAdNoFill(PushType.AD, adId);
                } else {
                    OnAdPlayError(PushType.AD, adId, "" + errorCode);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                logE("onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                OnAdLoaded(PushType.AD, adId);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // The open callback is reported as the display event.
                OnAdDisplay(PushType.AD, adId);
            }
        });

        Message m = new Message();
        m.what = MSG_LOAD_AD;
        m.obj = adId;
        GetHandler().sendMessage(m);
    }

    /**
     * An empty id is ignored without a parameter error, unlike InitAd.
     */
    private void InitVideo(final String videoId) {
        if ("".equals(videoId)) {
            return;
        }
        printVideoInitMsg(videoId);

        // The rewarded instance comes from the SDK, the same one for every unit id. The unit id is
        // passed with each load in the handler, not set on the object.
        RewardedVideoAd video = MobileAds.getRewardedVideoAdInstance(getActivity());
        // Every video id maps to the same instance. Each call sets a new listener on it, and the
        // listener reports everything under mVideoId rather than the id it was created for.
        setAdView(videoId, PushType.Video, video);
        video.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            // Set when the video has rewarded, so a close before that is a skip.
            private boolean rewarded = false;

            @Override
            public void onRewarded(RewardItem reward) {
                rewarded = true;
                // Completion is reported at reward time, before the close callback arrives.
                OnAdCompletion(PushType.Video, mVideoId);
            }

            // A shown video must be loaded again before the next show, as the interstitial is.
            @Override
            public void onRewardedVideoAdClosed() {
                OnAdClose(PushType.Video, mVideoId);
                // The flag is reset after the skip check, so the next show starts unrewarded.
                if (!rewarded) {
                    OnAdSkip(mVideoId);
                }
                rewarded = false;
                Message m = new Message();
                m.what = MSG_LOAD_VIDEO;
                // The reload uses the current mVideoId, which is the unit that was loaded and
                // shown.
                m.obj = mVideoId;
                GetHandler().sendMessage(m);
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                logI("onRewardedVideoAdFailedToLoad : " + errorCode);
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    // Failures are reported for the unit last asked to load, since the shared
                    // instance carries no id of its own.
                    OnAdNoFill(PushType.Video, mVideoId);
                } else {
                    OnAdPlayError(PushType.Video, mVideoId, "" + errorCode);
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                logI("onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                OnAdLoaded(PushType.Video, mVideoId);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                OnAdDisplay(PushType.Video, mVideoId);
            }

            @Override
            public void onRewardedVideoStarted() {
                logI("onRewardedVideoStarted");
            }
        });

        // The first load goes through the handler, which also records mVideoId for this id.
        Message m = new Message();
        m.what = MSG_LOAD_VIDEO;
        m.obj = videoId;
        GetHandler().sendMessage(m);
    }

}
