package com.games.gp.sdks.ad.inf;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushType;

/**
 * Play events a channel reports for the position it was shown at.
 */
public interface AdPlayCallback {
    void onError(ChannelType channelType, PushType pushType, String adId, int adPos);

    void onCompletion(ChannelType channelType, PushType pushType, int adPos);

    void onStart(ChannelType channelType, PushType pushType, int adPos);

    void onClose(ChannelType channelType, PushType pushType, int adPos);
}
