/*
 * Base dialog that measures the screen at construction and keeps its size and a scale factor keyed
 * on the shorter side. Subclasses use these to shrink pixel sizes on smaller displays. Two helpers
 * apply the same thresholds with their own integer ratios.
 */
package com.games.gp.sdks.account;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.games.gp.sdks.Sysgetter;

/**
 * Dialog基类，作用如下：
 * 1、屏幕尺寸对比从而设置缩放级别，现设置为如下：<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;(1)大于等于1000像素：1<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;(2)大于等于720像素且小于1000像素：0.7<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;(3)小于720像素：0.4
 */
public class BaseDialog extends Dialog {
	/**
	 * The four constants alias the same two ViewGroup values, so subclass code can use either
	 * prefix.
	 */
	protected static final int RL_MP = LayoutParams.MATCH_PARENT;
	protected static final int RL_WP = LayoutParams.WRAP_CONTENT;
	protected static final int LL_MP = LayoutParams.MATCH_PARENT;
	protected static final int LL_WP = LayoutParams.WRAP_CONTENT;
	/** 图片管理类相关 */
	protected SDKDrawableUtil util = null;
	/** 设备参数信息*/
	protected DisplayMetrics dm = null;
	/** 宽度 */
	protected int width;
	/** 高度 */
	protected int height;
	/** 缩放尺寸 */
	protected float scale;

	protected Context context;
	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		util   = SDKDrawableUtil.getInstance(context);

		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The constructor is the only place in this class that computes width, height and scale.
		calc();
	}

	private void calc() {
		dm = Sysgetter.getDisplayMetrics();
		width  = dm.widthPixels;
		height = dm.heightPixels;

		// Whichever side is shorter picks the bucket. On a square screen the height branch is
		// taken, with the same value.
		if(width < height) {
			if (width >= 1000) {
				scale = 1f;
			}else if(width>=720 && width<1000) {
				scale = 0.7f;
			}else {
				scale = 0.4f;
			}
		}else {
			if (height >= 1000) {
				scale = 1f;
			}else if(height>=720 && height<1000) {
				scale = 0.7f;
			}else {
				scale = 0.4f;
			}
		}
	}

	/** 获得缩放后的宽度 */
	protected int adapterWidth(int width) {
		if(this.width < this.height) {
			if (this.width >= 1000) {
				return width;
			}else if(this.width>=720 && this.width<1000) {
				// Multiplies before dividing, so the result truncates only once: on a 720x1280
				// portrait screen, adapterWidth(301) gives 301*7/10 = 210.
				return width*7/10;
			}else {
				return width*4/10;
			}
		}else{
			if (this.height >= 1000) {
				return width;
			}else if(this.height>=720 && this.height<1000) {
				return width*7/10;
			}else {
				return width*4/10;
			}
		}
	}

	/** 获得缩放后的宽度 */
	protected int getWidth(int width) {
		if(this.width < this.height) {
			if (this.width >= 1000) {
				return width;
			}else if(this.width>=720 && this.width<1000) {
				// Uses 6/10 and 5/10 rather than the scale factors, so on the same 720-wide screen
				// getWidth(300) returns 180, and below 720 it returns half rather than 0.4.
				return width*6/10;
			}else {
				return width*5/10;
			}
		}else{
			if (this.height >= 1000) {
				return width;
			}else if(this.height>=720 && this.height<1000) {
				return width*6/10;
			}else {
				return width*5/10;
			}
		}
	}
}
