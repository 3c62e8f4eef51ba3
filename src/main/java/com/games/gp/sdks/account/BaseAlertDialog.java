/*
 * Builds a dialog frame in code: a title bar with an optional back button, a centre area and a
 * bottom bar, stacked in one RelativeLayout container, plus a shared wait spinner and toast
 * helper. The constructor sets the dialog style, fetches the drawable helper, then calls
 * setWidget, which creates every view and the wait dialog. Because of that, the public layout
 * fields and the wait methods are usable as soon as construction returns. Subclasses fill rlCenter
 * and rlBottom, and they can leave out the back button by overriding needBackKey.
 */
package com.games.gp.sdks.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.games.gp.sdks.Sysgetter;

/**
 * AlertDialog基类，主要实现了顶部导航、中部主体和底部操作栏三大基本模块
 * 其中顶部导航只包含标题和返回按钮
 */
public class BaseAlertDialog extends Dialog {
	private static final RelativeLayout.LayoutParams RL_WRAP_PARENT = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	public Context    mContext  = null;
	/** 顶部导航 */
	public RelativeLayout rlTop   = null;
	/** 中部主体 */
	public RelativeLayout rlCenter    = null;
	/** 底部操作栏 */
	public RelativeLayout rlBottom  = null;
	/** 容器 */
	public RelativeLayout rlContainer    = null;
	/** 返回按钮 */
	private ImageView imgBtnBack = null;
	/** 标题 */
	public TextView tvTitle        = null;
	/** 等待框 */
	private SDKProgressBarDialog pbWait          = null;
	/** 图片管理类相关 */
	protected SDKDrawableUtil util    = null;

	public BaseAlertDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		// requestFeature must run before any content is set on the window, so it comes first in
		// the constructor.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// A tap outside the dialog does not cancel it.
		this.setCanceledOnTouchOutside(false);

		mContext = context;
		util  = SDKDrawableUtil.getInstance(mContext);

		loadResource();
		setWidget();
	}

	/**
	 * Set by the field initializer, which Java runs after the super constructor and before the
	 * constructor body, so it already exists when setWidget attaches it to the back button. It
	 * shows the pressed drawable on every touch event except up, cancel, outside and hover-exit,
	 * which clear it. Returning false lets the click listener still fire.
	 */
	protected View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			view.setBackgroundDrawable(event.getAction() == MotionEvent.ACTION_CANCEL
										|| event.getAction() == MotionEvent.ACTION_OUTSIDE
										|| event.getAction() == MotionEvent.ACTION_UP
										|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT
									? null : util.getDrawable("assets/pic/draw_btn_ck_bg.png"));
			return false;
		}
	};

	private void loadResource() {
	}

	private View setWidget() {
		pbWait = new SDKProgressBarDialog(mContext);

		DisplayMetrics dm = Sysgetter.getDisplayMetrics();

		rlContainer = new RelativeLayout(mContext);
		rlContainer.setBackgroundColor(0xFFF7F3E7);
		// The frame is 80% of the screen width, truncated: a 1080-pixel-wide screen gives 864.
		RelativeLayout.LayoutParams containerLP = new RelativeLayout.LayoutParams((int)(dm.widthPixels*0.8), RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlContainer.setLayoutParams(containerLP);

		rlTop = new RelativeLayout(mContext);
		// The ids 0x100C, 0x100F and 0x1012 serve as anchors for the BELOW rules, which chain top,
		// centre and bottom vertically.
		rlTop.setId(0x100C);
		rlTop.setBackgroundDrawable(util.getDrawable("assets/pic/draw_top_bg.png"));
		RelativeLayout.LayoutParams topLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		topLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlTop.setLayoutParams(topLP);

		imgBtnBack = new ImageView(mContext);
		imgBtnBack.setPadding(0, 0, 0, 0);
		imgBtnBack.setBackgroundDrawable(null);
		RelativeLayout.LayoutParams backBtnLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		backBtnLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backBtnLP.addRule(RelativeLayout.CENTER_VERTICAL);
		backBtnLP.setMargins(10, 0, 0, 0);
		imgBtnBack.setLayoutParams(backBtnLP);
		imgBtnBack.setOnTouchListener(onTouchListener);
		imgBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		tvTitle = new TextView(mContext);
		tvTitle.setTextColor(0xFFFFFFFF);
		tvTitle.setTextSize(20);
		RelativeLayout.LayoutParams titleTVLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleTVLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		tvTitle.setLayoutParams(titleTVLP);

		// needBackKey runs during construction, so an override must not depend on the subclass's
		// own fields, which are not yet initialised at that point.
		if (needBackKey()) {
			rlTop.addView(imgBtnBack);
		}
		rlTop.addView(tvTitle);

		rlCenter = new RelativeLayout(mContext);
		rlCenter.setPadding(8, 8, 8, 8);
		rlCenter.setId(0x100F);
		RelativeLayout.LayoutParams centerLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		centerLP.addRule(RelativeLayout.BELOW, 0x100C);
		centerLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlCenter.setLayoutParams(centerLP);

		rlBottom = new RelativeLayout(mContext);
		rlBottom.setId(0x1012);
		RelativeLayout.LayoutParams bottomLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomLP.addRule(RelativeLayout.BELOW, 0x100F);
		rlBottom.setLayoutParams(bottomLP);

		// The order of addView does not decide vertical placement; the BELOW rules do. The
		// container is returned as the root of the built tree.
		rlContainer.addView(rlTop);
		rlContainer.addView(rlCenter);
		rlContainer.addView(rlBottom);
		return rlContainer;
	}

	/**
	 * 隐藏等待框
	 */
	public void hideWaitDialog() {
		// pbWait is created in setWidget, so this and the show methods work right after
		// construction.
		pbWait.dismiss();
	}

	protected boolean needBackKey() {
		return true;
	}

	protected void showToast(String text){
		SDKGameboxToast gameboxToast = SDKGameboxToast.getInstance(mContext);
		gameboxToast.show(text, 100);
	}
	/**
	 * 显示等待框，等待时显示内容为空
	 */
	public void showWaitDialog() {
		// Shows the wait dialog without setting a message here.
		pbWait.show();
	}

	/**
	 * 显示等待框，等待时显示内容为<code>message</code>
	 * @param message 提示
	 */
	public void showWaitDialog(String message) {
		pbWait.setMessage(message);
		pbWait.show();
	}

	/**
	 * 显示等待框，等待时显示内容为<code>message</code>，当点击返回键时提供了一次拦截<code>onCancelListener</code>
	 * @param message 消息
	 * @param onCancelListener 拦截器
	 */
	public void showWaitDialog(String message, DialogInterface.OnCancelListener onCancelListener) {
		pbWait.setMessage(message);
		// The listener is handed to the wait dialog before show, so a cancel during this showing
		// reaches it.
		pbWait.setOnCancelListener(onCancelListener);
		pbWait.show();
	}
}
