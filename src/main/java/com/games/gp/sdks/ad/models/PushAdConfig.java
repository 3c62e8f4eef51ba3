package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.inf.AdResultCallback;

/**
 * One show request.
 */
public class PushAdConfig {
    public AdResultCallback callback;
    public int position;
    // an AD played on a video position, or a video on an ad position
    public boolean isConvert;
    // channel forced by the server, ChannelType.Null for none
    public ChannelType signChannel;
    public PushType realAdType;
    // banners: passed to the channel as "bottom"
    public boolean flag;
    // banners: the box size (or MATCH_PARENT / WRAP_CONTENT) and its left-bottom corner
    public int width;
    public int height;
    public int xOfLeftBottom;
    public int yOfLeftBottom;
}
