/*
 * Adapts the IronSource mediation SDK to the BaseChannel contract as one eagerly created singleton
 * that serves interstitials (PushType.AD) and rewarded videos (PushType.Video). TryInit runs once
 * per process, guarded by a marker in Redis. It registers both SDK listeners and then calls
 * IronSource.init with the app id. The listeners turn SDK callbacks into the base-class events
 * OnAdLoaded, OnAdDisplay, OnAdClose, OnAdCompletion and OnAdPlayError. Interstitials are loaded
 * explicitly on init, on ReloadAd and after each close. Video readiness comes only from the SDK's
 * availability callback and isRewardedVideoAvailable.
 */
package com.games.gp.sdks.ad.channel.ironsource;

import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.Redis;
import com.games.gp.sdks.ad.models.PushType;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Ironsource
 */
public class IronsourceManager extends BaseChannel {
    /**
     * Returns the single instance built when the class loads; the private constructor prevents any
     * other instance.
     */
    public static IronsourceManager getInstance() {
        return _instance;
    }

    private static IronsourceManager _instance = new IronsourceManager();

    private IronsourceManager() {
    }

    @Override
    public boolean CanPlay(int pos, PushType adType) {
        // Ignores pos and adType: any type counts as playable once an app id is configured, and
        // with an empty id IsReady is always false.
        return !TextUtils.isEmpty(this.getAppId());
    }

    @Override
    protected void DoInitAdLogic() {
        // TryInit must come first so the interstitial listener is registered and the SDK
        // initialised; loadInterstitial still runs on every call, even when TryInit returns early.
        TryInit();
        //加载广告
        IronSource.loadInterstitial();
    }

    /**
     * Banners are not supported by this channel, matching HasAdType returning false for them.
     */
    @Override
    protected void DoInitBannerLogic(PushType pushType) {

    }

    @Override
    protected void DoInitVideoLogic() {
        // Only initialises; no explicit video load is requested, and availability arrives through
        // onRewardedVideoAvailabilityChanged.
        TryInit();
    }

    @Override
    public ChannelType GetChannel() {
        return ChannelType.ironsource;
    }


    @Override
    public boolean HasAdType(PushType adType) {
        // True only for AD and Video; every other PushType falls through the switch and stays
        // false.
        boolean hasType = false;

        switch (adType) {
            case AD:
            case Video:
                hasType = true;
                break;
        }
        return hasType;
    }

    @Override
    public boolean IsReady(int pos, PushType adType) {
        // For a supported type, readiness is delegated to the SDK; an unsupported type or a
        // missing app id returns false.
        if (this.CanPlay(pos, adType)) {
            switch (adType) {
                case AD:
                    return IronSource.isInterstitialReady();
                case Video:
                    return IronSource.isRewardedVideoAvailable();
            }
        }
        return false;
    }

    @Override
    public void ReloadAd(PushType adType, String adParam) {
        // adParam is not used; only interstitials are reloaded, and a Video request does nothing
        // here.
        switch (adType) {
            case AD:
                IronSource.loadInterstitial();
                break;
        }
    }

    @Override
    public void ShowAd(int pos) {
        // The base-class bookkeeping runs before the readiness check, so it happens even when
        // nothing is shown; getAdParam supplies the placement name passed to the SDK.
        super.ShowAd(pos);
        if (IsReady(pos, PushType.AD)) {
            IronSource.showInterstitial(getAdParam(pos, PushType.AD));
        } else {
            Logger.d("ironsource 插屏还没有加载成功");
        }
    }

    @Override
    public void ShowVideo(int pos) {
        super.ShowVideo(pos);
        if (IsReady(pos, PushType.Video)) {
            IronSource.showRewardedVideo(getAdParam(pos, PushType.Video));
        } else {
            Logger.d("ironsource 视频还没有加载成功");
        }
    }


    private void TryInit() {
        // The marker key is the channel name plus a fixed suffix; once any value is stored under
        // it, later calls return at once, so listeners and init run at most once.
        String key = GetChannel().GetName() + "__try_init_key";
        if (Redis.getKey(key) != null) {
            return;
        }
        Redis.setKey(key, this);


        // Unlike CanPlay, this path does not check that the app id is non-empty before passing it
        // to IronSource.init.
        String appKey = this.getAppId();

        //设置监听事件
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                Logger.d("Video onRewardedVideoAvailabilityChanged:" + available);
                // Only a change to available is reported as loaded; a change to unavailable is
                // logged and nothing else.
                if (available) {
                    OnAdLoaded(PushType.Video, "");
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Logger.d("Video onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Logger.d("Video onRewardedVideoAdClosed");
                // Close is reported before completion, and both fire on every close whether or not
                // onRewardedVideoAdRewarded was received.
                OnAdClose(PushType.Video, "");
                OnAdCompletion(PushType.Video, "");
            }

            @Override
            public void onRewardedVideoAdStarted() {
                Logger.d("Video onRewardedVideoAdStarted");
                // Display is reported when playback starts, not when the ad opens.
                OnAdDisplay(PushType.Video, "");
            }

            @Override
            public void onRewardedVideoAdEnded() {
                Logger.d("Video onRewardedVideoAdEnded");
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                Logger.d("Video onRewardedVideoAdRewarded:" + placement.getRewardName() + " , " + placement.getRewardAmount());
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                Logger.d("Video onRewardedVideoAdShowFailed:" + error.getErrorMessage() + " , " + error.getErrorCode());
                // The numeric error code is turned into a String by concatenating it with an empty
                // string.
                OnAdPlayError(PushType.Video, "", error.getErrorCode() + "");
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                Logger.d("Video onRewardedVideoAdClicked:" + placement.getRewardName() + " , " + placement.getRewardAmount());
            }
        });

        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                Logger.d("AD onInterstitialAdReady");
                OnAdLoaded(PushType.AD, "");
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                Logger.d("AD onInterstitialAdLoadFailed:" + error.getErrorMessage() + " , " + error.getErrorCode());
                // A load failure is reported through the same OnAdPlayError event as a show
                // failure, and no reload is requested here.
                OnAdPlayError(PushType.AD, "", error.getErrorCode() + "");
            }

            @Override
            public void onInterstitialAdOpened() {
                Logger.d("AD onInterstitialAdOpened");
                OnAdDisplay(PushType.AD, "");
            }

            @Override
            public void onInterstitialAdClosed() {
                Logger.d("AD onInterstitialAdClosed");
                // Close, then completion, then a new load, so a later IsReady for AD can turn true
                // again without an explicit ReloadAd.
                OnAdClose(PushType.AD, "");
                OnAdCompletion(PushType.AD, "");
                //继续加载广告
                IronSource.loadInterstitial();
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                Logger.d("AD onInterstitialAdShowSucceeded");
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                Logger.d("AD onInterstitialAdShowFailed:" + error.getErrorMessage() + " , " + error.getErrorCode());
                OnAdPlayError(PushType.AD, "", error.getErrorCode() + "");
            }

            @Override
            public void onInterstitialAdClicked() {
                Logger.d("AD onInterstitialAdClicked");
            }
        });

        //初始化
        IronSource.init(getActivity(), appKey);
    }
}
