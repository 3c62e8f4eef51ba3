/*
 * Static entry point that the Unity game calls to run ads and in-house game promotion; results go
 * back to Unity by UnitySendMessage through callbacks built in CreateNewAdResultCallback. initAd
 * must run first: it stores the activity and posts run_Init to a main-looper Handler, which queues
 * the shell-show log check and the data load. Show picks interstitial or video from the server
 * item for the position, then applies VIP state, play limits, cooldown, a per-mille rate and a
 * forced channel before handing a PushAdConfig to AdController through the handler. Promotion
 * lists, install listeners, the reward tip template and the flags are static state shared by every
 * caller.
 */
package com.games.gp.sdks.ad;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup.LayoutParams;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.mobigame.GameShowData;
import com.games.gp.sdks.ad.channel.mobigame.MobiGame;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.models.ReverseItem;
import com.games.gp.sdks.ad.net.ADNet;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.analysis.Analystics;
import com.games.gp.sdks.exit.ExitMoreDialog;
import com.games.gp.sdks.share.OnResultListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

public class AdSDKApi {

	/**
	 * Message codes handled in GetHandler: this one starts LoadData, the next one starts
	 * SendShellClickLogDelay.
	 */
	private static final int MSG_LOAD_DATAS = 6;
	private static final int MSG_SEND_CLICK_LOG_DELAY = 4;

	// 是否使用自装进AppWall
	public final static boolean useAppWall = false;
	public static final int reloadTimeAdAfterFail = 0;
	public static final int reloadTimeVideoAfterFiil = 1;

	public static boolean isSendLog = true;
	/**
	 * Set only by the first initAd call and preferred over every other context in GetContext.
	 */
	private static Activity mContext;

	public static boolean isDebugMode = false;

	/**
	 * Empty means not fetched yet, so getUid asks GPSDK again on each call until it gets a
	 * non-empty value.
	 */
	private static String uid = "";

	/**
	 * Posted by initAd. If AdController already reports data it does nothing; otherwise the
	 * click-log message is queued before the load message, so the shell-show check runs first on
	 * the main looper.
	 */
	private static Runnable run_Init = new Runnable() {
		@Override
		public void run() {
			if (AdController.getInstance().HasData(PushType.Null)) {  
				return;
			}

			GetHandler().sendEmptyMessage(
					MSG_SEND_CLICK_LOG_DELAY);

			GetHandler().sendEmptyMessage(MSG_LOAD_DATAS);
		}

	};

	// 获取Handler,线程类
	private static Handler mHander = null;
	// 是否初始化
	private static boolean isInitialized = false;

	// game推广集合
	private static List<GameShowData> innerPushDatas = new ArrayList<GameShowData>();
	/**
	 * Filled by addPushData and read by getAllPushDatas and canAppWallShow; separate from
	 * innerPushDatas, which SetInnerPushDatas replaces.
	 */
	public static List<GameShowData> allPushDatas = new ArrayList<GameShowData>();
	// pkgName监听应用安装
	private static List<OnResultListener> mStaInstallPkgListeners = new ArrayList<OnResultListener>();

	/**
	 * Set together with the basic reward count by setRewardTipTemplate.
	 */
	public static String mGMGWallRewardTipFormat = "";
	// 基础奖励数目
	public static int mGMGWallRwardBasicNum = 0;
	
	
	/**
	 * Id of the item last returned by a rotating GetPushData call. While no ready item has this
	 * id, rotation falls back to the first ready item.
	 */
	private static int curPushDataId = 0;
	/**
	 * While false, SendShellClickLogDelay returns at once; that method clears it after sending the
	 * log.
	 */
	public static boolean needSendShellShowLog = false;

