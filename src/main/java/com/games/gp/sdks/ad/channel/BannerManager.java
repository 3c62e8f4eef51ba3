/*
 * Manages banner ad containers: it lazily builds one full-screen layer added on top of the
 * activity's content, then a large and a small banner container inside it, caching all three in
 * Redis under fixed keys. HideBanner and ResumeBanner post messages to a main-looper Handler, so
 * visibility changes run on the UI thread whatever thread calls them. Per-channel banner views and
 * shown flags share the same Redis map under keys built by getBannerViewKey. isBannerShown only
 * reads the cached container and never creates one.
 */
package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;

public class BannerManager {

    /**
     * Action，隐藏Banner
     */
    private final static int MSG_HIDE_BANNER = 0x01;

    /**
     * Action，恢复Banner
     */
    private final static int MSG_RESUME_BANNER = 0x02;

    /**
     * Banner容器Key, 大view
     */
    private final static  String BANNER_CONTAINER_LARGE = "banner_container_large";

    /**
     * Banner容器Key, 小view
     */
    private final static String BANNER_CONTAINER_SMALL = "banner_container_small";

    /**
     * Banner容器Key, 自定义上层view
     */
    private final static String CUSTOM_VIEW_CONTAINER = "custom_view_container";

    /**
     * Created lazily by getHandler and bound to the main looper, so every message is handled on
     * the UI thread.
     */
    private static Handler mHandler;

    /**
     * 隐藏Banner
     */
    public static void HideBanner(boolean isLarge) {
        Logger.e("HideBanner>>>>>" + isLarge);
        Message msg = new Message();
        msg.what = MSG_HIDE_BANNER;
        // Message fields carry only ints, so the size flag is encoded as 1 for large and 0 for
        // small and decoded with arg1 == 1.
        msg.arg1 = isLarge ? 1 : 0;
        getHandler().sendMessage(msg);
    }

    /**
     * 恢复Banner
     */
    public static void ResumeBanner(boolean isLarge) {
        Logger.e("ResumeBanner>>>>>" + isLarge);
        Message msg = new Message();
        msg.what = MSG_RESUME_BANNER;
        msg.arg1 = isLarge ? 1 : 0;
        getHandler().sendMessage(msg);
    }

