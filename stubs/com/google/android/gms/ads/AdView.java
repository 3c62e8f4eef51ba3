/*
 * Stand-in for Google Mobile Ads' banner view. The ad network is not rebuilt: the banner is a plain
 * placeholder of the asked size naming its unit; a load with a unit id succeeds and one without
 * fails as an invalid request, reported on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import placeholder.AdPlaceholder;

/**
 * Draws a labeled placeholder instead of a fetched banner, measured as the AdSize in dp times
 * screen density, so a smart banner stays 50 dp high on every screen.
 */
public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView placeholder;
    private String adUnitId;
    private AdListener adListener;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        placeholder = AdPlaceholder.label(context, "AdMob banner", Color.rgb(66, 133, 244));
        addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        placeholder.setText("AdMob banner\nunit " + adUnitId);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    /**
     * A missing unit id comes back as ERROR_CODE_INVALID_REQUEST here, while the SDK throws
     * IllegalStateException instead, as it does when no ad size is set.
     */
    public void loadAd(AdRequest request) {
        final String unit = adUnitId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(unit)) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                adListener.onAdLoaded();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        System.out.println("[ad] AdMob banner shown: unit " + adUnitId + " " + adSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int width;
        if (adSize.width == AdSize.FULL_WIDTH) {
            width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
        } else {
            width = (int) (adSize.width * density);
        }
        int height = (int) (adSize.height * density);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
