/*
 * Adapts the AppLovin SDK to the shared ad-channel contract, serving interstitials (AD) and
 * rewarded videos (Video) but no banners. The init logic starts the SDK once. It then creates one
 * ad object per configured param, or under a default "ad"/"video" key when there are no params but
 * a manifest SDK key exists, and stores that object with setAdView before requesting a load. Load
 * listeners record the loaded ad and a ready flag in Redis under keys built from type and param.
 * IsReady reads that flag, the show methods display the stored object and clear the flag, and hide
 * callbacks request the next ad. Lifecycle events (loaded, no fill, error, display, close,
 * completion, skip) are reported to the base class.
 */
package com.games.gp.sdks.ad.channel.applovin;

import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.Redis;
import com.games.gp.sdks.ad.models.PushType;

import java.util.List;
import java.util.Map;

public class ApplovinManager extends BaseChannel {

	/**
	 * Eagerly built singleton; the private constructor leaves getInstance as the only way to reach
	 * it.
	 */
	private static ApplovinManager _instance = new ApplovinManager();

	private ApplovinManager() {
	}

	public static ApplovinManager getInstance() {
		return _instance;
	}

	/**
	 * Stays empty until InitSDK reads the manifest metadata; DoInit*Logic and getAdParam use it to
	 * decide whether default keys apply.
	 */
	private String applovinKey  = "";
	private boolean isAlreadyInit = false;

	private void InitSDK(){

		if(isAlreadyInit){
			return;
		}
		// The flag is set before any work, so DoInitAdLogic and DoInitVideoLogic can both call
		// InitSDK while only the first call initializes.
		isAlreadyInit = true;

		applovinKey = Utils.getMetaData(AdSDKApi.GetContext(), "applovin.sdk.key");

		// Privacy flags are set before initializeSdk so the values are in place when the SDK
		// starts. Consent says nothing of the user's age, so no user is marked age-restricted.
		AppLovinPrivacySettings.setHasUserConsent(AdSDKApi.getGDPRStatus(), AdSDKApi.GetContext());
		AppLovinPrivacySettings.setIsAgeRestrictedUser(false, AdSDKApi.GetContext());
		Logger.e("GDPR: for " + GetChannel().name() + " >> " + AdSDKApi.getGDPRStatus());

		AppLovinSdk.initializeSdk(getActivity());
	}

	@Override
	public ChannelType GetChannel() {
		return ChannelType.applovin;
	}

