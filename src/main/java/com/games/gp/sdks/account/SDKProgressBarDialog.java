/*
 * Shows a borderless panel dialog with a spinning progress bar and a white line of text, and keeps
 * the user from cancelling it until a delay has passed. show() puts the prebuilt layout in place,
 * turns cancelling off and posts a delayed task. If the dialog is still showing when that task
 * runs, it sends a message to the handler, which turns cancelling back on. setCancelableTime must
 * be called before show() for its delay and listener to apply, and dismiss() drops the pending
 * task, any queued message and both listeners.
 */
package com.games.gp.sdks.account;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SDKProgressBarDialog extends Dialog {
	/**本地处理改变取消的消息*/
	private static final int MSG_CHANGE_CANCELABLE = 1 ;
	/*上下文*/
	private Context mContext = null ;
	/*图片引用*/
	private SDKDrawableUtil util = null ;
	/*根容器*/
	private LinearLayout root = null ;
	/*进度条*/
	private ProgressBar pbWait = null ;
	/*信息文本显示*/
	private TextView tvMsg = null ;
	/*取消对话框前时间*/
	private int cancelableTime = 8 ;
	/*默认描述*/
	private String strDefaultMsg = null ;
	/*取消监听*/
	private onCancelProgressBarDialog listener = null ;
	/*异步运行可取消*/
	private Runnable runChangeCancelable = new Runnable() {
		@Override
		public void run() {
			// If the dialog closed before the delay ran out, no message is sent and cancelling
			// stays off.
			if(SDKProgressBarDialog.this.isShowing()){
				mHandler.sendEmptyMessage(MSG_CHANGE_CANCELABLE);
			}
		}
	};
	/*本地处理消息*/
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_CHANGE_CANCELABLE :
					setCancelable(true);
					break ;
			}
		}
	} ;
	/**
	 * 构建
	 * @param context 上下文
	 */
	public SDKProgressBarDialog(Context context) {
		this(context, false);
	}
	/**
	 * 构建
	 * @param context 上下文
	 * @param cancelable 默认是否可取消
	 */
	public SDKProgressBarDialog(Context context, boolean cancelable) {
		super(context,android.R.style.Theme_Panel);
		// The title feature has to be requested before show() calls setContentView, because a
		// window feature cannot be requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.mContext = context ;
		util = SDKDrawableUtil.getInstance(mContext);
		// loadResource must run before init, because init puts strDefaultMsg into the text view.
		loadResource();
		setCancelable(cancelable);
		init();
	}
	/**
	 * 初始化信息
	 */
	private void init(){
		root = new LinearLayout(mContext) ;
		root.setPadding(16, 16, 16, 16);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setBackgroundDrawable(util.getDrawable("assets/pic/draw_pb_bg.png"));
		root.setGravity(Gravity.CENTER);
		pbWait = new ProgressBar(mContext, null, android.R.attr.progressBarStyle);
		tvMsg = new TextView(mContext) ;
		tvMsg.setText(strDefaultMsg);
		tvMsg.setTextSize(24f);
		tvMsg.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(15, 0, 0, 0);
		params.gravity = Gravity.CENTER_VERTICAL ;
		tvMsg.setLayoutParams(params);
		root.addView(pbWait);
		root.addView(tvMsg);
	}
	/**
	 * 加载资源
	 */
	private void loadResource(){
		strDefaultMsg = Res.getString(mContext, "lab_wait") ;
	}

	@Override
	public void cancel() {
		if(listener != null){
			// The listener is called before super.cancel(), which goes on to dismiss the dialog,
			// and the overridden dismiss() sets listener to null.
			listener.onCancel();
		}
		super.cancel() ;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Passing null removes every pending callback and message, so a dismissed dialog does not
		// later become cancelable.
		mHandler.removeCallbacksAndMessages(null);
		listener = null ;
		setOnCancelListener(null);
	}
	/**
	 * 设置可取消对话框的时间
	 * @param cancelableTime 可取消时间（秒）
	 * @param listener 取消对话框监听
	 */
	public void setCancelableTime(int cancelableTime,onCancelProgressBarDialog listener){
		this.cancelableTime = cancelableTime ;
		this.listener = listener ;
	}
	/**
	 * 设置对话框信息
	 * @param msg 信息
	 */
	public void setMessage(String msg){
		tvMsg.setText(msg);
	}

	@Override
	public void show() {
		super.show();
		setContentView(root);
		// Cancelling stays off for the whole delay, whatever the constructor or an earlier call
		// set.
		this.setCancelable(false);
		mHandler.postDelayed(runChangeCancelable, cancelableTime*1000);//cancelableTime秒后设置为可取消
	}
	/**可取消对话框接口*/
	public interface onCancelProgressBarDialog{
		/**取消后回调*/
		public void onCancel() ;
	}
}
