/*
 * Wraps ad SDK calls behind one shared instance that holds the activity and a reusable banner
 * container. A banner request makes sure a full-width container sits in the given parent, hides
 * whatever the SDK shows in it, then asks for a new banner. An interstitial request needs only the
 * activity. initActivity must run before either request, since both hand activity to the SDK and
 * initBannerAd uses it to build the container.
 */
package com.bralaza.jie.bd;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duoku.alone.ssp.DuoKuAdSDK;
import com.duoku.alone.ssp.entity.ViewEntity;
import com.duoku.alone.ssp.listener.TimeOutListener;

public class AdUtils {

    private static final int BANNER_SEAT_ID = 2052631;
    private static final int BLOCK_VIEW_SEAT_ID = 2052632;

    /**
     * Created by getInstance on first use and kept from then on; it is public, so it can also be
     * replaced directly.
     */
    public static AdUtils adUtils;

    public Activity activity;
    //banner 广告层
    private FrameLayout adBannerTop;

    /**
     * Set to adBannerTop on every banner request, so the hide and show calls target the same
     * container.
     */
    private FrameLayout currentBanner;

    public static AdUtils getInstance() {
        if (null == adUtils) {
            adUtils = new AdUtils();
            return adUtils;
        }
        return adUtils;
    }

    public void initActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds a layout that matches the parent's width and wraps its content's height, attaches it
     * to view, and returns it as the banner holder.
     */
    private FrameLayout initBannerAd(ViewGroup view) {
        FrameLayout bannerAd = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        bannerAd.setLayoutParams(params);
        view.addView(bannerAd);
        Log.i("FrameLayout", "FrameLayout");
        return bannerAd;
    }

    /**
     * 获取Bannner
     *
     * @param position
     */
    public void getADBanner(final int position, FrameLayout view) {

        // The container is attached to view once and reused, so the hide below takes down the
        // banner shown before and the new one takes its place.
        if (adBannerTop == null || adBannerTop.getParent() != view) {
            adBannerTop = initBannerAd(view);
        }

        // Describes the request by type, the caller's position, direction and the banner seat id;
        // MainActivity always passes position 2.
        final ViewEntity bannerViewEntity = new ViewEntity();
        bannerViewEntity.setType(0);
        bannerViewEntity.setPostion(position);
        bannerViewEntity.setDirection(2);//横竖屏
        bannerViewEntity.setSeatId(BANNER_SEAT_ID);//广告位
        currentBanner = adBannerTop;
        Log.i("getADBanner", "getADBanner");
        Log.i("currentBanner", currentBanner.toString());
        DuoKuAdSDK.getInstance().hideBannerView(activity, currentBanner);//第一步。。。先隐藏 下
        // The listener only logs, and nothing retries after a failure, so the next call to this
        // method is the next attempt.
        DuoKuAdSDK.getInstance().showBannerView(activity, bannerViewEntity, currentBanner, new TimeOutListener() {//第二部 显示
            @Override
            public void onSuccess(String s) {
                Log.i("success", "success");
            }

            @Override
            public void onFailed(int errCode) {//展示失败回调
                Log.i("fail", "fail");
                Log.i("ErrorCode", String.valueOf(errCode));
            }

            @Override
            public void onClick(int i) {//用户点击广告的回调
                Log.i("onClick", "onClick");
            }
        });
    }

    /**
     * 获取插屏
     */
    public void getBlockView(){

        // Takes no container or position, and its listener ignores every outcome.
        final ViewEntity blockViewEntity = new ViewEntity();
        blockViewEntity.setType(1);
        blockViewEntity.setDirection(2);//横竖屏
        blockViewEntity.setSeatId(BLOCK_VIEW_SEAT_ID);//广告位
        DuoKuAdSDK.getInstance().showBlockView(activity, blockViewEntity, new TimeOutListener() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailed(int i) {
            }

            @Override
            public void onClick(int i) {
            }
        });

    }

}
