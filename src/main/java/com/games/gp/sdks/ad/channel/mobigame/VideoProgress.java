/*
 * A thin bar view. Its setters store the height and the time values, then request a new layout or
 * a redraw, and onDraw paints from whatever values are stored at that moment.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 视频播放进度条: 底色上按 当前时间/总时长 画出已播放部分
 */
public class VideoProgress extends View {
    private int mHeight = 0;
    private int mMaxTimeMillis = 0;
    private int mCurrentTimeMillis = 0;
    private Paint mPaint = new Paint();

    public VideoProgress(Context context) {
        super(context);
    }

    public void setHeight(int pixels) {
        mHeight = pixels;
        requestLayout();
    }

    public void setMaxTimeMillis(int maxTimeMillis) {
        mMaxTimeMillis = maxTimeMillis;
        invalidate();
    }

    public void setCurrentTimeMillis(int currentTimeMillis) {
        mCurrentTimeMillis = currentTimeMillis;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only a positive height replaces the measured height, and resolveSize still bounds it by
        // the spec; for example, 12 pixels under an AT_MOST spec of 8 gives 8.
        if (mHeight > 0) {
            setMeasuredDimension(getMeasuredWidth(), resolveSize(mHeight, heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        mPaint.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
        canvas.drawRect(0, 0, width, height, mPaint);
        // With no total time only the background is drawn, which also keeps the division below
        // from running with a zero divisor.
        if (mMaxTimeMillis <= 0) {
            return;
        }
        // The fraction is clamped to 0..1: 500 of 2000 ms on a 400-pixel bar fills 100 pixels,
        // 3000 of 2000 ms fills the whole width, and a negative time fills none.
        float rate = Math.min(1f, Math.max(0f, (float) mCurrentTimeMillis / mMaxTimeMillis));
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width * rate, height, mPaint);
    }
}
