/*
 * Stand-in for the Facebook Messenger SDK's ShareToMessengerParams and its builder: the media
 * (uri and mime type) and metadata to send through Messenger.
 */
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParams {

    /**
     * Private here and read only by toString, whereas the Messenger SDK makes these public final
     * fields.
     */
    private final Uri uri;
    private final String mimeType;
    private final String metaData;

    private ShareToMessengerParams(Builder builder) {
        uri = builder.uri;
        mimeType = builder.mimeType;
        metaData = builder.metaData;
    }

    public static Builder newBuilder(Uri uri, String mimeType) {
        return new Builder(uri, mimeType);
    }

    @Override
    public String toString() {
        return uri + " (" + mimeType + ") metadata " + metaData;
    }

    public static class Builder {

        private final Uri uri;
        private final String mimeType;
        private String metaData;

        private Builder(Uri uri, String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }

        public Builder setMetaData(String metaData) {
            this.metaData = metaData;
            return this;
        }

        public ShareToMessengerParams build() {
            return new ShareToMessengerParams(this);
        }
    }
}
