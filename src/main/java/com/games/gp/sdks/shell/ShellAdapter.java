/*
 * Builds the shell screen: a pager of big shell images with a row of dots that advances itself
 * every 4 seconds, next to a grid of four small shell buttons. The two halves sit side by side
 * when the display is wider than tall and are stacked otherwise. initView must run first, since it
 * sets act and smallViews, which the other methods use. A click either enters the game or, for an
 * item whose package is not installed, logs the click on a background thread and opens its link;
 * small clicks rebuild the grid. OnInstall rebuilds the grid and drops one installed page from the
 * pager.
 */
package com.games.gp.sdks.shell;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.SDKDrawableUtil;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;

import java.util.ArrayList;
import java.util.List;

public class ShellAdapter {

    private Activity act;

    /**
     * Column holding the two rows of small buttons; Refresh empties and refills it.
     */
    private LinearLayout smallViews = null;

    /**
     * Pages in display order, shared by the pager adapter, the auto-advance handler, the page
     * click handlers and OnInstall; removing an entry removes that page.
     */
    private List<View> mListViews = new ArrayList<View>();

    /**
     * Kept as a field so OnInstall can tell the pager that mListViews changed.
     */
    private PagerAdapter adapter = null;

    // 竖屏分为两横排，横屏一竖排
    private RelativeLayout CreateBigShell(boolean shouldHorizontal) {
        RelativeLayout bigParent = new RelativeLayout(act);
        // Zero size on the main axis with weight 1 makes this half take its share of the row or
        // column; smallViews does the same, so the two halves split the screen evenly.
        LinearLayout.LayoutParams bigp = null;
        if (shouldHorizontal) {
            bigp = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            bigp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0);
        }
        bigp.weight = 1;
        bigParent.setLayoutParams(bigp);
        final ViewPager mViewPager = new ViewPager(act);

        final List<ShellItem> items = ShellManager.GetAllBigShells(act);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        mViewPager.setLayoutParams(lp);
        bigParent.addView(mViewPager);

        // One dot per item, index-matched to the pages as they are built.
        final List<ImageView> points = new ArrayList<ImageView>();
        LinearLayout llPoints = new LinearLayout(act);
        llPoints.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,// If set to MATCH_PARENT width will be full screen
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        //Let RelativeLayout child view horizontal center
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.setMargins(0, 0, 0, 30);
        llPoints.setLayoutParams(rl);
        bigParent.addView(llPoints);

        SDKDrawableUtil drawableUtil = SDKDrawableUtil.getInstance(act);
        // The selected page's dot shows baidian and every other dot shows heidian; all dots start
        // as heidian until a page is selected.
        final Drawable heidian = drawableUtil.getDrawable("assets/adImg/ad_heidian.png");
        final Drawable baidian = drawableUtil.getDrawable("assets/adImg/ad_baidian.png");

        // 声明一个Adapter
        adapter = new PagerAdapter() {

            // 要显示的子View的数量
            // The pages left: OnInstall drops a page from mListViews, not from items.
            @Override
            public int getCount() {
                return mListViews.size();
            }

            // A page that OnInstall dropped is gone; the others move to their new index.
            @Override
            public int getItemPosition(Object object) {
                int position = mListViews.indexOf(object);
                return position < 0 ? POSITION_NONE : position;
            }

            // 判断是否由对象生成界面
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so identity is the
                // test.
                return view == object;
            }

