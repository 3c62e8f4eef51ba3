/*
 * Base list adapter that sizes its content from the screen and can find the on-screen row for a
 * given id. The constructor reads the display size once, then derives the icon width and scale
 * from it, so those two calls must come after width and height are set. adapterWidth scales
 * lengths by the same screen bands. getView(long) only works after setUser has supplied both the
 * list view and the scroll listener; until then it returns null.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;

public abstract class AbsBaseAdapter extends BaseAdapter {
    protected Context mContext = null;

    protected LoadMoreScrollListener scrollListener = null;    //滚动监听事件
    protected AbsListView listView = null;    //所有位置的view对象
    protected SDKDrawableUtil util = null;

    protected int width = -1;
    protected int height = -1;
    /**
     * Placeholder only; the constructor overwrites it through getIconWidth().
     */
    protected int iconWidth = 72;      //游戏icon图标宽度、高度缩小的宽度
    protected float scale;        //背景图片的缩放大小参数


    public AbsBaseAdapter(Context ctx) {
        mContext = ctx;
        util = SDKDrawableUtil.getInstance(mContext);

        DisplayMetrics dm = Sysgetter.getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        // Both calls read width and height, so they must stay after the two lines above or they
        // would see -1.
        iconWidth = getIconWidth();
        scale = getScale();
    }

    /**
     * Scales a length by the screen's short side; integer division truncates. With arg 100: short
     * side 1080 gives 100, short side 720 gives 6*100/10 = 60, and short side 480 gives 4*100/10 =
     * 40.
     */
    protected int adapterWidth(int arg) {
        int value = 1;
        // Portrait uses width and landscape uses height, so the band always depends on the shorter
        // side.
        if (width < height) {
            if (width >= 1000) {
                return arg;
            } else {
                if (width >= 720 && width < 1000) {
                    value = 6 * arg;
                } else {
                    value = 4 * arg;
                }
            }
        } else {
            if (height >= 1000) {
                return arg;
            } else {
                if (height >= 720 && height < 1000) {
                    value = 6 * arg;
                } else {
                    value = 4 * arg;
                }
            }
        }
        return value / 10;
    }

    /**
     * Uses width alone, whatever the orientation: up to 320 gives 60, up to 480 gives 84, and
     * wider gives 108.
     */
    protected int getIconWidth() {
        if (width <= 320) {
            return 60;
        } else if (width <= 480) {
            return 84;
        } else {
            return 108;
        }
    }

    /**
     * Also stores the result in scale as a side effect. Portrait bands give 1.0, 0.6 or 0.4;
     * landscape bands give 0.8, 0.5 or 0.3. For example, 1920x1080 landscape has height 1080 and
     * gives 0.8.
     */
    protected float getScale() {
        int value = 1;
        if (width < height) {
            if (width >= 1000) {
                value = 10;
            } else if (width >= 720 && width < 1000) {
                value = 6;
            } else {
                value = 4;
            }
        } else {
            if (height >= 1000) {
                value = 8;
            } else if (height >= 720 && height < 1000) {
                value = 5;
            } else {
                value = 3;
            }
        }
        scale = (float) 0.1 * value;
        return scale;
    }

    /**
     * 通过某个view的游戏ID来获取在此adapter中的view对象
     *
     * @param gameId
     */
    protected View getView(long gameId) {
        View view = null;
        if (scrollListener != null && listView != null) {
            // getHideCount() is taken as the adapter position of the first visible child, so child
            // i maps to position firstShowPosition + i.
            int firstShowPosition = scrollListener.getHideCount();
            try {
                for (int i = 0; listView != null && i < listView.getChildCount(); i++) {
                    View child = listView.getChildAt(i);
                    int pos = (int) getItemId(firstShowPosition + i);
                    // getItemId is cut to int before the comparison, so ids outside the int range
                    // never match.
                    if (pos == gameId) {
                        return child;
                    }
                }
            } catch (Exception e) {
                // A failure here is only logged, and the method then returns null as if nothing
                // were found.
                Logger.printStackTrace(e);
            }
        }
        return view;
    }

    /**
     * 设置滚动监听事件
     *
     * @param scrollListener
     */
    public void setListener(LoadMoreScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 设置所有位置的view的列表对象
     *
     * @param listView
     */
    public void setUser(AbsListView listView) {
        this.listView = listView;
    }

    /**
     * 设置所有位置的view的列表对象和滚动监听事件
     *
     * @param listView
     * @param scrollListener
     */
    public void setUser(AbsListView listView, LoadMoreScrollListener scrollListener) {
        this.listView = listView;
        this.scrollListener = scrollListener;
    }
}
