/*
 * Connects Unity Ads rewarded video to the shared channel framework; Video is the only type
 * served. DoInitVideoLogic sets GDPR consent metadata, then starts the SDK with the app id and a
 * listener that turns SDK events into On* hooks keyed by placement id. Readiness and showing are
 * delegated to UnityAds, using the placement id that getAdParam gives for a frequency index.
 * ReloadAd does nothing, so no load is requested from here.
 */
package com.games.gp.sdks.ad.channel.unity;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushType;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

public class UnityManager extends BaseChannel  {

    private static UnityManager Manager = new UnityManager();
    private UnityManager(){};
    public  static UnityManager getInstance(){
        return  Manager;
    }
    @Override
    public boolean HasAdType(PushType type) {
        // Only Video returns true; every other type returns false.
        switch (type)
        {
            case Video:
            {
                return true;
            }
        }
        return false;
    }
    @Override
    protected void DoInitVideoLogic() {
        // Consent metadata is committed before initialize is called, so the consent value is
        // already set when the SDK starts.
        MetaData gdprMetaData = new MetaData(AdSDKApi.GetContext());
        gdprMetaData.set("gdpr.consent", AdSDKApi.getGDPRStatus());
        gdprMetaData.commit();
        Logger.e("GDPR: for " + GetChannel().name() + " >> " + AdSDKApi.getGDPRStatus());

        String appId = getAppId();
        // An empty app id reports a parameter error and skips initialization altogether.
        if("".equals(appId)){
            OnParamError(PushType.Video);
            return;
        }
        UnityAds.initialize(AdSDKApi.GetContext(), appId,new IUnityAdsListener() {
            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                // Every finish reports a close first, then exactly one of error, completion or
                // skip, chosen by the finish state.
                OnAdClose(PushType.Video,placementId);
                switch (result)
                {
                    case ERROR:
                    {
                        OnAdPlayError(PushType.Video,placementId,result.name());
                    }
                    break;
                    case COMPLETED:
                    {
                        OnAdCompletion(PushType.Video,placementId);
                    }
                    break;

                    case SKIPPED:
                    {
                        OnAdSkip(placementId);
                    }
                    break;
                }
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                OnAdDisplay(PushType.Video,placementId);
            }

            @Override
            public void onUnityAdsReady(String placementId) {
                // Ready events for placements not in the configured Video list are ignored; with
                // params ["p1"], a ready event for "p2" fires no OnAdLoaded.
                if(getAdParams(PushType.Video).contains(placementId))
                    OnAdLoaded(PushType.Video,placementId);
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                // The message is the SDK's text, not a placement id.
                OnAdPlayError(PushType.Video,"",error.name());

            }


        });

    }
    @Override
    protected void DoInitAdLogic() {

    }

    @Override
    protected void DoInitBannerLogic(PushType type) {

    }

    @Override
    public void ShowVideo(final int frequencyIndex) {
        super.ShowVideo(frequencyIndex);
        // If the placement is not ready, it only logs and fires no error callback.
        if (IsReady(frequencyIndex,PushType.Video)) {
            UnityAds.show(AdSDKApi.GetContext(), getAdParam(frequencyIndex, PushType.Video));
        } else {
            logI("视频没准备好");
        }

    }

    @Override
    public boolean IsReady(int frequencyIndex, PushType type) {
        if(!CanPlay(frequencyIndex,type))
           return false;
        switch (type)
        {
            case AD:
            case PopBanner:
            case Banner:
                break;

            case Video:
            {
                return UnityAds.isReady(getAdParam(frequencyIndex,PushType.Video));
            }
        }
        return false;
    }

    /**
     * Left empty, so reload requests from the framework have no effect on this channel.
     */
    @Override
    public void ReloadAd(PushType type, String adParam ) {

    }

    @Override
    public ChannelType GetChannel() {

        return ChannelType.unity;

    }
    @Override
    public boolean CanPlay(int frequencyIndex,PushType type)
    {
        // Only Video with a non-empty placement id can play; unlike the Mobvista channel, this
        // does not check whether the SDK was started.
        switch (type)
        {
            case AD:
                break;
            case Banner:
            case PopBanner:
                break;
            case Video:
            {
                String adID = getAdParam(frequencyIndex,PushType.Video);
                if (!"".equals(adID))
                    return true;
            }
        }
        return false;
    }

}