	@Override
	public boolean HasAdType(PushType type) {
		switch (type) {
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
	public boolean IsReady(int pos, PushType type) {
		// Only AD and Video consult the stored ready flag; any other type, or a failed CanPlay,
		// yields false.
		if(CanPlay(pos, type)){
			final String param = getAdParam(pos, type);
			switch (type) {
				case AD:
					return getAdStatus(type, param);
				case Video:
					return getAdStatus(type, param);
			}
		}
		return false;
	}

	@Override
	public boolean CanPlay(int pos, PushType type) {
		switch (type) {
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
	public void ReloadAd(PushType type, String param) {
		switch (type) {
			case AD:
				RequestAd(param);
				break;
			case Video:
				RequestVideo(param);
				break;
		}
	}

	@Override
	public void ShowAd(int pos) {
		super.ShowAd(pos);
		if (IsReady(pos, PushType.AD)) {
			final String param = getAdParam(pos, PushType.AD);

			AppLovinInterstitialAdDialog interstitialAd = (AppLovinInterstitialAdDialog)getAdView(param, PushType.AD, false);
			// Null means no object was registered for this param, for example initAd never ran for
			// it, and it is reported as a play error.
			if(interstitialAd == null){
				OnAdPlayError(PushType.AD,"", "cache error");
				return;
			}

			// The ad saved by the last successful load is rendered directly; without one, the
			// dialog falls back to show().
			AppLovinAd adInfo = getAdInfo(PushType.AD, param);
			if(adInfo == null)
				interstitialAd.show();
			else
				interstitialAd.showAndRender(adInfo);

			// Clearing the flag keeps the same loaded ad from being reported ready again; it turns
			// true only after adHidden triggers RequestAd and a new load arrives.
			setAdStatus(PushType.AD, param, false);

		} else {
			logI("插屏还没有加载成功");
		}
	}

	@Override
	public void ShowVideo(int pos) {
		super.ShowVideo(pos);
		if (IsReady(pos, PushType.Video)) {
			final String param = getAdParam(pos, PushType.Video);
			AppLovinIncentivizedInterstitial rewardedVideoInterstitial = (AppLovinIncentivizedInterstitial)getAdView(param, PushType.Video, false);

			if(rewardedVideoInterstitial == null){
				OnAdPlayError(PushType.Video,"", "cache error");
				return;
			}

			// Display for rewarded video is reported from mPlayListener when playback begins, not
			// from mDisplayListener.
			rewardedVideoInterstitial.show(AdSDKApi.GetContext(), mRewadListener, mPlayListener, mDisplayListener);

			setAdStatus(PushType.Video, param, false);

		} else {
			logI("视频还没有加载成功");
		}
	}

	@Override
	protected void DoInitBannerLogic(PushType type) {

	}

	//Ad
	@Override
	protected void DoInitAdLogic() {
		InitSDK();
		List<String> params = super.getAdParams(PushType.AD);
		// Three cases: no params and no key is a param error; no params with a key uses the single
		// default "ad" key that getAdParam also falls back to; otherwise each non-empty param is
		// set up, so ["", "z1"] initializes only "z1".
		if(params.size() == 0 && TextUtils.isEmpty(applovinKey)){
			OnParamError(PushType.AD);
		}else if(params.size() == 0){
			initAd("ad");
		}else{
			for(int i = 0; i < params.size(); i++){
				String param = params.get(i);
				if("".equals(param)){
					continue;
				}
				initAd(param);
			}
		}
	}

	//视频
	@Override
	protected void DoInitVideoLogic() {
		InitSDK();
		List<String> params = super.getAdParams(PushType.Video);
		// Same three-way choice as the interstitial path, with "video" as the default key.
		if(params.size() == 0 && TextUtils.isEmpty(applovinKey)){
			OnParamError(PushType.Video);
		}else if(params.size() == 0){
			initVideo("video");
		}else{
			for(int i = 0; i < params.size(); i++){
				String param = params.get(i);
				if("".equals(param)){
					continue;
				}
				initVideo(param);
			}
		}
	}

	private void initAd(final String param) {
		printADInitMsg(param);

		// One dialog per param; its listener captures param so that hiding reloads exactly this
		// slot.
		final AppLovinInterstitialAdDialog cache =  AppLovinInterstitialAd.create(AppLovinSdk.getInstance(getActivity()), getActivity());
		cache.setAdDisplayListener(new AppLovinAdDisplayListener() {
			@Override
			public void adDisplayed(AppLovinAd ad) {
				final String zone = getZoneId(PushType.AD, ad);
				logI("adDisplayed:" + zone);
				OnAdDisplay(PushType.AD, zone);
			}

			@Override
			public void adHidden(AppLovinAd ad) {
				final String zone = getZoneId(PushType.AD, ad);
				logI("adHidden:" + zone);
				OnAdClose(PushType.AD, zone);
				// Interstitials have no skip, so every close is also reported as a completion.
				OnAdCompletion(PushType.AD, zone);

				RequestAd(param);
			}
		});

		setAdView(param, PushType.AD, cache);

		RequestAd(param);
	}

	private void RequestAd(final String param) {
		// The ad is stored before the ready flag is set, so a true IsReady always has ad info
		// saved for ShowAd to render.
		AppLovinAdLoadListener listener = new AppLovinAdLoadListener() {
			@Override
			public void adReceived(AppLovinAd ad) {
				final String zone = getZoneId(PushType.AD, ad);
				logI("adReceived:" + zone);
				setAdInfo(PushType.AD, param, ad);
				setAdStatus(PushType.AD, param, true);
				OnAdLoaded(PushType.AD, zone);
			}

			@Override
			public void failedToReceiveAd(int errorCode) {
				logI("failedToReceiveAd : " + errorCode);
				setAdStatus(PushType.AD, param, false);

				// Code 204 is reported as no fill; any other code goes to OnAdPlayError as its
				// text, so 500 becomes "500".
				if(errorCode ==  204)
					OnAdNoFill(PushType.AD, param);
				else
					OnAdPlayError(PushType.AD, param, errorCode + "");
			}
		};
		// The default key loads a generic interstitial; any other param is passed to AppLovin as a
		// zone id.
		if("ad".equals(param)){
			AppLovinSdk.getInstance(getActivity()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, listener);
		}else{
			AppLovinSdk.getInstance(getActivity()).getAdService().loadNextAdForZoneId(param, listener);
		}

	}

	private void initVideo(final String param) {

		printVideoInitMsg(param);

		// The default "video" key creates the default rewarded ad; any other param is used as the
		// zone id.
		AppLovinIncentivizedInterstitial cache = "video".equals(param) ? AppLovinIncentivizedInterstitial.create(getActivity()) : AppLovinIncentivizedInterstitial.create(param, AppLovinSdk.getInstance(getActivity()));

		setAdView(param, PushType.Video, cache);

		RequestVideo(param);
	}


	private void RequestVideo(final String param) {

		final AppLovinIncentivizedInterstitial cache = (AppLovinIncentivizedInterstitial)getAdView(param, PushType.Video, false);
		// Returns silently when nothing was registered under this param, which can happen when a
		// hide callback passes a zone that differs from the param used by initVideo.
		if(cache == null){
			return;
		}

		cache.preload(new AppLovinAdLoadListener() {
			@Override
			public void adReceived(final AppLovinAd ad) {
				logI("adReceived : " + ad.getAdIdNumber() );
				setAdInfo(PushType.Video, param, ad);
				setAdStatus(PushType.Video, param, true);
				OnAdLoaded(PushType.Video, getZoneId(PushType.Video, ad));
			}

			@Override
			public void failedToReceiveAd(int errorCode) {
				logI("failedToReceiveAd : " + errorCode);
				setAdStatus(PushType.Video, param, false);
				if(errorCode ==  204)
					OnAdNoFill(PushType.Video, param);
				else
					OnAdPlayError(PushType.Video , param,  errorCode+"");
			}
		});
	}



	private static final String CACHE_KEY_AD = "ad";
	private static final String CACHE_KEY_VIDEO = "video";

	/**
	 * Ads with no zone id map to the default key for their type, so callbacks for default ads use
	 * the same "ad"/"video" key the cache uses; for other types the empty zone is returned.
	 */
	private String getZoneId(PushType type, AppLovinAd ad){
		String zone = ad.getZoneId();
		if(TextUtils.isEmpty(zone)){
			if(type == PushType.AD){
				zone = CACHE_KEY_AD;
			}else if(type == PushType.Video){
				zone = CACHE_KEY_VIDEO;
			}
		}
		return zone;
	}


	//监听器
	private AppLovinAdRewardListener mRewadListener = new AppLovinAdRewardListener() {
		@Override
		public void userDeclinedToViewAd(final AppLovinAd ad) {
			logI("userDeclinedToViewAd:" + ad.getType());
		}

		@Override
		public void userOverQuota(final AppLovinAd ad, final Map<String, String> response) {
			logI("userOverQuota:" + ad.getType());
		}

		@Override
		public void userRewardRejected(final AppLovinAd ad, final Map<String, String> response) {
			logI("userRewardRejected:" + ad.getType());
		}

		@Override
		public void userRewardVerified(final AppLovinAd ad, final Map<String, String> response) {
			logI("userRewardVerified:" + ad.getType());
		}

		@Override
		public void validationRequestFailed(final AppLovinAd ad, final int responseCode) {
			logI("validationRequestFailed:" + ad.getType());
		}
	};

	/**
	 * A fully viewed video counts as completion and anything less as a skip; percentViewed is only
	 * logged.
	 */
	private AppLovinAdVideoPlaybackListener mPlayListener = new AppLovinAdVideoPlaybackListener() {
		@Override
		public void videoPlaybackBegan(AppLovinAd ad) {
			logI("videoPlaybackBegan:" + ad.getType());
			OnAdDisplay(PushType.Video, getZoneId(PushType.Video, ad));
		}

		@Override
		public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean wasFullyViewed) {
			logI("videoPlaybackEnded:" + ad.getType() + " , " + percentViewed + " , " + wasFullyViewed);
			String zone = getZoneId(PushType.Video, ad);
			if(wasFullyViewed){
				OnAdCompletion(PushType.Video, zone);
			}else{
				OnAdSkip(zone);
			}
		}
	};
	/**
	 * Reloads by the zone from getZoneId rather than the original param, so RequestVideo finds the
	 * cached object only when that zone equals the registered key.
	 */
	private AppLovinAdDisplayListener mDisplayListener = new AppLovinAdDisplayListener() {
		@Override
		public void adDisplayed(final AppLovinAd ad) {
			logI("adDisplayed:" + ad.getType());
		}

		@Override
		public void adHidden(final AppLovinAd ad) {
			final String zone = getZoneId(PushType.Video, ad);
			OnAdClose(PushType.Video, zone);

			RequestVideo(zone);
		}
	};

	/**
	 * Keys join type name, param and a suffix; AD with param "z1" gives "AD_z1__info", and its
	 * flag lives at "AD_z1__status".
	 */
	private AppLovinAd getAdInfo(PushType pushType ,String param){
		return (AppLovinAd)Redis.getKey(pushType.name() + "_" + param + "__info");
	}
	private void setAdInfo(PushType pushType ,String param, AppLovinAd ad){
		Redis.setKey(pushType.name() + "_" + param + "__info", ad);
	}

	private boolean getAdStatus(PushType pushType ,String param){
		Object status = Redis.getKey(pushType.name() + "_" + param + "__status");
		// A missing flag means the slot was never loaded, so it reads as not ready.
		if(status == null){
			return false;
		}
		return (boolean)status;
	}
	private void setAdStatus(PushType pushType ,String param, boolean status){
		Redis.setKey(pushType.name() + "_" + param + "__status", status);
	}

	@Override
	public String getAdParam(int pos, PushType type) {
		// Falls back to the default key only when the base returns nothing and an SDK key exists,
		// matching the key DoInit*Logic registered in that case.
		String param = super.getAdParam(pos, type);
		if(TextUtils.isEmpty(param) && !TextUtils.isEmpty(applovinKey)){
			if(type == PushType.AD){
				param = CACHE_KEY_AD;
			} else if(type == PushType.Video){
				param = CACHE_KEY_VIDEO;
			}
		}
		return param;
	}

}