	/**
	 * Acts on the first innerPushDatas entry with the given id and does nothing if none matches. A
	 * downloadUrl not starting with "http" is used as a package id in a market details URI aimed
	 * at the Play Store app and logged as "gp"; any other URL opens in the browser and is logged
	 * as "web".
	 */
	public static void CallPushEvent(int pushDataId,int positionId) {
		for (int i = 0; i < innerPushDatas.size(); i++) {
			GameShowData gameShowData = innerPushDatas.get(i);
			if (gameShowData.id == pushDataId) {
				if (!gameShowData.downloadUrl.startsWith("http")) {
					Uri uri = Uri.parse("market://details?id="
							+ gameShowData.downloadUrl);
					Tools.startIntent(Global.gameContext, uri,
							"com.android.vending");
					
					AdController.getInstance().SendNotAdLog(
							"gp_promote_click", positionId, "gp");
				} else {
					Tools.callWebBrowser(Global.gameContext,
							gameShowData.downloadUrl);
					
					AdController.getInstance().SendNotAdLog(
							"gp_promote_click", positionId, "web");
				}
			
				break;
			}
		}
	}

	/**
	 * Result only goes to the log and, for testers, to the Unity test UI; nothing is returned to
	 * the caller. The check runs on the UI thread.
	 */
	public static void CheckReadyWithChannel(final String channelName,
			int pushType, final int positionId) {
		final int adType = pushType;
		GetContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An unknown name parses to ChannelType.Null, whose channel is never ready.
				BaseChannel baseChannel = ChannelManager
						.GetChannel(ChannelType.ParesType(channelName));
				if (baseChannel == null) {
					Logger.e(channelName + " 的渠道不存在");
				} else {
					boolean isAdReady = baseChannel.IsReady(positionId,
							PushType.Parse(adType));
					 Logger.e(channelName + " " + PushType.Parse(adType).name + " at "+positionId+" isReady ? " +
								isAdReady);
					 sendMsgToTestUser(
								channelName + " " + PushType.Parse(adType).name + " at "+positionId+" isReady ? " +
								isAdReady, false);
				}
			}
		});
	}

	/**
	 * Each event except OnPlaying clears the playing flag that matches the event's own type, then
	 * calls the Unity method of the same name on callbackName. The payload is the adType captured
	 * here, not the event's type. OnCD appends the seconds, so a captured value V with 2.5 s sends
	 * "V_2.5". OnGMGWallReward always clears the video flag and sends "3_" plus the reward.
	 */
	private static AdResultCallback CreateNewAdResultCallback(
			final PushType adType, final String callbackName) {
		return new AdResultCallback() {
			@Override
			public void OnSuccess(int type) {
				if (type == PushType.AD.value) {
					DataCenter.isAdPlaying = false;
				} else if (type == PushType.Video.value) {
					DataCenter.isVideoPlaying = false;
				}
				UnityPlayer.UnitySendMessage(callbackName, "OnSuccess", ""
						+ adType.value);
			}

			@Override
			public void OnPlaying(int type) {

			}

			@Override
			public void OnFail(int type) {
				if (type == PushType.AD.value) {
					DataCenter.isAdPlaying = false;
				} else if (type == PushType.Video.value) {
					DataCenter.isVideoPlaying = false;
				}
				UnityPlayer.UnitySendMessage(callbackName, "OnFail", ""
						+ adType.value);
			}

			@Override
			public void OnVIPSkip(int type) {
				if (type == PushType.AD.value) {
					DataCenter.isAdPlaying = false;
				} else if (type == PushType.Video.value) {
					DataCenter.isVideoPlaying = false;
				}
				UnityPlayer.UnitySendMessage(callbackName, "OnVIPSkip", ""
						+ adType.value);
			}

			@Override
			public void OnLimit(int type) {
				if (type == PushType.AD.value) {
					DataCenter.isAdPlaying = false;
				} else if (type == PushType.Video.value) {
					DataCenter.isVideoPlaying = false;
				}
				UnityPlayer.UnitySendMessage(callbackName, "OnLimit", ""
						+ adType.value);
			}

			@Override
			public void OnCD(float time, int type) {
				if (type == PushType.AD.value) {
					DataCenter.isAdPlaying = false;
				} else if (type == PushType.Video.value) {
					DataCenter.isVideoPlaying = false;
				}
				UnityPlayer.UnitySendMessage(callbackName, "OnCD", ""
						+ adType.value + "_" + time);
			}

			@Override
			public void OnNoData(int type) {
				if (type == PushType.AD.value) {
					DataCenter.isAdPlaying = false;
				} else if (type == PushType.Video.value) {
					DataCenter.isVideoPlaying = false;
				}
				UnityPlayer.UnitySendMessage(callbackName, "OnNoData", ""
						+ adType.value);
			}

			@Override
			public void OnGMGWallReward(float Reward) {
				DataCenter.isVideoPlaying = false;
				UnityPlayer.UnitySendMessage(callbackName, "OnGMGWallReward",
						"3_" + Reward);
			}

		};
	}

	/**
	 * Falls back to SDKMainActivity.mainAct, then casts Global.gameContext, so that context must
	 * be an Activity when neither of the others is set.
	 */
	public static Activity GetContext() {
		if (mContext != null) {
			return mContext;
		}
		if (SDKMainActivity.mainAct != null) {
			return SDKMainActivity.mainAct;
		}

		return (Activity) Global.gameContext;
	}

	/**
	 * Created on first use and bound to the main looper, so its messages and posted runnables run
	 * on the main thread whichever thread posts them.
	 */
	private static Handler GetHandler() {
		if (mHander == null) {
			mHander = new Handler(Looper.getMainLooper()) {
				
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_LOAD_DATAS:
						LoadData();
						break;
						
					case MSG_SEND_CLICK_LOG_DELAY:
						SendShellClickLogDelay();
						break;

					default:
						break;
					}
					super.handleMessage(msg);
				}
			};
		}

		return mHander;
	}

	/**
	 * 获取推送数据, 当前没有优先级逻辑
	 * 
	 * @param hasRotate
	 *            是否轮换，只返回下一条
	 * @param positionId
	 *            广告位ID
	 * @return 内部推送数据， 有多个
	 */
	public static List<GameShowData> GetPushData(boolean hasRotate,
			int positionId) {
		// The request log below is only sent when there is inner push data at all.
		if (innerPushDatas == null || innerPushDatas.size() == 0) {
			Logger.i("没有内推数据");
			return null;
		}

		AdController.getInstance().SendNotAdLog("gp_promote_request",
				positionId, "");

		// Keeps entries whose logo is ready and whose package is not installed on this device.
		List<GameShowData> logoReadyList = new ArrayList<GameShowData>();
		for (int i = 0; i < innerPushDatas.size(); i++) {
			GameShowData gameShowData = innerPushDatas.get(i);
			if (gameShowData.IsLogoReady) {
				if (Tools.isInstall(GetContext(), gameShowData.packageName)) {
					Logger.i(Tools.getRealPackageName(gameShowData.packageName)
							+ " 本机已经安装，不需要推送");
				} else {
					logoReadyList.add(gameShowData);
				}
			}
		}

		if (logoReadyList.size() == 0) {
			Logger.i("没有可推广的内推数据");
			return null;
		}
		// Returns the ready item after the one with curPushDataId, wrapping to the first. With
		// ready ids [3, 7, 9]: current 7 gives 9; current 9 ends the loop without a next item, so
		// 3 is returned.
		if (hasRotate) {
			List<GameShowData> target = new ArrayList<GameShowData>();

			boolean nextOne = false;
			GameShowData nextData = null;
			for (int i = 0; i < logoReadyList.size(); i++) {
				GameShowData data = logoReadyList.get(i);
				if (nextOne) {
					nextData = data;
					break;
				}

				if (data.id == curPushDataId) {
					nextOne = true;
				}
			}

			if (nextData == null && logoReadyList.size() > 0) {
				nextData = logoReadyList.get(0);
			}

			if (nextData != null) {
				curPushDataId = nextData.id;
			}

			target.add(nextData);
			return target;
		} else {
			// Without rotation the whole filtered list is returned and curPushDataId is left
			// unchanged.
			return logoReadyList;
		}
	}

	/**
	 * 获取内推Json数据
	 */
	public static String GetPushDataJson(boolean hasRotate, int positionId) {
		// A null result becomes "[]"; the request log and rotation state still change as in
		// GetPushData.
		List<GameShowData> gameShowDatas = AdSDKApi.GetPushData(hasRotate,
				positionId);
		JSONArray jaGameShowDatas = new JSONArray();
		if (gameShowDatas != null) {
			for (int i = 0; i < gameShowDatas.size(); i++) {
				jaGameShowDatas.put(gameShowDatas.get(i).toJson());
			}
		}
		return jaGameShowDatas.toString();
	}

	/**
	 * 判断banner是否显示
	 */
	public static boolean HasBannerShow(boolean isPop) {
		return BannerManager.isBannerShown(isPop);
	}

	/**
	 * 隐藏banner
	 * 
	 * @param isPop
	 *            隐藏主动弹的Banner
	 */
	public static void HideBanner(boolean isPop) {
		BannerManager.HideBanner(isPop);
	}

	/**
	 * 是否是VIP
	 */
	public static boolean IsVip() {
		// Stored as 1 or 0 under "is_ad_vip"; a missing value reads as 0, so not VIP.
		return DataCenter.GetIntFromSp("is_ad_vip", 0) == 1;
	}

	public static void LoadData() {
		Logger.d("===>LoadData<===");
		// Drops a queued load message so run_Init and a direct call do not load twice.
		GetHandler().removeMessages(MSG_LOAD_DATAS);
 
		// The network load runs on its own thread, while MobiGame.LoadGameInfo runs on the calling
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AdController.getInstance().loadNetData();
			}
		}).start();
		MobiGame.LoadGameInfo();
	}

	public static void ResumeBanner(boolean isPop) {
		BannerManager.ResumeBanner(isPop);
	}

	public static void SendGamePromotionLog(final int positionId,String channelName) {
		AdController.getInstance().SendNotAdLog("gp_promote_show",
				positionId, channelName);
	}


	/**
	 * 发送点击回调日志
	 */
	private static void SendShellClickLogDelay() {
		if (!needSendShellShowLog) {
			return;
		}

		// Polls every 5000 ms until a uid is available, because the log is sent only after that.
		if (TextUtils.isEmpty(getUid())) {
			GetHandler()
					.sendEmptyMessageDelayed(MSG_SEND_CLICK_LOG_DELAY, 5000);
		} else {
			GetHandler().removeMessages(MSG_SEND_CLICK_LOG_DELAY);
			if (needSendShellShowLog) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						ADNet adnet = new ADNet(GetContext());
						Logger.i("send log result : "
								+ adnet.SendAdResult("shell_show",
										PushType.Other, 0, ""));
					}
				}).start();
			}
			 
			// Cleared after the thread starts, so later click-log messages return at the first
			// check and the log goes out at most once each time the flag is set.
			needSendShellShowLog = false;
		}
	}

	/**
	 * 设置内推数据
	 * 
	 * @param data
	 *            内推数据，为空时不替换
	 */
	public static void SetInnerPushDatas(List<GameShowData> data) {
		// Null or empty input keeps the current list; otherwise the same list object has its
		// contents replaced.
		if (data == null || data.size() == 0) {
			return;
		}
		innerPushDatas.clear();
		innerPushDatas.addAll(data);
	}

	/**
	 * 是否是VIP设置
	 */
	public static void SetIsVip(boolean isVip) {
		DataCenter.SetIntToSp("is_ad_vip", isVip ? 1 : 0);
	}

	/**
	 * 播放广告Ad或者视频Video
	 * 
	 * @param positionId
	 *            广告位ID，或者视频..	如果是视频(Video)，传一个负数即可
	 * @param callback
	 *            回调接口
	 */
	public static void Show(final int positionId, final AdResultCallback callback) {
		// VIP skips only ad positions (0 and up); video positions are negative and still play for
		// VIPs.
		if (IsVip() && positionId >= 0) {
			if (callback != null) {
				callback.OnVIPSkip(PushType.AD.value);
			}
			return;
		}

		final ReverseItem adItem = AdController.getInstance()
				.CheckTypeOfPosition(positionId);

		PushAdConfig pushAdConfig = new PushAdConfig();
		pushAdConfig.callback = callback;
		pushAdConfig.position = positionId;
		pushAdConfig.isConvert = false;
		pushAdConfig.signChannel = ChannelType.Null;

		// With no server item, a negative position still plays a video and any other position
		// fails.
		if (adItem == null) {
			if (positionId < 0) {
				ShowVideo(pushAdConfig);
				return;
			}

			Logger.e(String.format("位置%d的广告不能显示(服务器控制)", positionId));
			if (callback != null) {
				callback.OnFail(PushType.AD.value);
			}
			return;
		}

		// A maxPlayTime of 0 or less means no limit. With maxPlayTime 3 and 3 plays already at
		// this position, OnLimit is reported.
		if (adItem.maxPlayTime > 0
				&& AdController.getInstance().getPositionTimes(positionId) >= adItem.maxPlayTime) {
			if (callback != null) {
				callback.OnLimit(adItem.mPushType.value);
			}
			return;
		}

		// isConvert marks an item whose type differs from the position's sign: an AD item at a
		// negative position, or a Video item at a position above 0 (position 0 is not converted).
		if (adItem.mPushType == PushType.AD) {
			if (adItem.position < 0) {
				pushAdConfig.isConvert = true;
			}

			float nextAdTime = AdController.getInstance()
					.getNextRevert2AdTimeRemain();
			// The remaining cooldown is in milliseconds and is reported in seconds, e.g. 4500
			// becomes 4.5.
			if (adItem.useCd && nextAdTime > 0) {
				if (callback != null) {
					callback.OnCD(nextAdTime / 1000f, adItem.mPushType.value);
				}
				return;
			}
		} else if (adItem.mPushType == PushType.Video) {
			if (adItem.position > 0) {
				pushAdConfig.isConvert = true;
			}
		}

		// mPushRate is per mille: nextInt(1000) gives 0 to 999 and the ad shows only when that is
		// below the rate, so 300 shows about 30% of the time, 0 never, 1000 or more always. Video
		// items skip this check.
		if (adItem.mPushType == PushType.AD
				&& (new Random().nextInt(1000) >= adItem.mPushRate)) {
			// 概率控制不显示
			if (callback != null) {
				Logger.d("概率控制不显示");
				callback.OnFail(adItem.mPushType.value);
			}
			return;
		}

		pushAdConfig.signChannel = adItem.signChannel;

		// A forced channel that does not carry this ad type is dropped, and the normal channel
		// choice applies.
		if (pushAdConfig.signChannel != ChannelType.Null) {
			BaseChannel channel = ChannelManager
					.GetChannel(pushAdConfig.signChannel);
			if (!channel.HasAdType(adItem.mPushType)) {
				Logger.d(pushAdConfig.signChannel + " 没有 " + adItem.mPushType
						+ " 广告");
				pushAdConfig.signChannel = ChannelType.Null;
			}
		}

		PushType showType = adItem.mPushType;
		// When a forced channel at an ad position is not ready, the call falls back to a plain
		// interstitial even if the item was a video.
		if (positionId >= 0 && adItem.signChannel != ChannelType.Null) {
			if (!ChannelManager.GetChannel(pushAdConfig.signChannel).IsReady(
					positionId, adItem.mPushType)) {
				Logger.d("插屏位置("
						+ positionId
						+ ")强制要播放 "
						+ pushAdConfig.signChannel
						+ " 广告("
						+ adItem.mPushType
						+ ")，但是没有准备好，按正常插屏逻辑执行");

				pushAdConfig.signChannel = ChannelType.Null;
				pushAdConfig.isConvert = false;
				showType = PushType.AD;
			}
		}

		if (showType == PushType.AD) {
			ShowAd(pushAdConfig);
		} else {
			ShowVideo(pushAdConfig);
		}
	}

	/**
	 * The VIP check here also covers AD items at negative positions, which passed Show's check
	 * because that check only applies to positions 0 and up.
	 */
	private static void ShowAd(final PushAdConfig pushAdConfig) {
		if (IsVip()) {
			if (pushAdConfig.callback != null) {
				pushAdConfig.callback.OnVIPSkip(PushType.AD.value);
			}
			return;
		}

		pushAdConfig.realAdType = PushType.AD;

		// The 1 ms post moves the show onto the main looper after the calling code returns.
		GetHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AdController.getInstance().showAd(pushAdConfig);
			}
		}, 1);
	}

	/**
	 * Both width and height positive give a PopBanner of that size; otherwise a Banner that fills
	 * the parent width with wrapped height. x and y are stored as the banner's left-bottom corner,
	 * and a VIP skip is reported with the chosen type.
	 */
	public static void ShowBanner(final int positionId, final int width,
			final int height, final int x, final int y, final boolean isPop,
			final AdResultCallback callback) {
		final PushType adType = width > 0 && height > 0 ? PushType.PopBanner
				: PushType.Banner;
		if (IsVip()) {
			if (callback != null) {
				callback.OnVIPSkip(adType.value);
			}
			return;
		}

		final PushAdConfig pushAdConfig = new PushAdConfig();
		pushAdConfig.callback = callback;
		pushAdConfig.position = positionId;
		pushAdConfig.isConvert = false;
		pushAdConfig.signChannel = ChannelType.Null;
		pushAdConfig.realAdType = adType;
		pushAdConfig.flag = isPop;

		if (width > 0 && height > 0) {
			pushAdConfig.width = width;
			pushAdConfig.height = height;
		} else {
			pushAdConfig.width = LayoutParams.MATCH_PARENT;
			pushAdConfig.height = LayoutParams.WRAP_CONTENT;
		}
		pushAdConfig.xOfLeftBottom = x;
		pushAdConfig.yOfLeftBottom = y;

		GetHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AdController.getInstance().showBanner(pushAdConfig);
			}
		}, 1);
	}

	public static void ShowBanner(final int positionId,
			final String callbackName) {
		final AdResultCallback callback = CreateNewAdResultCallback(
				PushType.Banner, callbackName);
		// The "bannerPos" config value is parsed as an int with "0" as the default; any non-zero
		// value makes the banner a pop banner, and a non-numeric value throws
		// NumberFormatException.
		int resValue = Integer.parseInt(DataCenter.GetStringFromConfig(
				"bannerPos", "0"));
		Logger.d("bannerPos:" + resValue);
		ShowBanner(positionId, -1, -1, -1, -1, resValue != 0, callback);
	}

	public static void ShowBanner(final int positionId, boolean isPop,
			final String callbackName) {
		final AdResultCallback callback = CreateNewAdResultCallback(
				PushType.Banner, callbackName);
		ShowBanner(positionId, -1, -1, -1, -1, isPop, callback);

	}

	/**
	 * The callback reports the PopBanner type and isPop is false, whatever size is passed.
	 */
	public static void ShowBannerWithConfig(final int positionId, int width,
			int height, int x, int y, final String callbackName) {
		final AdResultCallback callback = CreateNewAdResultCallback(
				PushType.PopBanner, callbackName);
		ShowBanner(positionId, width, height, x, y, false, callback);
	}

	public static void ShowWithCallbackName(final int positionId,
			String callbackName) {
		// The type reported to Unity is fixed here: ad positions (0 and up) count as AD, video
		// positions (negative) as Video, as Show treats them.
		final PushType adType = positionId >= 0 ? PushType.AD : PushType.Video;
		Show(positionId,
				CreateNewAdResultCallback(adType, callbackName));
	}

	/**
	 * There is no VIP check here, so videos still play for VIP users.
	 */
	private static void ShowVideo(final PushAdConfig pushAdConfig) {
		pushAdConfig.realAdType = PushType.Video;
		
		GetHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AdController.getInstance().showVideo(pushAdConfig);
			}
		}, 1);
	}

	/**
	 * 在指定渠道播放指定类型的广告，渠道或类型不存在就退出
	 * 
	 * @param channelName
	 * @param adType
	 * @param positionId
	 */
	public static void ShowWithChannel(final String channelName,
			int adType, final int positionId) {
		// SDK_AD.ad,
		// SDK_AD.banner,
		// SDK_AD.InterstitialBanner,
		// SDK_AD.video,
		final int adType_ = adType;
		// Calls the channel directly, skipping AdController and the VIP, limit, cooldown and rate
		// rules of Show. PopBanner uses a fixed 800 by 800 size at 100, 200.
		GetContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BaseChannel baseChannel = ChannelManager
						.GetChannel(ChannelType.ParesType(channelName));
				if (baseChannel == null) {
					Logger.e(channelName + " 的渠道不存在");
				} else {
					PushType adType = PushType.Parse(adType_);

					if (adType == PushType.Null) {
						Logger.e(adType_ + " 的广告类型不存在");
						return;
					} else {
						if (!baseChannel.HasAdType(adType)) {
							Logger.e(adType + " 的渠道不存在视频");
							return;
						}
					}

					switch (adType) {
					case AD:
						baseChannel.ShowAd(positionId);
						break;
					case Banner:
						baseChannel.ShowBanner(positionId, -1, -1, -1, -1, true);
						break;
					case PopBanner:
						baseChannel.ShowBanner(positionId, 800, 800, 100, 200,
								true);
						break;
					case Video:
						baseChannel.ShowVideo(positionId);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * Null listeners and listeners already in the list (by equals) are ignored.
	 */
	public static void addInstallPkgListener(OnResultListener listener) {
		if (listener == null || mStaInstallPkgListeners.contains(listener)) {
			return;
		}
		mStaInstallPkgListeners.add(listener);
	}

	/**
	 * Appends without checking for duplicates, so the same data added twice appears twice.
	 */
	public static void addPushData(GameShowData gameShowData) {
		Logger.d("addPushData=>" + gameShowData.icon);
		allPushDatas.add(gameShowData);
	}

	public static boolean canAppWallShow() {
		List<GameShowData> datas = getAllPushDatas();
		return datas != null && datas.size() > 0;
	}

	/**
	 * Reads the boolean meta-data "gmg_debug" from the manifest; any exception, including one
	 * caused by an app with no meta-data bundle, leaves debug mode off.
	 */
	public static void checkIsDebugMode() {
		// 检测 字段 gmg_debug
		try {
			ApplicationInfo appInfo = GetContext().getPackageManager()
					.getApplicationInfo(GetContext().getPackageName(),
							PackageManager.GET_META_DATA);
			isDebugMode = appInfo.metaData.getBoolean("gmg_debug", false);
		} catch (Exception e) {
			isDebugMode = false;
			Logger.e(e.getMessage());
		}
		Logger.e("isDebugMode:" + isDebugMode);
	}

	/**
	 * 获取广告位ID的广告参数
	 * 
	 * @param channelName
	 * @param type
	 *            广告类型，-1返回AppId，-2返回AppKey
	 * @param positionId
	 *            广告位ID
	 */
	public static String getAdParam(String channelName, int type, int positionId) {
		// ChannelType.valueOf needs the exact enum constant name and throws
		// IllegalArgumentException otherwise, unlike ParesType used elsewhere. Types -1 and -2
		// return the app id and app key before the parsed type is used.
		BaseChannel channel = ChannelManager.GetChannel(ChannelType
				.valueOf(channelName));
		PushType dataType = PushType.Parse(type);

		if (type == -1) {
			return channel.getAppId();
		}

		if (type == -2) {
			return channel.getAppKey();
		}
		return channel.getAdParam(positionId, dataType);
	}

	public static List<GameShowData> getAllPushDatas() {
		return allPushDatas;
	}

	/**
	 * 获取GDPR状态
	 * 
	 * @return 默认true
	 */
	public static boolean getGDPRStatus() {
		// Defaults to 1, so GDPR reads as on until setGDPRStatus stores a value.
		return DataCenter.GetIntFromSp("gdpr_status___", 1) == 1;
	}

	public static boolean getIsAlreadyGDPR() {
		return DataCenter.GetIntFromSp("confirm_gdpr_status___", 0) == 1;
	}

	private static String getUid() {
		if (!"".equals(uid)) {
			return uid;
		}

		uid = GPSDK.getUid();
		Logger.e("uid = " + uid);
		return uid;
	}

	public static boolean hasAdType(int type) {
		PushType pushType = PushType.Parse(type);

		// Asks AdController whether it holds data of the parsed type.
		return AdController.getInstance().HasData(pushType);
	}

	/**
	 * 检测渠道是否包含广告位
	 */
	public static boolean hasAdType(String channelName, int adType) {
		return ChannelManager.GetChannel(ChannelType.valueOf(channelName))
				.HasAdType(PushType.Parse(adType));
	}

	/**
	 * Only the first call has an effect; activities passed in later calls are ignored. The flag is
	 * set before the init task is posted.
	 */
	public static void initAd(final Activity context) {
		if (isInitialized) {
			return;
		}

		isInitialized = true;

		Logger.i("initAd");

		mContext = context;
		GetHandler().postDelayed(run_Init, 1);
	}

	public static boolean isAdReady(int positionId, int type) {
		// Ready only when AdController finds a next channel other than ChannelType.Null for this
		// position and type.
		AdController.PushData channelReady = AdController.getInstance()
				.getNextShowChannel(positionId, PushType.Parse(type),
						ChannelType.Null, true);

		if (channelReady != null && channelReady.channel != ChannelType.Null) {
			return true;
		}
		return false;
	}

	public static boolean isAdReadyByChannel(String channelName, int adType,
			int positionId) {
		PushType pushType = PushType.Parse(adType);
		BaseChannel baseChannel = ChannelManager.GetChannel(ChannelType
				.valueOf(channelName));

		return baseChannel.IsReady(positionId, pushType);
	}

	public static void onInstanll(String targetPkgName) {
		for (int i = 0; i < mStaInstallPkgListeners.size(); i++) {
			// The size is read again on each step, so a listener removed during a callback does
			// not cause an index past the end.
			if (i >= mStaInstallPkgListeners.size()) {
				return;
			}

			OnResultListener listener = mStaInstallPkgListeners.get(i);
			if (listener != null) {
				listener.OnResult(true, targetPkgName);
			}
		}
	}

	/**
	 * 初始化渠道的广告，方便加快启动
	 * 
	 * @param channelName
	 * @param pushType
	 */
	public static void prepare(final String channelName, int pushType) {
		final int adType = pushType;
		// Starts loading the given ad type in the channel ahead of time, with no callback; unknown
		// types do nothing.
		GetContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BaseChannel channel = ChannelManager.GetChannel(ChannelType
						.ParesType(channelName));

				PushType realType = PushType.Parse(adType);

				switch (realType) {
				case AD:
					channel.InitAd(null);
					break;
				case Banner:
					channel.InitBanner(null);
					break;
				case PopBanner:
					channel.InitPopBanner(null);
					break;
				case Video:
					channel.InitVideo(null);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 取消监听某个广告是否已经安装了
	 * 
	 * @param listener
	 */
	public static void removeInstallPkgListener(OnResultListener listener) {
		if (mStaInstallPkgListeners == null) {
			return;
		}

		if (listener != null) {
			mStaInstallPkgListeners.remove(listener);
		}
	}

	/**
	 * 
	 * @param str
	 * @param isError
	 *            true使用red标记
	 */
	public static void sendMsgToTestUser(String str, boolean isError) {
		// Only testers get these messages; isError picks the Unity method, and any Exception or
		// Error from the Unity call is printed, not thrown.
		if (!Utils.isTester()) {
			return;
		}

		try {
			if (isError) {
				UnityPlayer.UnitySendMessage("SDKLinkUI",
						"ReceiveMsgError", str);
			} else {
				UnityPlayer.UnitySendMessage("SDKLinkUI",
						"ReceiveMsgNorml", str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置GDPR状态
	 * 
	 * @param isOpen
	 */
	public static void setGDPRStatus(boolean isOpen) {
		DataCenter.SetIntToSp("gdpr_status___", isOpen ? 1 : 0);
	}

	/**
	 * One-way flag: nothing in this class sets it back to 0.
	 */
	public static void setIsAlreadyGDPR() {
		DataCenter.SetIntToSp("confirm_gdpr_status___", 1);
	}

	/**
	 * Only stores the template and the basic count; they are read from these public fields.
	 */
	public static void setRewardTipTemplate(String text, int basicRewardNum) {
		Logger.d("setRewardTipTemplate:" + text + " , " + basicRewardNum);
		mGMGWallRewardTipFormat = text;
		mGMGWallRwardBasicNum = basicRewardNum;
	}

	public static void showAppWall() {
		// Shows the dialog on the main thread using the current context, then sends a "GMGWall"
		// "click" analytics event.
		GetHandler().post(new Runnable() {

			@Override
			public void run() {
				ExitMoreDialog exitMoreDialog = new ExitMoreDialog(
						AdSDKApi.GetContext(), null);
				exitMoreDialog.show();
				Analystics.Send("GMGWall", "click", "");
			}
		});

	}
}