            // 滑出屏幕的时候销毁当前的条目
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            // 要显示的条目
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(mListViews.get(position), 0);
                // Page views come from mListViews and are reused, not recreated; index 0 only sets
                // the order among the pager's own children.
                return mListViews.get(position);
            }
        };


        // 因为要实现可以手动滑动ViewPage，还有自动的切换 所以需要handler
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // 让ViewPage循环滑动
                if (msg.what == 1) {
                    // 让ViewPager 是下一页切换
                    if (mViewPager != null && mListViews.size() > 0) {
                        // Wraps from the last page to the first, e.g. 3 pages at index 2 gives
                        // (2+1)%3 = 0. The next tick is scheduled by onPageSelected, so with one
                        // page the item never changes and auto-advance stops; with none left
                        // nothing moves.
                        mViewPager.setCurrentItem(
                                (mViewPager.getCurrentItem() + 1) % mListViews.size());
                    }

                }

            }

        };

        // First advance comes 4000 ms after the pager is built; later ones are queued by
        // onPageSelected.
        handler.sendEmptyMessageDelayed(1, 4000);
        // 给ViewPage的滑动设置监听 这个方法已经过期
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Whether the page changed by swipe, tick or click, the pending tick is cleared and
            // requeued, so the next advance comes 4000 ms after the latest change; with no dots
            // the loop body never runs and nothing is requeued.
            @Override
            public void onPageSelected(int position) { // 被选中
                for (int i = 0; i < points.size(); i++) {
                    if (i == position) {
                        points.get(i).setImageDrawable(baidian);
                    } else {
                        points.get(i).setImageDrawable(heidian);
                    }

                    // 改变点的同时也要改变消息，为了后续的循环滑动，如果不改变，循环滑动只会在第一次滑动完成以后终止
                    // 先把消息移除了，有可能在滑动ViewPage的时候是没有过消息的
                    handler.removeMessages(1);

                    handler.sendEmptyMessageDelayed(1, 4000); // 再重新开始发消息
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });


        for (int i = 0; i < items.size(); i++) {

            final ShellItem item = items.get(i);
            // Each page is a full-size button drawn with the item's image and tagged with the
            // item, so OnInstall can find its package later.
            ImageButton b = new ImageButton(act);

            b.setLayoutParams(new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            b.setBackground(new BitmapDrawable(ShellManager.GetDrawable(act, item)));

            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnClick(item);
                    
                    // After the click the pager moves on one page, wrapping as the handler does.
                    mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mListViews.size());
                }
            });

            mListViews.add(b);

            b.setTag(item);

            ImageView p = new ImageView(act);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp1.setMargins(5, 5, 5, 5);
            p.setLayoutParams(lp1);

            p.setImageDrawable(heidian);

            points.add(p);

            llPoints.addView(p);

        }

        // Set after mListViews is filled, so the first getCount already sees every page.
        mViewPager.setAdapter(adapter);

        return bigParent;
    }

    /**
     * Always makes four buttons in two rows of two, cycling through the small items: with three
     * items the buttons show items 0, 1, 2, 0, and with one item it repeats four times. Needs a
     * non-empty list because of i % items.size(), and needs smallViews to exist.
     */
    private void CreateSmallShell() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        List<ShellItem> items = ShellManager.GetAllSmallShells(act);
        LinearLayout child = null;
        for (int i = 0; i < 4; i++) {
            final ShellItem item = items.get(i % items.size());
            // A new row starts at buttons 0 and 2; buttons 1 and 3 join the row just made.
            if (i % 2 == 0) {
                child = new LinearLayout(act);
                LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0);
                cp.weight = 1;
                child.setLayoutParams(cp);

                // 第一第二个并排，第三个四个并排，逻辑上都是纵向控件
                child.setOrientation(LinearLayout.HORIZONTAL);

                smallViews.addView(child);
            }
            ImageButton b = new ImageButton(act);
            // All four buttons share one params object with weight 1, so the buttons in a row
            // split its width equally.
            b.setLayoutParams(lp);
            child.addView(b);

            if (i == 1) {
                // The top-right button (index 1) pulses between 100% and 110% around its centre,
                // 280 ms each way, forever.
                Animation animation = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setDuration(280);
                b.setAnimation(animation);
            }

            b.setBackground(new BitmapDrawable(ShellManager.GetDrawable(act, item)));
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnClick(item);
                }
            });
        }
    }

    private void OnClick(final ShellItem item) {
        if (item == null)
            return;
        final String hyperLink = item.getPgName();
        // An installed package or an empty link goes straight to the game; only the other case
        // logs a click, opens a link and counts an ignore.
        if (Tools.isInstall(act, item.getPgName()) || TextUtils.isEmpty(hyperLink)) {
            ShellManager.entryGame(act);
        } else {
            // The click log goes out on its own thread and its result is only written to the log;
            // the logged name stops at the first '&', e.g. com.a.b&x=1 is sent as com.a.b.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String pkg = item.getPgName();
                    if (pkg.contains("&")) {
                        pkg = pkg.substring(0, pkg.indexOf("&"));
                    }
                    ADNet net = new ADNet(AdSDKApi.GetContext());
                    boolean sent = !TextUtils.isEmpty(net.SendAdResult(
                            "shell_click", PushType.Other, 0, pkg));
                    Logger.i("send shell_click log result : " + sent);
                }
            }).start();
            
            // 如果是跳转到web端
            if (hyperLink.startsWith("http")) {
                Tools.callWebBrowser(Global.gameContext, hyperLink);
            } else if (!hyperLink.startsWith("www")) {
                // 如果是 package name 跳转google play
                Uri uri = Uri.parse("market://details?id=" + hyperLink);
                Tools.startIntent(Global.gameContext, uri, "com.android.vending");
            } else {
                // 其他应用调用默认浏览器打开
                Tools.callWebBrowser(AdSDKApi.GetContext(), hyperLink);
            }

            // Counts another ignore on this item; small items then rebuild the grid from a fresh
            // ShellManager list, while big pages stay as they are.
            item.addIgnoreTime();
            if (!item.isBigImg()) {
                Refresh();
            }
        }
    }

    private void Refresh() {
        // CreateSmallShell picks items modulo the list size, so with no small items the current
        // grid is kept.
        if (ShellManager.GetAllSmallShells(act).size() == 0)
            return;
        smallViews.removeAllViews();
        CreateSmallShell();
        smallViews.requestLayout();
    }

    public void OnInstall() {
        Refresh();
        // Removes at most one page per call, the first whose package is now installed; breaking
        // right after remove also keeps the loop from skipping the entry that shifts into index i.
        for (int i = 0; i < mListViews.size(); i++) {
            Object obj = mListViews.get(i).getTag();
            if (obj == null || !(obj instanceof ShellItem))
                continue;
            ShellItem item = (ShellItem) obj;
            if (!TextUtils.isEmpty(item.getPgName()) && Tools.isInstall(act, item.getPgName())) {
                mListViews.remove(i);
                // Makes the pager call getItemPosition, which returns POSITION_NONE for the
                // removed view so that page is dropped.
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public View initView(Activity act) {
        this.act = act;
        WindowManager w = (WindowManager) this.act.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        w.getDefaultDisplay().getMetrics(metrics);
        // Wider than tall, e.g. 1920 by 1080, puts the halves side by side; otherwise the big
        // shell sits above the small one.
        boolean shouldHorizontal = metrics.widthPixels > metrics.heightPixels;
        RelativeLayout parent = new RelativeLayout(this.act);
        parent.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout container = new LinearLayout(this.act);
        RelativeLayout.LayoutParams containerp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        container.setLayoutParams(containerp);
        if (shouldHorizontal) {
            container.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            container.setOrientation(LinearLayout.VERTICAL);
        }
        parent.addView(container);

        RelativeLayout bigShell = CreateBigShell(shouldHorizontal);
        smallViews = new LinearLayout(this.act);
        LinearLayout.LayoutParams smallViewsp = null;
        if (shouldHorizontal) {
            smallViewsp = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT);

        } else {
            smallViewsp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
        }
        // Same zero-size-plus-weight scheme as bigParent, giving each half an equal share.
        smallViewsp.weight = 1;
        smallViews.setOrientation(LinearLayout.VERTICAL);
        smallViews.setLayoutParams(smallViewsp);

        // Close button pinned to the big shell's top right with 20 px margins; it enters the game
        // directly.
        final ImageButton b = new ImageButton(this.act);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShellManager.entryGame(ShellAdapter.this.act);

            }
        });

        RelativeLayout.LayoutParams b_lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        b_lp.setMargins(20, 20, 20, 20);
        b_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        b_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        b.setLayoutParams(b_lp);
        b.setBackgroundDrawable(SDKDrawableUtil.getInstance(act).getDrawable(
                "assets/ad/shell_close.png"));
        bigShell.addView(b);

        container.addView(bigShell);
        container.addView(smallViews);

        // Runs after smallViews is attached, since it fills smallViews with the rows.
        CreateSmallShell();

        return parent;
    }
}
