/*
 * Stand-in for Facebook Audience Network's banner view. The ad network is not rebuilt: the banner
 * is a plain placeholder of the asked size naming its placement; a load with a placement id
 * succeeds and one without fails with AdError NO_PLACEMENT; a loaded banner on screen reports its
 * impression, and a tap on it a click. Callbacks come on the main looper.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import placeholder.AdPlaceholder;

public class AdView extends FrameLayout implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;
    private volatile boolean loaded;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        addView(AdPlaceholder.label(context, "Facebook banner\nplacement " + placementId, Color.rgb(66, 103, 178)),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("[ad] Facebook banner clicked: " + AdView.this.placementId);
                adListener.onAdClicked(AdView.this);
            }
        });
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    loaded = false;
                    adListener.onError(AdView.this, AdError.NO_PLACEMENT);
                    return;
                }
                loaded = true;
                adListener.onAdLoaded(AdView.this);
                if (isAttachedToWindow()) {
                    adListener.onLoggingImpression(AdView.this);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        System.out.println("[ad] Facebook banner shown: placement " + placementId + ", " + adSize);
        if (loaded) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adListener.onLoggingImpression(AdView.this);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (adSize.height * getResources().getDisplayMetrics().density);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
