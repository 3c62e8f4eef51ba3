/*
 * Adapts the Vungle publisher SDK to the BaseChannel interface for interstitial (AD) and video
 * ads, with no banner support. The first init request for either type calls TryInit. TryInit
 * fetches the SDK singleton into a static field, initializes it with the configured AD and Video
 * placement ids, turns sound on and registers one event listener. That listener maps each SDK
 * event back to an ad type through checkTypeUseAdId and forwards it to the BaseChannel callbacks.
 * IsReady and the Show methods depend on that init having run, because they use the static SDK
 * handle.
 */
package com.games.gp.sdks.ad.channel.vungle;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushType;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.List;

public class VungleManager extends BaseChannel {

    /**
     * Created eagerly when the class loads, and the private constructor keeps this the only
     * instance.
     */
    private static VungleManager Instance = new VungleManager();
    /**
     * Static SDK handle, null until TryInit runs. IsReady treats null as not ready, and once the
     * handle is set, TryInit skips its body.
     */
    private static com.vungle.publisher.VunglePub vunglePub;

    private VungleManager() {
    }

    public static VungleManager getInstance() {
        return Instance;
    }

    @Override
    public ChannelType GetChannel() {
        return ChannelType.vungle;
    }

    @Override
    public boolean CanPlay(int pos, PushType pushType) {
        String adId = this.getAdParam(pos, pushType);
        if ("".equals(adId)) {
            return false;
        } else {
            return true;
        }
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
        }
        return false;
    }

    @Override
    public boolean IsReady(int pos, PushType pushType) {
        if (null != vunglePub) {
            if (this.CanPlay(pos, pushType)) {
                String adId = this.getAdParam(pos, pushType);
                switch (pushType) {
                    case AD:
                        return vunglePub.isAdPlayable(adId);
                    case Banner:
                        return false;
                    case PopBanner:
                        return false;
                    case Video:
                        return vunglePub.isAdPlayable(adId);
                }
            }
        }
        return false;
    }

    @Override
    public void ReloadAd(PushType pushType, String adId) {
        vunglePub.loadAd(adId);

    }

    @Override
    protected void DoInitAdLogic() {
        List<String> list = getAdParams(PushType.AD);
        if (list.size() == 0) {
            this.OnAdPlayError(PushType.AD, "", "no ad");
            return;
        }
        TryInit();
    }

    @Override
    protected void DoInitVideoLogic() {
        List<String> list = getAdParams(PushType.Video);
        if (list.size() == 0) {
            this.OnAdPlayError(PushType.Video, "", "no video");
            return;
        }
        TryInit();
    }

    @Override
    protected void DoInitBannerLogic(PushType pushType) {

    }

    /**
     * Filled by TryInit and read by checkTypeUseAdId to tell which type an SDK placement id
     * belongs to.
     */
    private List<String> adIds = null;
    private List<String> videoIds = null;

    /**
     * The body runs only while vunglePub is null, so whichever of the AD or Video init paths
     * arrives first performs the single SDK setup.
     */
    private void TryInit() {
        if (null == vunglePub) {
            vunglePub = com.vungle.publisher.VunglePub.getInstance();
            String appId = getAppId();
            if (TextUtils.isEmpty(appId)) {
                return;
            }

            adIds = this.getAdParams(PushType.AD);
            videoIds = this.getAdParams(PushType.Video);
            // Video ids go first, then interstitial ids, so the SDK receives the placements of
            // both types in one array.
            List<String> ids = new ArrayList<>();
            ids.addAll(videoIds);
            ids.addAll(adIds);
            String[] idArray = new String[ids.size()];
            ids.toArray(idArray);
            vunglePub.init(getActivity(), appId, idArray, new VungleInitListener() {
                @Override
                public void onSuccess() {
                    Logger.e("Vungle Init Success");
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Logger.e("Vungle Init onFailure:" + throwable.getMessage());
                }
            });

            AdConfig globalAd = vunglePub.getGlobalAdConfig();
            if (null != globalAd) {
                globalAd.setSoundEnabled(true);
            }
            vunglePub.addEventListeners(new VungleAdEventListener() {
                @Override
                public void onAdEnd(@NonNull String id, boolean wasSuccessfulView, boolean wasCallToActionClicked) {

                    Logger.e("Vungle onAdEnd :" + id + "," + wasSuccessfulView + "," + wasCallToActionClicked);

                    // Close is always reported before the outcome. A video that ended without a
                    // successful view counts as skipped, while an interstitial always counts as
                    // completed, as does any view the SDK marks successful. For example, a video
                    // id with wasSuccessfulView=false gives close then skip, and an interstitial
                    // id with false gives close then completion.
                    PushType type = checkTypeUseAdId(id);
                    VungleManager.this.OnAdClose(type, id);
                    if (!wasSuccessfulView && type != PushType.AD) {
                        VungleManager.this.OnAdSkip(id);
                    } else {
                        VungleManager.this.OnAdCompletion(type, id);
                    }
                }

                @Override
                public void onAdStart(@NonNull String id) {
                    Logger.e("Vungle onAdStart :" + id);

                    VungleManager.this.OnAdDisplay(checkTypeUseAdId(id), id);
                }

                @Override
                public void onUnableToPlayAd(@NonNull String id, String reason) {
                    Logger.e("Vungle onUnableToPlayAd :" + id + "," + reason);

                    VungleManager.this.OnAdPlayError(checkTypeUseAdId(id), id, reason);
                }

                @Override
                public void onAdAvailabilityUpdate(@NonNull String id, boolean isAdAvailable) {
                    Logger.e("Vungle onAdAvailabilityUpdate :" + id + "," + isAdAvailable);
                    // Only a change to available is forwarded as loaded; loss of availability is
                    // only logged.
                    if (isAdAvailable) {
                        VungleManager.this.OnAdLoaded(checkTypeUseAdId(id), id);
                    }
                }
            });
        }
    }

    /**
     * Maps an SDK placement id to its ad type. It returns AD if the id is in the interstitial
     * list, which is checked first, so an id in both lists counts as AD. It returns Video if the
     * id is only in the video list and Null if it is in neither. Before init fills the lists, or
     * for an empty id, it defaults to Video.
     */
    private PushType checkTypeUseAdId(String id) {
        if (adIds == null || videoIds == null || TextUtils.isEmpty(id)) {
            return PushType.Video;
        }
        if (adIds.contains(id)) {
            return PushType.AD;
        } else if (videoIds.contains(id)) {
            return PushType.Video;
        }
        return PushType.Null;
    }

    @Override
    public void ShowAd(int index) {
        super.ShowAd(index);
        // After the base call, plays the interstitial at this index with the global config only if
        // IsReady confirms it; otherwise it logs that the ad is not ready.
        if (this.IsReady(index, PushType.AD)) {
            String vId = this.getAdParam(index, PushType.AD);
            vunglePub.playAd(vId, vunglePub.getGlobalAdConfig());
            return;
        }
        logI("插屏没有准备好");
    }

    @Override
    public void ShowVideo(int index) {
        super.ShowVideo(index);
        // Same flow as ShowAd, for the video placement at this index.
        if (this.IsReady(index, PushType.Video)) {
            String vId = this.getAdParam(index, PushType.Video);
            vunglePub.playAd(vId, vunglePub.getGlobalAdConfig());
            return;
        }

        logI("视频没有准备好");
    }

}
