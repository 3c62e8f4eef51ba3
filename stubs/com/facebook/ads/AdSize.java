/*
 * Stand-in for Facebook Audience Network's AdSize: the banner sizes the app asks for, each as wide
 * as its container and the named number of dp high.
 */
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(250);

    /** Height in dp. */
    final int height;

    private AdSize(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "height " + height + " dp";
    }
}
