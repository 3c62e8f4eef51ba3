/*
 * Adapts the MobiGame ad source to the BaseChannel interface as a single shared instance, for
 * interstitial-style ads (PushType.AD) and videos. The two init methods each register a listener
 * with MobiGame once; the listeners turn MobiGame callbacks into the base channel's loaded,
 * display, close, completion, skip, no-fill and error events. Callers query HasAdType, CanPlay and
 * IsReady before calling ShowAd or ShowVideo, which defer to the base class first and then start
 * MobiGame playback only if content is ready. Banners are not offered by this channel.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushType;

public class MobiGameManager extends BaseChannel{
    private MobiGameManager() {
    }

    /**
     * Eagerly created when the class loads; the private constructor keeps this the only instance,
     * so the init flags below are per process.
     */
    private static MobiGameManager Instance = new MobiGameManager();

    public static MobiGameManager getInstance() {
        return Instance;
    }


    /**
     * Set before MobiGame.InitAd is called, so a second DoInitAdLogic call returns at once even if
     * the first init is still in progress.
     */
    private boolean isAlreadInitAd = false;

    @Override
    protected void DoInitAdLogic() {
        if (isAlreadInitAd) {
            return;
        }
        isAlreadInitAd = true;
        Logger.d("开始初始化Mobi广告");
        // The orientation passed to MobiGame comes from GPSDK.staIshorizontal at init time, so it
        // is fixed for the rest of the session.
        MobiGame.InitAd(GPSDK.staIshorizontal, new MobiGame.MobiAdListener() {
            @Override
            public void ImageNotLoaded() {
                Logger.d(GetChannel().GetName() + " Ad ImageNotLoaded");
            }

            @Override
            public void OnAdClick() {
                Logger.d(GetChannel().GetName() + " Ad OnClick");

            }

            @Override
            public void OnAdClose() {
                // Qualified with MobiGameManager.super because the listener declares its own
                // OnAdClose(); an unqualified call would resolve to that no-argument method and
                // not compile.
                MobiGameManager.super.OnAdClose(PushType.AD, "");
                // An interstitial has no separate end event, so closing it is also reported as
                // completion, after the close.
                OnAdCompletion(PushType.AD, "");
            }

            @Override
            public void OnAdFail(String error) {
                OnAdPlayError(PushType.AD, "", error);
            }

            @Override
            public void OnAdReady() {
                OnAdLoaded(PushType.AD, "");
            }

            @Override
            public void OnAdStart() {
                OnAdDisplay(PushType.AD, "");
            }

            @Override
            public void OnNoFill() {
                OnAdNoFill(PushType.AD, "");
            }
        });
    }

    /**
     * Same one-time guard as the ad init, kept separately so ads and videos initialise
     * independently.
     */
    private boolean mIsVideoInited = false;

    @Override
    protected void DoInitVideoLogic() {
        if (mIsVideoInited) {
            return;
        }

        mIsVideoInited = true;
        Logger.d("开始初始化Mobi视频");
        MobiGame.InitVideo(GPSDK.staIshorizontal, new MobiGame.MobiVideoListener() {
            @Override
            public void OnNoFill() {
                OnAdNoFill(PushType.Video, "");
            }

            @Override
            public void OnVideoClick() {
                Logger.d(GetChannel().GetName() + " Video OnClick");

            }

            @Override
            public void OnVideoClose() {
                OnAdClose(PushType.Video, "");
            }

            @Override
            public void OnVideoEnd(boolean isSkipped) {
                // A skipped video reports only a skip; a full watch reports completion, and the
                // close event arrives separately through OnVideoClose.
                if (isSkipped) {
                    OnAdSkip("");
                } else {
                    OnAdCompletion(PushType.Video, "");
                }
            }

            @Override
            public void OnVideoFail(String error) {
                OnAdPlayError(PushType.Video, "", error);
            }

            @Override
            public void OnVideoReady() {
                OnAdLoaded(PushType.Video, "");
            }

            @Override
            public void OnVideoStart() {
                OnAdDisplay(PushType.Video, "");
            }
        });
    }

    /**
     * Empty by design: this channel has no banner, and HasAdType reports false for both banner
     * types.
     */
    @Override
    protected void DoInitBannerLogic(PushType pushType) {
        // mobigame暂不提供banner功能
         return;
    }

    @Override
    public ChannelType GetChannel() {
        return ChannelType.gmg;
    }

    @Override
    public boolean HasAdType(PushType pushType) {
        switch (pushType) {
            case AD:
            case Video:
                return true;
            case Banner:
            case PopBanner:
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean IsReady(int id, PushType pushType) {
        // Readiness first requires CanPlay, so a showable-but-blocked ad (for example one already
        // on screen) reads as not ready.
        if (!CanPlay(id, pushType)) return false;
        switch (pushType) {
            case AD:
                return MobiGame.IsAdReady();
            case Banner:
            case PopBanner:
                return false;
            case Video:
                return MobiGame.IsVideoReady();
            default:
                return false;
        }
    }

    @Override
    public boolean CanPlay(int id, PushType pushType) {
        switch (pushType){
            case Video:
                return MobiGame.CanShowVideo();
            case AD:
                // An ad can play only when MobiGame allows it and no MobiAdGamePage is currently
                // showing, which prevents stacking a second ad page.
                return MobiGame.CanShowAd()
                && (MobiAdGamePage.Instance == null || !MobiAdGamePage.Instance.isShowing());
            default:
                break;
        }
            return false;
    }


    @Override
    public void ShowAd(int id) {
        super.ShowAd(id);
        // The base class runs first whatever the readiness; if MobiGame has nothing loaded, no
        // MobiGame playback starts and no callback follows from here.
        if (MobiGame.IsAdReady()) {
            MobiGame.ShowAd();
        }
    }

    @Override
    public void ShowVideo(int id) {
        super.ShowVideo(id);
        if (MobiGame.IsVideoReady()) {
            MobiGame.ShowVideo();
        }
    }

    @Override
    public void ReloadAd(PushType pushType, String desc) {

    }

}
