/*
 * Implements the shared behaviour of one ad-network channel, covering interstitials (AD), banners,
 * pop banners and videos. Each PushType has a ChannelStatus that Init* moves from NOCALL to
 * CALLING, with a timeout posted to a main-thread Handler. OnInitStatusChange settles that status
 * from the subclass's loaded, no-fill and error callbacks or from the timeout. Ad-unit parameters,
 * reload counters, play counts, priorities and app ids are read and written through Redis under
 * keys built from the channel, type and position, with DataCenter config values as fallback.
 * Banner display is posted to the main thread and uses the static mCurrentBannerChannel to hide
 * another channel's banner before showing this one.
 */
package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.inf.impl.ADCallBack;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.share.OnResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseChannel {
    /**
     * The channel whose banner was shown last, shared by all channels; when ShowBannerLogic runs
     * on a different channel, it hides this channel's view and clears it first.
     */
    public static BaseChannel mCurrentBannerChannel;
    /**
     * Set true by OnAdDisplay and false by OnAdClose, only for AD and Video; being static, it
     * reflects a full-screen ad from any channel.
     */
    public static boolean hasVideoOrAdViewShowing;
    /**
     * Values for Message.what: four init timeouts, one per type, plus two tasks that must run on
     * the main thread; the handler dispatches on these codes alone.
     */
    private final static int MSG_INTI_AD_TIME_OUT = 0x08;
    private final static int MSG_INTI_BANNER_TIME_OUT = 0x09;
    private final static int MSG_INTI_POP_BANNER_TIME_OUT = 0x0a;
    private final static int MSG_SHOW_BANNER_LOGIC = 0x0b;
    private final static int MSG_SHOW_TOAST = 0x0c;
    private final static int MSG_INTI_VIDEO_TIME_OUT = 0x01;
    /**
     * Geometry of the last pop banner, stored by ShowBannerLogic only when width and height are
     * both positive, so subclasses can place the view.
     */
    protected int mXOffset = 0;
    protected int mYOffset = 0;
    protected int mWidth = 0;
    protected int mHeight = 0;
    /**
     * One ChannelStatus per PushType, created on first use by GetStatus and kept for the channel's
     * lifetime.
     */
    private HashMap<PushType, ChannelStatus> mStatusMap = new HashMap<>();
    private Handler mHandler = null;

    private Handler GetHandler() {
        // Lazily builds a handler on the main looper, so timeouts, banner placement and toasts run
        // on the UI thread whatever thread posted them.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_INTI_AD_TIME_OUT:
                            logE("插屏初始化超时");
                            // A timeout passes an empty adParam, so no reload counter is touched,
                            // and it changes the status only while it is still CALLING.
                            OnInitStatusChange(PushType.AD, "", InitizeStatus.TIMEOUT);
                            break;
                        case MSG_INTI_BANNER_TIME_OUT:
                            logE("Banner初始化超时");
                            OnInitStatusChange(PushType.Banner, "", InitizeStatus.TIMEOUT);
                            break;
                        case MSG_INTI_POP_BANNER_TIME_OUT:
                            logE("PopBanner初始化超时");
                            OnInitStatusChange(PushType.PopBanner, "", InitizeStatus.TIMEOUT);
                            break;
                        case MSG_INTI_VIDEO_TIME_OUT:
                            logE("视频初始化超时");
                            OnInitStatusChange(PushType.Video, "", InitizeStatus.TIMEOUT);
                            break;
                        case MSG_SHOW_BANNER_LOGIC:
                            Bundle data = msg.getData();
                            ShowBannerLogic(data);
                            break;
                        case MSG_SHOW_TOAST:
                            // msg.obj holds the string posted by showToast.
                            Toast.makeText(AdSDKApi.GetContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                            break;
                    }

                    super.handleMessage(msg);
                }
            };
        }

        return mHandler;
    }

    /**
     * Packs the arguments into a Bundle and posts them so ShowBannerLogic runs on the main thread;
     * this method returns before anything is shown.
     */
    public void ShowBanner(int Pos, int width, int height, int xoffset, int yoffset, boolean bottom) {
        Bundle data = new Bundle();
        data.putInt("pos", Pos);
        data.putInt("width", width);
        data.putInt("height", height);
        data.putInt("xoffset", xoffset);
        data.putInt("yoffset", yoffset);
        data.putBoolean("bottom", bottom);
        Message msg = new Message();
        msg.setData(data);
        msg.what = MSG_SHOW_BANNER_LOGIC;
        GetHandler().sendMessage(msg);
    }

    private void ShowBannerLogic(Bundle data) {
        int Pos = data.getInt("pos");
        int width = data.getInt("width");
        int height = data.getInt("height");
        int xoffset = data.getInt("xoffset");
        int yoffset = data.getInt("yoffset");
        // The default of true applies only if the key is absent; ShowBanner always writes it.
        boolean bottom = data.getBoolean("bottom", true);
        PushType pushType;
        // The type is chosen by size: width 320 and height 50 select PopBanner, while a zero or
        // negative value in either dimension selects Banner.
        if (width > 0 && height > 0) {
            pushType = PushType.PopBanner;
        } else {
            pushType = PushType.Banner;
        }
        ChannelStatus channelStatus = GetStatus(pushType);
        // Storing the position lets later callbacks such as OnAdCompletion report it for this
        // type.
        channelStatus.mPosition = Pos;
        String adParam = getAdParam(Pos, pushType);
        showToast(GetChannel().GetName() + "-" + pushType.name() + ",位置" + Pos + " 使用广告位:" + adParam);
        final boolean isPopBanner;
        if (width > 0 && height > 0) {
            isPopBanner = true;
            mXOffset = xoffset;
            mYOffset = yoffset;
            mWidth = width;
            mHeight = height;
        } else {
            isPopBanner = false;
        }
        // If another channel showed the last banner, its view is found from that channel's own
        // stored position and ad param for the same type and is hidden before this one shows.
        if (mCurrentBannerChannel != this && mCurrentBannerChannel != null) {
            ChannelStatus currentStatus = mCurrentBannerChannel.GetStatus(pushType);
            String currentAdId = mCurrentBannerChannel.getAdParam(currentStatus.mPosition, pushType);
            View bannerView = BannerManager.getBannerView(currentAdId, isPopBanner);
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
            }
            mCurrentBannerChannel = null;
        }
        // Calls the subclass hook, which is empty in this class, before the view is positioned.
        ShowBanner(Pos, isPopBanner);
        if (!isPopBanner) {
            // Needs BannerManager to already hold a view for adParam whose layout params are
            // RelativeLayout.LayoutParams; otherwise the cast or dereference throws.
            final View view = BannerManager.getBannerView(adParam, isPopBanner);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // The params are reused from the last show, so the other edge's rule is dropped first.
            layoutParams.removeRule(bottom ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(bottom ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
            // Margins are set only when both offsets are non-negative. For example, xoffset 20 and
            // yoffset 40 give a left margin of 20 and a bottom margin of 40; an offset of -1 keeps
            // the previous margins.
            if (xoffset >= 0 && yoffset >= 0) {
                layoutParams.setMargins(xoffset, 0, 0, yoffset);
            }
            view.setLayoutParams(layoutParams);
            view.forceLayout();
        }
        BannerManager.ResumeBanner(isPopBanner);
        // Recorded after showing, so the next ShowBanner from another channel hides this channel's
        // banner.
        mCurrentBannerChannel = this;
        // A ready banner is reported as completed right away, which sends ADCallBack.onCompletion
        // and the log value "1".
        if (IsReady(Pos, pushType)) {
            OnAdCompletion(pushType, adParam);
        }
    }

    /**
     * Subclass hook that attaches or loads the banner view; the base version does nothing.
     */
    protected void ShowBanner(int Pos, boolean popBanner) {

    }

    public abstract boolean CanPlay(int Pos, PushType type);

    /**
     * Never returns null: a missing entry is created in NOCALL with position -1 and stored, so
     * later calls share the same object.
     */
    public ChannelStatus GetStatus(PushType type) {
        if (mStatusMap.containsKey(type)) {
            return mStatusMap.get(type);
        } else {
            ChannelStatus status = new ChannelStatus();
            mStatusMap.put(type, status);
            return status;
        }
    }

    public abstract boolean HasAdType(PushType type);

    public abstract void ReloadAd(PushType type, String adParams);

    /**
     * Records the position for later AD callbacks and shows a debug toast; the base version does
     * not display an ad.
     */
    public void ShowAd(int Pos) {
        ChannelStatus channelStatus = GetStatus(PushType.AD);
        channelStatus.mPosition = Pos;
        logI("Intent ShowAd at position of " + Pos);
        String adParam = getAdParam(Pos, PushType.AD);
        showToast(GetChannel().GetName() + "-插屏,位置" + Pos + " 使用广告位:" + adParam);

    }

    /**
     * Records the position for later Video callbacks, such as OnAdSkip, and shows a debug toast;
     * nothing is played here.
     */
    public void ShowVideo(int Pos) {
        ChannelStatus channelStatus = GetStatus(PushType.Video);
        channelStatus.mPosition = Pos;
        logI("Intent ShowVideo at position of " + Pos);
        String adParam = getAdParam(Pos, PushType.Video);
        showToast(GetChannel().GetName() + "-视频,位置" + Pos + " 使用广告位:" + adParam);
    }

    /**
     * A non-null listener replaces any earlier one, even during a running init. Only a NOCALL
     * status starts the work. No shown code sets a status back to NOCALL, so init runs at most
     * once per type.
     */
    public final void InitAd(OnResultListener listener) {
        ChannelStatus channelStatus = GetStatus(PushType.AD);
        if (listener != null) {
            channelStatus.mInitListener = listener;
        }
        if (channelStatus.mStatus == InitizeStatus.NOCALL) {
            // CALLING is set before DoInitAdLogic, so an outcome reported synchronously inside it
            // is still taken as the first result.
            channelStatus.mStatus = InitizeStatus.CALLING;
            logI("InitAd");
            DoInitAdLogic();
            // 发送打点 BeginInitInitAD
            AdController.getInstance().SendLog(PushType.AD, GetChannel(), 0
                    , "BeginInitInitAD");
            Message msg = new Message();
            msg.what = MSG_INTI_AD_TIME_OUT;
            msg.arg1 = PushType.AD.value;
            // The timeout is 10 seconds. arg1 carries the type value, but the handler dispatches
            // on what alone.
            GetHandler().sendMessageDelayed(msg, 10 * 1000);
        } else {
            // During CALLING the new listener just waits for OnInitStatusChange. Once init has
            // finished, it gets false at once.
            if (channelStatus.mStatus != InitizeStatus.CALLING) {
                if (listener != null) {
                    listener.OnResult(false, null);
                }
            }
        }
    }

    /**
     * Follows the same once-only NOCALL to CALLING flow as InitAd, with the Banner status and its
     * own 10-second timeout message.
     */
    public final void InitBanner(OnResultListener listener) {
        ChannelStatus channelStatus = GetStatus(PushType.Banner);
        if (listener != null) {
            channelStatus.mInitListener = listener;
        }
        if (channelStatus.mStatus == InitizeStatus.NOCALL) {
            channelStatus.mStatus = InitizeStatus.CALLING;
            logI("InitBanner");
            DoInitBannerLogic(PushType.Banner);
            // 发送打点 BeginInitInitBanner
            AdController.getInstance().SendLog(PushType.Banner, GetChannel(), 0
                    , "BeginInitInitBanner");
            Message msg = new Message();
            msg.what = MSG_INTI_BANNER_TIME_OUT;
            msg.arg1 = PushType.Banner.value;
            GetHandler().sendMessageDelayed(msg, 10 * 1000);
        } else {
            if (channelStatus.mStatus != InitizeStatus.CALLING) {
                if (listener != null) {
                    listener.OnResult(false, null);
                }
            }
        }
    }

    /**
     * Shares DoInitBannerLogic with Banner and is told apart only by the PushType argument. The
     * log text and event name match Banner, but the status and timeout message are separate.
     */
    public final void InitPopBanner(OnResultListener listener) {
        ChannelStatus channelStatus = GetStatus(PushType.PopBanner);
        if (listener != null) {
            channelStatus.mInitListener = listener;
        }
        if (channelStatus.mStatus == InitizeStatus.NOCALL) {
            channelStatus.mStatus = InitizeStatus.CALLING;
            logI("InitBanner");
            DoInitBannerLogic(PushType.PopBanner);
            // 发送打点 BeginInitInitBanner
            AdController.getInstance().SendLog(PushType.PopBanner, GetChannel(), 0
                    , "BeginInitInitBanner");
            Message msg = new Message();
            msg.what = MSG_INTI_POP_BANNER_TIME_OUT;
            msg.arg1 = PushType.PopBanner.value;
            GetHandler().sendMessageDelayed(msg, 10 * 1000);
        } else {
            if (channelStatus.mStatus != InitizeStatus.CALLING) {
                if (listener != null) {
                    listener.OnResult(false, null);
                }
            }
        }
    }

    public final void InitVideo(OnResultListener listener) {
        ChannelStatus channelStatus = GetStatus(PushType.Video);
        if (listener != null) {
            channelStatus.mInitListener = listener;
        }
        if (channelStatus.mStatus == InitizeStatus.NOCALL) {
            channelStatus.mStatus = InitizeStatus.CALLING;
            logI("InitVideo");
            DoInitVideoLogic();
            // 发送打点 BeginInitInitVideo
            AdController.getInstance().SendLog(PushType.Video, GetChannel(), 0
                    , "BeginInitInitVideo");
            Message msg = new Message();
            msg.what = MSG_INTI_VIDEO_TIME_OUT;
            msg.arg1 = PushType.Video.value;
            // Video init gets 15 seconds, compared with 10 for the other types.
            GetHandler().sendMessageDelayed(msg, 15 * 1000);
        } else {
            if (channelStatus.mStatus != InitizeStatus.CALLING) {
                if (listener != null) {
                    listener.OnResult(false, null);
                }
            }
        }
    }

    public abstract boolean IsReady(int Pos, PushType type);

    protected abstract void DoInitAdLogic();

    protected abstract void DoInitBannerLogic(PushType type);

    protected abstract void DoInitVideoLogic();

    public abstract ChannelType GetChannel();

    protected Activity getActivity() {
        return AdSDKApi.GetContext();
    }

    /**
     * 将view按比例缩放并移动到指定区域(以屏幕底部为基准)
     */
    protected void fixViewSizeAdPos(View view, int x, int y, int width, int height) {
        // A null view is ignored. Translations are relative to the view's laid-out position, and
        // scaling uses the view's pivot.
        if (view == null) {
            return;
        }
        float viewWidth = view.getWidth();
        float viewHeight = view.getHeight();
        float targetWidth = width;
        float targetHeight = height;
        // The uniform scale fits the view inside the target box. For example, a 600x100 view in a
        // 300x100 box gives min(0.5, 1.0) = 0.5.
        float scale = Math.min(targetWidth / viewWidth, targetHeight / viewHeight);
        DisplayMetrics displayMetrics = AdSDKApi.GetContext().getResources().getDisplayMetrics();
        view.setTranslationX(x);
        view.setScaleX(scale);
        float shrink = 1.0f - scale;
        // Subtracting shrink*width/2 undoes the centre-pivot offset, and the second term centres
        // the scaled width in the box. With the example, 10 - 0.5*600/2 + 0 = -140, so the visible
        // left edge lands at x = 10.
        view.setTranslationX(view.getTranslationX() - shrink * viewWidth / 2.0f);
        view.setTranslationX(view.getTranslationX() + (targetWidth - viewWidth * scale) / 2.0f);
        // The box is measured up from the screen bottom. With heightPixels 1920, height 100 and y
        // 20, the translation is 1800, and after the two corrections it is 1800 + 25 - 25 = 1800.
        // The 50-pixel scaled view then spans 1825 to 1875, centred in the box from 1800 to 1900.
        view.setTranslationY(displayMetrics.heightPixels - viewHeight);
        view.setTranslationY(view.getTranslationY() - y);
        view.setScaleY(scale);
        view.setTranslationY(view.getTranslationY() + shrink * viewHeight / 2.0f);
        view.setTranslationY(view.getTranslationY() - (targetHeight - viewHeight * scale) / 2.0f);
        view.invalidate();
    }

    protected void setAdView(String adParam, PushType type, Object view) {
        // The key has the form channel_Type_adParam__view, which is the same key getAdView(String,
        // PushType, boolean) reads.
        Redis.setKey(GetChannel().name() + "_" + type.name() + "_" + adParam + "__view", view);
    }

    protected Object getAdView(String adParam, PushType type, boolean isPopBanner) {
        return Redis.getKey(GetChannel().name() + "_" + type.name() + "_" + adParam + "__view");
    }

    protected int getReloadTimes(PushType type, String adParam) {
        // The counter is per type and ad param and defaults to 0. The failure handlers add one
        // after each ReloadAd, and a successful load resets it to 0 in OnInitStatusChange.
        return Redis.getInt(GetChannel().name() + "_" + type.name() + adParam + "__reload__", 0);
    }

    protected void setReloadTimes(PushType type, String adParam, int reloadTimes) {
        Redis.setKey(GetChannel().name() + "_" + type.name() + adParam + "__reload__", reloadTimes);
    }

    protected Object getAdView(int pos, PushType type, boolean isPopBanner) {
        // Converts the position to this channel's ad param, then reads the stored view.
        return getAdView(getAdParam(pos, type), type, isPopBanner);
    }

    public String getAdParam(int Pos, PushType type) {
        // The lookup key is lowercased, so the admob channel, Banner and position 3 read
        // "admob_banner_3". A missing or empty value falls back to the config table below.
        Object key = Redis.getKey((GetChannel().name() + "_" + type.name() + "_" + Pos).toLowerCase());
        String adParam = key == null ? "" : key.toString();
        String adId = "";
        boolean returnDefault = false;
        if (TextUtils.isEmpty(adParam)) {
            returnDefault = true;
            // Fallback ids come from DataCenter config by channel and type. Any pair not listed,
            // such as unity Banner or ironsource Video, yields an empty string.
            switch (GetChannel()) {
                case unity:
                    switch (type) {
                        case AD:
                            break;
                        case Video:
                            adId = DataCenter.GetStringFromConfig("unityPlacementId", "");
                            break;
                        case Banner:
                        case PopBanner:
                            break;
                        // Other stands for the app-level id; for unity, unityIdG is tried when
                        // unityId is empty.
                        case Other:
                            if ("".equals(adId)) {
                                adId = DataCenter.GetStringFromConfig("unityId", "");
                                if ("".equals(adId)) {
                                    // 如果没有则取unityIdG
                                    adId = DataCenter.GetStringFromConfig("unityIdG", "");
                                }
                            }
                            break;
                    }
                    break;
                case admob:
                    switch (type) {
                        case AD:
                            adId = DataCenter.GetStringFromConfig("admobAd", "");
                            break;
                        case Video:
                            adId = DataCenter.GetStringFromConfig("admobVideo", "");
                            break;
                        case Banner:
                            adId = DataCenter.GetStringFromConfig("admobBanner", "");
                            break;
                        case PopBanner:
                            adId = DataCenter.GetStringFromConfig("admobPopBanner", "");
                            break;
                        case Other:
                            adId = DataCenter.GetStringFromConfig("admobId", "");
                            break;
                    }
                    break;
                case adcolony:
                    switch (type) {
                        case AD:
                            adId = DataCenter.GetStringFromConfig("adcolonyInterstitialId", "");
                            break;
                        case Video:
                            adId = DataCenter.GetStringFromConfig("adcolonyVideo", "");
                            break;
                        case Banner:
                        case PopBanner:
                            break;
                        case Other:
                            adId = DataCenter.GetStringFromConfig("adcolonyAppId", "");
                            break;
                    }
                    break;
                case vungle:
                    switch (type) {
                        case AD:
                            adId = DataCenter.GetStringFromConfig("vungleAdId", "");
                            break;
                        case Video:
                            adId = DataCenter.GetStringFromConfig("vungleVideoId", "");
                            break;
                        case Banner:
                        case PopBanner:
                            break;
                        case Other:
                            adId = DataCenter.GetStringFromConfig("vungleId", "");
                            break;
                    }
                    break;
                case ironsource:
                    switch (type) {
                        case AD:
                        case Video:
                        case Banner:
                        case PopBanner:
                            break;
                        case Other:
                            adId = DataCenter.GetStringFromConfig("ironsourceKey", "");
                            break;
                    }
                    break;
                case applovin:
                    switch (type) {
                        case AD:
                            adId = DataCenter.GetStringFromConfig("applovinAdId", "");
                            break;
                        case Video:
                            adId = DataCenter.GetStringFromConfig("applovinVideoId", "");
                            break;
                        case Banner:
                        case PopBanner:
                        case Other:
                            break;
                    }
                    break;
                case facebook:
                    switch (type) {
                        case AD:
                            adId = DataCenter.GetStringFromConfig("fbPlacementId", "");
                            break;
                        case Video:
                            adId = DataCenter.GetStringFromConfig("fbVideoId", "");
                            break;
                        case Banner:
                            adId = DataCenter.GetStringFromConfig("facebookBanner", "");
                            break;
                        case PopBanner:
                            adId = DataCenter.GetStringFromConfig("facebookPopBanner", "");
                            break;
                    }
                    break;
                case mobvista:
                    switch (type) {
                        case AD:
                            adId = DataCenter.GetStringFromConfig("mobvistaInterstitialId", "");
                            break;
                        case Video:
                            adId = DataCenter.GetStringFromConfig("mobvistaVideoId", "");
                            break;
                        case Banner:
                        case PopBanner:
                            break;
                        case Other:
                            adId = DataCenter.GetStringFromConfig("mobvistaAppId", "");
                            break;
                    }
                    break;
                case gmg:
                    // The gmg channel returns the literal "gmg" for every type.
                    adId = "gmg";
                    break;
            }

        }
        // The log shows the value actually returned and whether it came from the config fallback.
        Logger.e(GetChannel().GetName() + "__" + type + "__pos:" + Pos + " Ad Param : = " + (returnDefault ? adId : adParam) + "(" + returnDefault + ")");
        if (returnDefault) {
            return adId;
        } else {
            return adParam;
        }
    }

    /**
     * 设置IndexOrRate 渠道优先级或加权
     */
    public void setIndexOrRate(PushType type, int indexOrRate) {
        // The key uses GetName() and the type's name field, not the enum name() strings used by
        // getAdParam's keys.
        String key = GetChannel().GetName() + "_" + type.name + "_IndexOrRate";
        Logger.e(GetChannel().GetName() + "__" + type + " Ad Param : IndexOrRate = " + indexOrRate);
        Redis.setKey(key, indexOrRate);
    }

    /**
     * 获取IndexOrRate 渠道优先级或加权
     */
    public int getIndexOrRate(PushType type) {
        return Redis.getInt(GetChannel().GetName() + "_" + type.name + "_IndexOrRate", 0);
    }


    public void addPlayTimes(PushType type) {
        // A read-then-write increment that starts from 0 when no count is stored.
        int playTimes = getPlayTimes(type);
        Redis.setKey(GetChannel().GetName() + "_" + type.name + "_PlayTimes", playTimes + 1);
    }

    /**
     * 获取播放次数
     */
    public int getPlayTimes(PushType type) {
        return Redis.getInt(GetChannel().GetName() + "_" + type.name + "_PlayTimes", 0);
    }

    /**
     * 获取AppId
     */
    public String getAppId() {
        // A value stored by setAppId wins. Otherwise the id comes from getAdParam(0, Other), which
        // checks the "<channel>_other_0" entry and then the config fallback.
        String key = GetChannel().GetName() + "_appId";

        String appId = Redis.getString(key, "");

        if (TextUtils.isEmpty(appId)) {
            appId = getAdParam(0, PushType.Other);
        }
        Logger.e(GetChannel().GetName() + " Ad Param : AppId = " + appId);
        return appId;
    }

    /**
     * 设置AppId
     */
    public void setAppId(String appId) {
        String key = GetChannel().GetName() + "_appId";
        Redis.setKey(key, appId);
    }

    /**
     * 设置AppKey
     */
    public void setAppKey(String appKey) {
        // The app key is stored under the channel's GetName() followed by "_appKey"; getAppKey
        // reads it back with no fallback.
        String key = GetChannel().GetName() + "_appKey";
        Redis.setKey(key, appKey);
    }

    /**
     * 获取AppKey
     */
    public String getAppKey() {
        String key = GetChannel().GetName() + "_appKey";
        // Returns an empty string when nothing was stored.
        String appKey = Redis.getString(key, "");
        Logger.e(GetChannel().GetName() + " Ad Param : AppKey = " + appKey);
        return appKey;
    }


    public List<String> getAdParams(PushType type) {
        List<String> paramList = new ArrayList<>();
        // Reads the list stored under the lowercased channel_type key, for example "admob_video",
        // and drops null or empty entries.
        List<String> adParams = (List<String>) Redis.getKey((GetChannel().name() + "_" + type.name()).toLowerCase());
        if (adParams != null) {
            for (int i = 0; i < adParams.size(); i++) {
                String adParam = adParams.get(i);
                if (!TextUtils.isEmpty(adParam)) {
                    paramList.add(adParam);
                }
            }
        }
        // Appends the param that getAdParam resolves for position -10000, which is its stored
        // entry or the config fallback, unless it is empty or already listed.
        String adParam = getAdParam(-10000, type);
        if (!TextUtils.isEmpty(adParam)) {
            if (!paramList.contains(adParam))
                paramList.add(adParam);
        }
        return paramList;
    }


    /**
     * Order matters: FAIL ends a pending init before the "<name>_<Type>_nofill" event is sent, and
     * only then may a reload start.
     */
    protected void OnAdNoFill(PushType type, String adParam) {
        logI(type + " 无填充");
        ChannelStatus pushStatus = GetStatus(type);
        OnInitStatusChange(type, adParam, InitizeStatus.FAIL);
        // 发送打点 xxx_nofill
        AdController.getInstance().SendLog(type, GetChannel(), pushStatus.mPosition, GetChannel().GetName() + "_" + type.name()
                + "_nofill");
        checkCallback("OnAdNoFill", type, adParam);
        // An empty ad param never reloads. The counter is raised after ReloadAd, so if ReloadAd
        // reports a result synchronously, that result still sees the old count.
        if (!TextUtils.isEmpty(adParam) && canReload(type, adParam)) {
            Logger.d((GetChannel() + " " + type + " " + adParam) + " Reload");
            ReloadAd(type, adParam);
            setReloadTimes(type, adParam, getReloadTimes(type, adParam) + 1);
        }
    }

    /**
     * ADCallBack.onError receives the network's code before the status becomes FAIL, and the log
     * event name ends with that code.
     */
    protected void OnAdPlayError(PushType type, String adParam, String code) {
        logI(type + " 播放错误 , " + code);
        ChannelStatus pushStatus = GetStatus(type);
        ADCallBack.getInstance().onError(GetChannel(), type, code, pushStatus.mPosition);
        // 发送打点 xxx_错误码
        AdController.getInstance().SendLog(type, GetChannel(), pushStatus.mPosition, GetChannel().GetName() + "_" + type.name() + "_" + code);
        // Same FAIL path as a no-fill, so a play error during init also ends a pending Init call.
        OnInitStatusChange(type, adParam, InitizeStatus.FAIL);
        checkCallback("OnAdPlayError", type, adParam);
        if (!TextUtils.isEmpty(adParam) && canReload(type, adParam)) {
            Logger.d((GetChannel() + " " + type + " " + adParam) + " Reload");
            ReloadAd(type, adParam);
            // Same reload rule as OnAdNoFill: one Video retry per successful-load cycle, under
            // canReload.
            setReloadTimes(type, adParam, getReloadTimes(type, adParam) + 1);
        }
    }

    /**
     * Uses an empty ad param, so no reload counter changes; if init is still CALLING, it ends as
     * FAIL and the listener is called.
     */
    protected void OnParamError(PushType type) {
        logE("缺失参数");
        OnInitStatusChange(type, "", InitizeStatus.FAIL);
    }

    /**
     * A successful load is passed as SUCCESS, which also resets this ad param's reload counter.
     */
    protected void OnAdLoaded(PushType type, String adParam) {
        logI(type + " 加载成功");
        OnInitStatusChange(type, adParam, InitizeStatus.SUCCESS);
        checkCallback("OnAdLoaded", type, adParam);
    }

    protected void OnAdDisplay(PushType type, String adParam) {
        logI(type + " 展示成功");
        // Only full-screen types set the shared flag, so banners do not affect it.
        if (type == PushType.AD || type == PushType.Video) {
            hasVideoOrAdViewShowing = true;
        }
        // Reports the position stored by the last ShowAd, ShowVideo or banner show; it is -1 if
        // none has run.
        ADCallBack.getInstance().onStart(GetChannel(), type, GetStatus(type).mPosition);
        checkCallback("OnAdDisplay", type, adParam);
    }

    protected void OnAdClose(PushType type, String adParam) {
        logI(type + " 关闭");
        if (type == PushType.AD || type == PushType.Video) {
            // Clears the flag set by OnAdDisplay; any channel's close clears it.
            hasVideoOrAdViewShowing = false;
        }
        ADCallBack.getInstance().onClose(GetChannel(), type, GetStatus(type).mPosition);
        checkCallback("OnAdClose", type, adParam);
    }


    /**
     * A skip is reported to ADCallBack as a Video error with the code "skip" and does not change
     * the init status.
     */
    protected void OnAdSkip(String adParam) {
        logI("跳过视频播放");
        int Pos = GetStatus(PushType.Video).mPosition;
        ADCallBack.getInstance().onError(GetChannel(), PushType.Video
                , "skip", Pos);
        // 发送打点 xxx_skip
        AdController.getInstance().SendLog(PushType.Video, GetChannel(), Pos, GetChannel().GetName() + "_Video_skip");
        checkCallback("OnAdSkip", PushType.Video, adParam);
    }

    /**
     * Completion is logged with the value "1" at the position stored for this type.
     */
    protected void OnAdCompletion(PushType type, String adParam) {
        logI(type + " 播放成功");
        int Pos = GetStatus(type).mPosition;
        ADCallBack.getInstance().onCompletion(GetChannel(), type, Pos);
        AdController.getInstance().SendLog(type, GetChannel(), Pos, "1");
        checkCallback("OnAdCompletion", type, adParam);
    }


    /**
     * True only when a view exists for this position's ad param and is attached to a parent.
     */
    public boolean isBannerAlreadyAdd(int Pos, boolean popBanner) {
        String adParam = getAdParam(Pos, popBanner ? PushType.PopBanner : PushType.Banner);
        View bannerView = BannerManager.getBannerView(adParam, popBanner);
        if (bannerView == null) {
            return false;
        } else {
            return bannerView.getParent() != null;
        }
    }

    /**
     * Allows a reload for Video while its counter is below 1, so one retry follows each reset. AD
     * needs a stored count below zero. Every other type returns false.
     */
    protected boolean canReload(PushType type, String adParam) {
        int reloadTimes = getReloadTimes(type, adParam);
        boolean canReload = false;
        switch (type) {
            case AD:
                if (reloadTimes < 0) {
                    canReload = true;
                }
                break;
            case Video:
                if (reloadTimes < 1) {
                    canReload = true;
                }
                break;
        }
        return canReload;
    }

    /**
     * Only the first outcome while CALLING cancels the pending timeout and notifies the listener.
     * A later change, or one arriving before Init was called, just overwrites mStatus; a late
     * TIMEOUT (left pending when the outcome came before it was posted) changes nothing. The
     * listener gets true for SUCCESS, FAIL and TIMEOUT alike, so true means the attempt ended and
     * the outcome must be read from mStatus.
     */
    private void OnInitStatusChange(PushType type, String adParam, InitizeStatus status) {
        // The reset applies on any SUCCESS with a non-empty ad param, even when the status is no
        // longer CALLING.
        if (status == InitizeStatus.SUCCESS && !TextUtils.isEmpty(adParam)) {
            setReloadTimes(type, adParam, 0);
        }
        ChannelStatus channelStatus = GetStatus(type);
        logE("OnInitStatusChange:" + type + " 状态变化 " + channelStatus.mStatus + " >>> " + status);
        if (channelStatus.mStatus == InitizeStatus.CALLING) {
            channelStatus.mStatus = status;
            logI(type + " 的初始化结果为:" + status);
            switch (type) {
                case AD:
                    GetHandler().removeMessages(MSG_INTI_AD_TIME_OUT);
                    break;
                case Banner:
                    GetHandler().removeMessages(MSG_INTI_BANNER_TIME_OUT);
                    break;
                case PopBanner:
                    GetHandler().removeMessages(MSG_INTI_POP_BANNER_TIME_OUT);
                    break;
                case Video:
                    GetHandler().removeMessages(MSG_INTI_VIDEO_TIME_OUT);
                    break;
            }
            if (channelStatus.mInitListener != null) {
                channelStatus.mInitListener.OnResult(true, null);
            }
        } else if (status != InitizeStatus.TIMEOUT) {
            channelStatus.mStatus = status;
        }
    }

    protected void printInitMsg(PushType type, String msg) {
        // Uses the type's name field in the log, not its enum name.
        logI(">>>ZR<<< " + "初始化" + type.name + " ==> " + msg);
    }

    protected void printADInitMsg(String msg) {
        printInitMsg(PushType.AD, msg);
    }

    protected void printVideoInitMsg(String msg) {
        printInitMsg(PushType.Video, msg);
    }

    /**
     * logE writes at error level and logI at debug level, each prefixed with the channel.
     */
    protected void logE(String msg) {
        Logger.e(GetChannel() + " =>>> " + msg);
    }

    protected void logI(String msg) {
        Logger.d(GetChannel() + " =>>> " + msg);
    }

    protected void showToast(String toast) {
        // Does nothing unless AdController allows toasts. Otherwise it posts the text so the Toast
        // is created on the main thread.
        if (!AdController.checkCanToast()) {
            return;
        }
        Message msg = new Message();
        msg.what = MSG_SHOW_TOAST;
        msg.obj = toast;
        GetHandler().sendMessage(msg);
    }

    private void checkCallback(String callbackType, PushType type, String adParam) {
        // Only logs the callback name, position and ad param; no listener is called here.
        int pos = GetStatus(type).mPosition;
        logE(">>>ZR<<< " + callbackType + "  " + type.name() + " 位置(" + pos + ")的广告ID是=> " + adParam);
    }

    /**
     * Init* moves NOCALL to CALLING. The first outcome moves CALLING to SUCCESS, FAIL or TIMEOUT.
     * After that, only non-timeout outcomes overwrite the value.
     */
    public enum InitizeStatus {
        NOCALL,
        CALLING,
        SUCCESS,
        FAIL,
        TIMEOUT
    }

    public class ChannelStatus {
        /**
         * An inner, non-static class, so each instance belongs to the BaseChannel that created it.
         */
        public InitizeStatus mStatus = InitizeStatus.NOCALL;
        /**
         * Stays -1 until ShowAd, ShowVideo or ShowBannerLogic stores a position.
         */
        public int mPosition = -1;
        /**
         * Set by Init* when a listener is given and called with true when a CALLING status
         * settles.
         */
        public OnResultListener mInitListener;
        public int initCount = 0;
        public int initedCount = 0;
    }
}
