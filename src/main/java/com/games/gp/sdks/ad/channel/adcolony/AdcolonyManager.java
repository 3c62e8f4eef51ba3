package com.games.gp.sdks.ad.channel.adcolony;

import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushType;

import java.util.List;

/**
 * AdColony channel (interstitial and video zones). The app carries no AdColony SDK, so no zone
 * ever has an ad: nothing is ready, and every init or show ends as no fill for the zone.
 */
public class AdcolonyManager extends BaseChannel {

    private static AdcolonyManager Instance = new AdcolonyManager();

    private AdcolonyManager() {
    }

    public static AdcolonyManager getInstance() {
        return Instance;
    }

    @Override
    public ChannelType GetChannel() {
        return ChannelType.adcolony;
    }

    @Override
    public boolean CanPlay(int pos, PushType pushType) {
        if (!HasAdType(pushType)) {
            return false;
        }
        return !"".equals(getAdParam(pos, pushType));
    }

    @Override
    public boolean HasAdType(PushType pushType) {
        switch (pushType) {
            case AD:
            case Video:
                return true;
        }
        return false;
    }

    @Override
    public boolean IsReady(int pos, PushType pushType) {
        return false;
    }

    @Override
    public void ReloadAd(PushType pushType, String zoneId) {

    }

    @Override
    protected void DoInitAdLogic() {
        InitZones(PushType.AD);
    }

    @Override
    protected void DoInitVideoLogic() {
        InitZones(PushType.Video);
    }

    @Override
    protected void DoInitBannerLogic(PushType pushType) {

    }

    @Override
    public void ShowAd(int pos) {
        super.ShowAd(pos);
        OnAdNoFill(PushType.AD, getAdParam(pos, PushType.AD));
    }

    @Override
    public void ShowVideo(int pos) {
        super.ShowVideo(pos);
        OnAdNoFill(PushType.Video, getAdParam(pos, PushType.Video));
    }

    /**
     * Without an app id or zones the parameters are missing; otherwise each zone reports no fill.
     */
    private void InitZones(PushType pushType) {
        List<String> zones = getAdParams(pushType);
        if ("".equals(getAppId()) || zones.size() == 0) {
            OnParamError(pushType);
            return;
        }
        for (String zone : zones) {
            OnAdNoFill(pushType, zone);
        }
    }
}
