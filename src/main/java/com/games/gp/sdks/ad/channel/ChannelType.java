/*
 * Lists the ad channels as enum constants, each holding a name string. ParesType turns text into a
 * constant, and Manager maps each constant to that channel's singleton BaseChannel. Null stands
 * for no channel and maps to DefaultChannel.
 */
package com.games.gp.sdks.ad.channel;

import com.games.gp.sdks.ad.channel.adcolony.AdcolonyManager;
import com.games.gp.sdks.ad.channel.admob.AdMobManager;
import com.games.gp.sdks.ad.channel.applovin.ApplovinManager;
import com.games.gp.sdks.ad.channel.fb.FacebookManager;
import com.games.gp.sdks.ad.channel.ironsource.IronsourceManager;
import com.games.gp.sdks.ad.channel.mobigame.MobiGameManager;
import com.games.gp.sdks.ad.channel.mobvista.MobvistaManager;
import com.games.gp.sdks.ad.channel.unity.UnityManager;
import com.games.gp.sdks.ad.channel.vungle.VungleManager;

import java.util.Locale;

public enum ChannelType {
	Null(""), // 无效渠道
	vungle("vungle"),
	unity("unity"),
	facebook("facebook"),
	admob("admob"),
	mobvista("mobvista"),
	applovin("applovin"),
	adcolony("adcolony"),
	ironsource("ironsource"),
	gmg("gmg");

	private String _name = "";

	//region private
	ChannelType(String name) {
		_name = name;
	}
	//endregion

	//region public
	public static ChannelType ParesType(String name) {
		try {
			// Lowercasing with Locale.ROOT makes "AdMob" match admob whatever the device locale
			// is. An unknown name makes valueOf throw, and a null name throws at toLowerCase; both
			// are caught and return Null. "Null" also lowercases to "null", which matches no
			// constant.
			return ChannelType.valueOf(name.toLowerCase(Locale.ROOT));
		}catch (Exception e) {
			e.printStackTrace();
		}
		return Null;
	}

	public String GetName() {
		return _name;
	}

	// 获取渠道管理类
	public BaseChannel Manager() {

		// Null has no case, so it falls through to the DefaultChannel fallback below.
		switch (this) {
			case unity:
				return UnityManager.getInstance();
			case facebook:
				return FacebookManager.getInstance();
			case vungle:
				return VungleManager.getInstance();
			case admob:
			    return AdMobManager.getInstance();
			case mobvista:
				return MobvistaManager.getInstance();
			// gmg is the one constant whose manager class name differs from its own name.
			case gmg:
                return MobiGameManager.getInstance();
			case applovin:
				return ApplovinManager.getInstance();
			case adcolony:
				return AdcolonyManager.getInstance();
			case ironsource:
				return IronsourceManager.getInstance();
		}

		return DefaultChannel.GetInstance();
	}
	//endregion
}