    /**
     * 创建自定义上层view
     */
    private static ViewGroup createRootView() {
        // AdSDKApi.GetContext must return a live Activity here, since addContentView attaches the
        // new layer on top of the activity's existing content view.
        Activity activity = AdSDKApi.GetContext();
        RelativeLayout customRoot = new RelativeLayout(activity);
        activity.addContentView(customRoot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return customRoot;
	}

    /**
     * 创建Banner根容器
     */
    private static ViewGroup createView() {
		Activity activity = AdSDKApi.GetContext();
		ViewGroup customRoot = getRootView();
		RelativeLayout bannerLayout = new RelativeLayout(activity);
        bannerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Both containers are children of the one shared layer, so the one created second is drawn
        // above the first.
        customRoot.addView(bannerLayout);
		return bannerLayout;
	}

    /**
     *获取Banner根容器
     * @param isLarge
     */
	public static ViewGroup getBannerContainer(boolean isLarge) {
		String bannerContainerType;
		if (isLarge) {
		    bannerContainerType = BANNER_CONTAINER_LARGE;
        } else {
		    bannerContainerType = BANNER_CONTAINER_SMALL;
        }
        // The first call for each size creates the container and caches it, and later calls reuse
        // it; calling this therefore has the side effect of building the layer if it does not
        // exist yet.
        ViewGroup bannerContainer = (ViewGroup) Redis.getKey(bannerContainerType);
		if (bannerContainer == null) {
            bannerContainer = createView();
            bannerContainer.setBackgroundColor(Color.TRANSPARENT);
			Redis.setKey(bannerContainerType, bannerContainer);
		}
		return bannerContainer;
	}

    /**
     *获取Banner广告显示状态
     * @param channel
     * @param isLarge
     */
	public static boolean getBannerStatus(String channel, boolean isLarge) {
		// setBannerStatus stores a Boolean, so the cast unboxes it; an absent key reads as false.
		Object isShowObj = Redis.getKey(getBannerViewKey(isLarge, "status_" + channel));
		if (isShowObj == null) {
			return false;
		}
		return (boolean)isShowObj;
	}

    /**
     * 获取Banner广告View
     * @param channel
     * @param isLarge
     */
	public static View getBannerView(String channel, boolean isLarge) {
		return (View) Redis.getKey(getBannerViewKey(isLarge, "view_" + channel));
	}

    /**
     *获取Banner广告View 的Key
     * @param isLarge
     * @param keyPrefix
     */
    private static String getBannerViewKey(boolean isLarge, String keyPrefix) {
        // Example: isLarge true with prefix "status_admob" gives "_banner_big_status_admob";
        // status and view keys differ only by their "status_" or "view_" prefix.
        String type;
        if (isLarge) {
            type = "big";
        } else {
            type = "small";
        }
        return "_banner_" + type + "_" + keyPrefix;
    }

    /**
     * 获取自定义层的view容器
     */
    private static ViewGroup getRootView() {
        ViewGroup rootView = (ViewGroup) Redis.getKey(CUSTOM_VIEW_CONTAINER);
        if (rootView == null) {
            rootView = createRootView();
            Redis.setKey(CUSTOM_VIEW_CONTAINER, rootView);
        }
        return rootView;
    }

    /**
     * 获取线程Handler
     */
    private static Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    ViewGroup bannerContainer ;
                    switch (msg.what) {
                        // 隐藏Banner
                        case MSG_HIDE_BANNER:
                            Logger.e("HideBanner>>>>>" + msg.arg1);
                            // getBannerContainer creates the container if it is missing, so a hide
                            // request issued before any banner exists still builds an empty,
                            // hidden container.
                            bannerContainer = getBannerContainer(msg.arg1 == 1);
                            if (bannerContainer == null) {
                                return;
                            }
                            bannerContainer.setVisibility(View.GONE);
                            break;
                        // 恢复Banner
                        case MSG_RESUME_BANNER:
                            Logger.e("ResumeBanner>>>>>" + msg.arg1);
                            bannerContainer = getBannerContainer(msg.arg1 == 1);
							if (bannerContainer == null) {
								return;
							}
                            bannerContainer.setVisibility(View.VISIBLE);
                            break;
                    }
                    super.dispatchMessage(msg);
                }
            };
        }
        return mHandler;
    }

    public static boolean isBannerShown(boolean isLarge) {
        //大view或者小view
        ViewGroup bannerContanier = (ViewGroup) Redis.getKey(isLarge ? BANNER_CONTAINER_LARGE : BANNER_CONTAINER_SMALL);
        if (bannerContanier == null) return false;
        //主容器隐藏,表明没显示
        if (bannerContanier.getVisibility() != View.VISIBLE) return false;
        //遍历子view,所有子类隐藏了,表明没显示出
        for (int i = 0; i < bannerContanier.getChildCount(); i++) {
            View itemView = bannerContanier.getChildAt(i);
            if (itemView == null) continue;
            if (itemView.getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }

    /**
     * 添加Banner广告隐藏状态
     * @param channel
     * @param isLarge
     * @param isShow
     */
	public static void setBannerStatus(String channel, boolean isLarge, boolean isShow) {
		Redis.setKey(getBannerViewKey(isLarge,  "status_" + channel), isShow);
	}

    /**
     * 添加Banner广告View
     * @param channel
     * @param isLarge
     * @param bannerView
     */
	public static void setBannerView(String channel, boolean isLarge, View bannerView) {
		Redis.setKey(getBannerViewKey(isLarge, "view_" + channel), bannerView);
	}
}
