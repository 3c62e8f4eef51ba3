/*
 * Stand-in for Google Mobile Ads' banner size, in dp: the smart banner (the full width, 50 dp
 * high) and the 300 x 250 medium rectangle.
 */
package com.google.android.gms.ads;

public class AdSize {

    /** Width meaning "the full width the banner is given". */
    static final int FULL_WIDTH = -1;

    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return (width == FULL_WIDTH ? "full width" : String.valueOf(width)) + "x" + height;
    }
}
