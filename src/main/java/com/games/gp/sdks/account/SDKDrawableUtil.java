package com.games.gp.sdks.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.games.gp.sdks.Sysgetter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Drawables of the SDK screens, read from "assets/..." entries on the class path through
 * JarResLoader (which prefers a "_en" image outside zh locales). A missing image gives null.
 */
public class SDKDrawableUtil {
    private static SDKDrawableUtil instance = null;

    private Context mContext;

    private SDKDrawableUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static SDKDrawableUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SDKDrawableUtil(context);
        }
        return instance;
    }

    public Drawable getDrawable(String path) {
        return getDrawable(path, 1f);
    }

    /**
     * The image at path, its width and height multiplied by scale (the screen-size factor of
     * the dialogs).
     */
    public Drawable getDrawable(String path, float scale) {
        Bitmap bitmap = JarResLoader.getBitmap(mContext, path);
        if (bitmap == null) {
            return null;
        }
        if (scale != 1f) {
            int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        drawable.setTargetDensity(Sysgetter.getDisplayMetrics());
        return drawable;
    }

    /**
     * A stretchable drawable from a nine-patch image. An image compiled by aapt carries its
     * chunk; a plain ".9.png" has the 1-pixel marker border, which is read into a chunk and cut
     * off: black pixels on the top and left edges mark the stretchable parts, on the bottom and
     * right edges the content area (the stretchable parts when those edges are unmarked).
     */
    public Drawable getNineDrawable(String path) {
        Bitmap bitmap = JarResLoader.getBitmap(mContext, path);
        if (bitmap == null) {
            return null;
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        Rect padding = new Rect();
        if (chunk == null) {
            int w = bitmap.getWidth() - 2;
            int h = bitmap.getHeight() - 2;
            int[] top = new int[w];
            int[] bottom = new int[w];
            int[] left = new int[h];
            int[] right = new int[h];
            bitmap.getPixels(top, 0, w, 1, 0, w, 1);
            bitmap.getPixels(bottom, 0, w, 1, h + 1, w, 1);
            bitmap.getPixels(left, 0, 1, 0, 1, 1, h);
            bitmap.getPixels(right, 0, 1, w + 1, 1, 1, h);
            int[] xDivs = getDivs(top);
            int[] yDivs = getDivs(left);
            int[] xPadding = getPadding(bottom, xDivs);
            int[] yPadding = getPadding(right, yDivs);
            padding.set(xPadding[0], yPadding[0], xPadding[1], yPadding[1]);
            chunk = buildChunk(xDivs, yDivs, padding);
            bitmap = Bitmap.createBitmap(bitmap, 1, 1, w, h);
        }
        NinePatchDrawable drawable = new NinePatchDrawable(mContext.getResources(), bitmap, chunk, padding, null);
        drawable.setTargetDensity(Sysgetter.getDisplayMetrics());
        return drawable;
    }

    /** Start and end (exclusive) of every run of black pixels on a marker edge. */
    private static int[] getDivs(int[] edge) {
        ArrayList<Integer> divs = new ArrayList<Integer>();
        boolean inRun = false;
        for (int i = 0; i < edge.length; i++) {
            boolean black = edge[i] == Color.BLACK;
            if (black != inRun) {
                divs.add(i);
                inRun = black;
            }
        }
        if (inRun) {
            divs.add(edge.length);
        }
        int[] result = new int[divs.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = divs.get(i);
        }
        return result;
    }

    /**
     * {before, after}: the space outside the first black run of a content edge, or outside the
     * first stretchable run when that edge is unmarked.
     */
    private static int[] getPadding(int[] edge, int[] divs) {
        int[] run = getDivs(edge);
        if (run.length == 0) {
            run = divs;
        }
        if (run.length == 0) {
            return new int[]{0, 0};
        }
        return new int[]{run[0], edge.length - run[1]};
    }

    /**
     * The chunk in the layout NinePatch reads (Res_png_9patch): a header of 4 counts, the offsets
     * and padding, then the x divs, y divs and one colour per region (1 = no fixed colour).
     */
    private static byte[] buildChunk(int[] xDivs, int[] yDivs, Rect padding) {
        int numColors = (xDivs.length + 1) * (yDivs.length + 1);
        int headerSize = 32;
        ByteBuffer buffer = ByteBuffer.allocate(headerSize + 4 * (xDivs.length + yDivs.length + numColors))
                .order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) xDivs.length);
        buffer.put((byte) yDivs.length);
        buffer.put((byte) numColors);
        buffer.putInt(headerSize);
        buffer.putInt(headerSize + 4 * xDivs.length);
        buffer.putInt(padding.left);
        buffer.putInt(padding.right);
        buffer.putInt(padding.top);
        buffer.putInt(padding.bottom);
        buffer.putInt(headerSize + 4 * (xDivs.length + yDivs.length));
        for (int x : xDivs) {
            buffer.putInt(x);
        }
        for (int y : yDivs) {
            buffer.putInt(y);
        }
        for (int i = 0; i < numColors; i++) {
            buffer.putInt(1);
        }
        return buffer.array();
    }
}
