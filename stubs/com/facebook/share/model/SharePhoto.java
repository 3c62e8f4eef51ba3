/*
 * Stand-in for the Facebook SDK's SharePhoto: one photo to share, by its image uri.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class SharePhoto {

    private final Uri imageUrl;

    private SharePhoto(Builder builder) {
        imageUrl = builder.imageUrl;
    }

    @Override
    public String toString() {
        return String.valueOf(imageUrl);
    }

    public static final class Builder {

        private Uri imageUrl;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
