package com.games.gp.sdks.account;

import android.content.Context;

/**
 * Records of the loaded images and web pages.
 */
public class ImageLoadBiz {
    private static final String WEB_PAGE_RECORD = "web_page_record";

    /** Forgets the web pages recorded as unpacked, before the bundles are unpacked again. */
    public void removeWebPageRecord(Context context) {
        RecordUtil.clearRecord(context, WEB_PAGE_RECORD);
    }
}
