/*
 * Receives ad play outcomes as a singleton created on first use and forwards them to the
 * AdController singleton. A failure reports a failed play for the type and position. A completion
 * first increments the channel's play count and then reports success. Start and close events are
 * ignored.
 */
package com.games.gp.sdks.ad.inf.impl;

import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.inf.AdPlayCallback;
import com.games.gp.sdks.ad.models.PushType;

public class ADCallBack implements AdPlayCallback {

    private static ADCallBack _intance;

    private ADCallBack() {

    }

    public static ADCallBack getInstance() {
        if (_intance == null) {
            _intance = new ADCallBack();
        }
        return _intance;
    }

    @Override
    public void onError(ChannelType channelType, PushType pushType, String adId, int adPos) {
        AdController.getInstance().OnPlayFailed(pushType, adPos);
    }

    @Override
    public void onCompletion(ChannelType channelType, PushType pushType, int adPos) {
        AdController.getInstance().addChannelTimes(channelType, pushType, adPos);
        AdController.getInstance().OnPlaySuccess(pushType, adPos);
    }

    @Override
    public void onStart(ChannelType channelType, PushType pushType, int adPos) {

    }

    @Override
    public void onClose(ChannelType channelType, PushType pushType, int adPos) {

    }
}
