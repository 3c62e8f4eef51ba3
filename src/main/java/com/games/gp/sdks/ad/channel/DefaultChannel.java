/*
 * Provides a do-nothing BaseChannel for ChannelType.Null. Its init hooks only log and ReloadAd
 * does nothing. IsReady, HasAdType and CanPlay always return false, so callers never treat it as
 * able to show anything.
 */
package com.games.gp.sdks.ad.channel;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.models.PushType;

public class DefaultChannel extends BaseChannel {
	/**
	 * Created eagerly when the class loads, so GetInstance never returns null.
	 */
	private static DefaultChannel Instance = new DefaultChannel();

	public static DefaultChannel GetInstance() {
		return Instance;
	}

	@Override
	protected void DoInitAdLogic() {
		logI("DoInitAdLogic");
	}

	@Override
	protected void DoInitVideoLogic() {
		logI("DoInitVideoLogic");
	}

	@Override
	protected void DoInitBannerLogic(PushType pushType) {
		logI("DoInitBannerLogic");
	}

	@Override
	public void ReloadAd(PushType pushType, String scene) {

	}

	@Override
	@SuppressWarnings("deprecation")
	public void ShowAd(int pos) {
		// Runs the base class behaviour before logging, so this channel's show calls add nothing
		// beyond BaseChannel's own.
		super.ShowAd(pos);
		Logger.i("DefaultChannel ShowAd");
	}

	@Override
	@SuppressWarnings("deprecation")
	public void ShowVideo(int pos) {
		super.ShowVideo(pos);
		Logger.i("DefaultChannel ShowVideo");
	}

	@Override
	public boolean IsReady(int pos, PushType pushType) {
		return false;
	}

	@Override
	public boolean HasAdType(PushType pushType) {
		return false;
	}

	@Override
	public boolean CanPlay(int pos, PushType pushType) {
		return false;
	}

	@Override
	public ChannelType GetChannel() {
		// Reports Null, matching the ChannelType whose Manager returns this instance.
		return ChannelType.Null;
	}
}
