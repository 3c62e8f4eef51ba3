/*
 * Queues ad channels per PushType, then initializes each queue as a chain: InitNext takes the
 * first queued channel, removes it, and starts that channel's init, and its callback calls
 * InitNext again whether the init succeeded or failed. Within one PushType, channels therefore
 * initialize one at a time in the order they were added. StartInit starts the four chains one
 * after another without waiting for any of them. For example, AddChannel(AD, admob) followed by
 * AddChannel(AD, unity) initializes admob, then unity from admob's callback, and then stops on the
 * empty list.
 */
package com.games.gp.sdks.ad.channel;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.share.OnResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelManager {
	private static HashMap<PushType, List<ChannelType>> maps = new HashMap<>();

	//region public
	public static void AddChannel(PushType pushType, ChannelType channel) {
		Logger.e("AddChannel : " + channel + " , " + pushType);

		// VIP users get no AD, Banner or PopBanner channels queued; Video channels are still
		// added.
		if (AdSDKApi.IsVip() && (pushType == PushType.AD || pushType == PushType.Banner || pushType == PushType.PopBanner)) {
			return;
		}

		if (channel == ChannelType.Null) {
			return;
		}

		if (!maps.containsKey(pushType)) {
			maps.put(pushType, new ArrayList<ChannelType>());
		}

		// Adding the same channel twice for one type keeps a single entry, so it is initialized
		// only once.
		if (!maps.get(pushType).contains(channel)) {
			maps.get(pushType).add(channel);
		}
	}

	// 获取一个渠道管理类
	public static BaseChannel GetChannel(ChannelType type) {
		return type.Manager();
	}

	//endregion

	//region private
	private static ChannelType GetNextChannel(PushType pushType) {
		if (!maps.containsKey(pushType)) {
			return ChannelType.Null;
		}

		if (maps.get(pushType).size() == 0) {
			return ChannelType.Null;
		}

		return maps.get(pushType).get(0);
	}

	// 初始化下个渠道
	private static void InitNext(PushType pushType) {
		final ChannelType channel = GetNextChannel(pushType);

		// 没有渠道了
		if (channel == ChannelType.Null) {
			return;
		}

		Logger.e(channel + " [InitChannel]开始初始化 : " + channel + "(" + pushType  + ")");
		// Removing the channel before its init starts means the callback's InitNext sees the next
		// entry. The list exists here because GetNextChannel returned a real channel.
		RemoveChannel(pushType, channel);

		// Any PushType outside these four cases gets no init and no callback, so its chain ends
		// after this channel is removed.
		switch (pushType) {
			case AD:
				GetChannel(channel).InitAd(new OnResultListener() {
					@Override
					public void OnResult(boolean success, Object data) {
						Logger.i(channel + " [InitChannel]" + pushType + " 插屏初始化结果: " + success);
						InitNext(pushType);
					}
				});
				break;
			case Banner:
				GetChannel(channel).InitBanner(new OnResultListener() {
					@Override
					public void OnResult(boolean success, Object data) {
						Logger.i(channel + " [InitChannel]" + pushType + " Banner初始化结果: " + success);
						InitNext(pushType);
					}
				});
				break;
			case Video:
				GetChannel(channel).InitVideo(new OnResultListener() {
					@Override
					public void OnResult(boolean success, Object data) {
						Logger.i(channel + " [InitChannel]" + pushType + " 视频初始化结果: " + success);
						InitNext(pushType);
					}
				});
				break;
			case PopBanner:
				GetChannel(channel).InitPopBanner(new OnResultListener() {
					@Override
					public void OnResult(boolean success, Object data) {
						Logger.i(channel + " [InitChannel]" + pushType + " PopBanner初始化结果: " + success);
						InitNext(pushType);
					}
				});
				break;
		}
	}

	// 从队列移除已经初始化过的渠道
	private static void RemoveChannel(PushType pushType, ChannelType channel) {
		maps.get(pushType).remove(channel);
	}

	//endregion

	// 主动开始初始化
	public static void StartInit() {
		InitNext(PushType.AD);
		InitNext(PushType.Video);
		InitNext(PushType.Banner);
		InitNext(PushType.PopBanner);
	}
}
