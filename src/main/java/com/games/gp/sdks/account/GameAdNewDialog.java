/*
 * Shows the eligible ads in a full-screen portrait dialog, one ad per page, and hands the list to
 * GameAdDialog when the screen is wider than it is tall. Each show call rebuilds the views, wires
 * the close and content clicks, and starts a background image download whose result comes back
 * through mHandler; currentCount is the page that all of these share. The close button advances
 * currentCount and calls show again until the list runs out. Tapping the ad opens a URL, an
 * app-store page or an in-app web view according to its type. A HomeWatcher dismisses the dialog
 * when Home is pressed and is stopped in dismiss.
 */
package com.games.gp.sdks.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.games.gp.sdks.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class GameAdNewDialog extends Dialog {
	private Context context=null;
	private RelativeLayout rlContent= null;
	private ImageView ivClose=null;
	private ImageView ivTitle=null;
	private ArrayList<AdData> dataList=null;
	protected SDKDrawableUtil util=null;
	private RelativeLayout root=null;
	private ImageView ivLoading=null;
	private TextView tvLoading=null;
	private ImageDownloader downloader=null;
	/**
	 * Lets only one tap act per page: show resets it and click sets it.
	 */
	private boolean isClick=false;
	private int RL_MP=RelativeLayout.LayoutParams.MATCH_PARENT;
	private int RL_WP=RelativeLayout.LayoutParams.WRAP_CONTENT;
	private int width;
	private int height;
	private HomeWatcher mHomeWatcher = null;
	/**
	 * Factor passed to SDKDrawableUtil for the bundled images, chosen in init from the shorter
	 * side of the screen.
	 */
	private float scale;
	
	

	private static final int LOAD_IMG_FAILED = 2;
	private static final int LOAD_IMG_SUCCESS = 4;
	private static final int CLOSE_PAGE = 5;

	// 类型
	/**
	 * 公告
	 */
	public final static int NOTICE_TYPE = 1;

	/**
	 * URL
	 */
	public final static int URL_TYPE = 3;
	/**
	 * 应用市场
	 */
	public final static int MARKET_TYPE = 5;
	/**
	 * 跳转界面
	 */
	public final static int JUMP_TYPE = 8;
	public final static int WEBVIEW_TYPE = 9;
	
	private String labLoading="";
	private String labLoadImageFail="";

	// AD对象
	private AdData adData = null;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_IMG_FAILED:
				try {
					int tag = msg.arg1;
					// The index tags the page asked for (showInitAd numbers the ads by position),
					// so a late result for an earlier page is dropped.
					if (tag != currentCount) {
						break;
					}
					tvLoading.setText(labLoadImageFail);
					tvLoading.setVisibility(View.VISIBLE);
					ivLoading.setImageDrawable(null);
					ivLoading.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case LOAD_IMG_SUCCESS:
				try {
					if (msg.arg1 != currentCount) {
						break;
					}
					ivLoading.setVisibility(View.GONE);
					ivLoading.setImageDrawable(null);
					tvLoading.setVisibility(View.GONE);
					// The bitmap becomes the background of rlContent and is drawn to fill that
					// box's bounds.
					Bitmap bitmap=(Bitmap) msg.obj;
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					rlContent.setBackgroundDrawable(drawable);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CLOSE_PAGE:
				dismiss();
				break;
			}
		}
		
	};
	/**
	 * Index of the page on screen; only refreshPage advances it.
	 */
	private int currentCount=0;
	
	public GameAdNewDialog(Context context,ArrayList<AdData> dataList) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		init(context,dataList);
	}
	private void init(Context context,ArrayList<AdData> dataList){
		this.labLoading=Res.getString(context, "loading");
		this.labLoadImageFail=Res.getString(context, "load_image_fail");
		this.context=context;
		downloader=new ImageDownloader(context);
		util=SDKDrawableUtil.getInstance(context);
		this.dataList=dataList;
		WindowManager wm=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		width=metrics.widthPixels;
		height=metrics.heightPixels;
		// In portrait the width picks the band: 1080 gives 1.0, 800 gives 0.6 and 600 gives 0.5.
		// In landscape the height picks 0.8, 0.5 or 0.3 instead.
		if (width<height) {
			if (width>=1000) {
				scale=1.0f;
			}else if(width>=720 && width<1000){
				scale=0.6f;
			}else{
				scale=0.5f;
			}
		}else{
			if (height>=1000) {
				scale=0.8f;
			}else if(height>=720 && height<1000){
				scale=0.5f;
			}else{
				scale=0.3f;
			}
		}
		// A failure to set up the watcher is only logged, and the dialog then has no Home
		// handling.
		try {
			mHomeWatcher = new HomeWatcher(context);
			mHomeWatcher
					.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
						@Override
						public void onHomePressed() {
							dismiss();
						}

						@Override
						public void onHomeLongPressed() {

						}
					});
			mHomeWatcher.startWatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Scales a design size in pixels by the same screen bands as init, using integer math:
	 * unchanged at 1000 or more, size*6/10 from 720, and size*5/10 below that. So getWidth(350) is
	 * 210 on an 800-wide portrait screen and 175 on a 600-wide one. Unlike scale, a landscape
	 * height of 1000 or more returns size unchanged rather than 0.8 of it.
	 */
	private int getWidth(int size){
		int scaled=0;
		if(width<height){
			if (width>=1000) {
				return size;
			}else if(width>=720 && width<1000){
				scaled=size*6;
			}else{
				scaled=size*5;
			}
		}else{
			if (height>=1000) {
				return size;
			}else if(height>=720 && height<1000){
				scaled=size*6;
			}else{
				scaled=size*5;
			}
		}
		return scaled/10;
	}
	@SuppressLint("NewApi")
	private void initUI(){
		// Builds the portrait page at five sixths of the screen width. With width 1080, the
		// content box is 900 wide and 900+350=1250 high, pushed down by getWidth(130) so the title
		// bar sits over its top.
		if (height>width) {
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width*5/6, RL_WP);
			root=new RelativeLayout(context);
			root.setLayoutParams(params);
			
			RelativeLayout rlMain=new RelativeLayout(context);
			RelativeLayout.LayoutParams params0=new RelativeLayout.LayoutParams(width*5/6, RL_WP);
			params0.addRule(RelativeLayout.CENTER_IN_PARENT);
			rlMain.setLayoutParams(params0);
			
			RelativeLayout topBg=new RelativeLayout(context);
			RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(width*5/6, RL_WP);
			params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			topBg.setLayoutParams(params1);
			
			ivTitle=new ImageView(context);
			RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(RL_MP, RL_WP);
			ivTitle.setLayoutParams(params2);
			params2.addRule(RelativeLayout.CENTER_VERTICAL);
			ivTitle.setBackgroundDrawable(util.getDrawable("assets/adImg/ad_title.png", scale));
			
			ivClose=new ImageView(context);
			RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(RL_WP, RL_WP);
			params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params3.addRule(RelativeLayout.CENTER_VERTICAL);
			ivClose.setLayoutParams(params3);
			// setScaleX and setScaleY exist only from API level 11; on older platforms the error
			// is caught and the close icon keeps its normal size.
			try {
				ivClose.setScaleX(1.5f);
				ivClose.setScaleY(1.5f);
			} catch (NoSuchMethodError e) {  
				e.printStackTrace();  
			}
			params3.setMargins(0, 0, getWidth(20), 0);
			ivClose.setBackgroundDrawable(util.getDrawable("assets/adImg/chacha.png", scale));
			
			rlContent=new RelativeLayout(context);
			RelativeLayout.LayoutParams params4=new RelativeLayout.LayoutParams((width*5/6), width*5/6+getWidth(350));
			params4.setMargins(0, getWidth(130), 0, 0);
			rlContent.setLayoutParams(params4);
			
			RelativeLayout rlLoading=new RelativeLayout(context);
			RelativeLayout.LayoutParams rlLoadingParams=new RelativeLayout.LayoutParams(RL_WP, RL_WP);
			rlLoadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			rlLoading.setLayoutParams(rlLoadingParams);
			
			ivLoading=new ImageView(context);
			// A fixed id is needed so that tvLoading can be placed RIGHT_OF the spinner.
			ivLoading.setId(0x5010);
			RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(getWidth(100), getWidth(100));
			ivLoading.setImageDrawable(util.getDrawable("assets/adImg/ad_loading.png",scale));
			ivLoading.setLayoutParams(params5);
			
			tvLoading=new TextView(context);
			tvLoading.setText(labLoading);
			tvLoading.setTextColor(Color.WHITE);
			tvLoading.setTextSize(16.0f);
			RelativeLayout.LayoutParams params6=new RelativeLayout.LayoutParams(RL_WP, RL_WP);
			params6.addRule(RelativeLayout.CENTER_VERTICAL);
			params6.addRule(RelativeLayout.RIGHT_OF, ivLoading.getId());
			tvLoading.setLayoutParams(params6);
			
			topBg.addView(ivTitle);
			topBg.addView(ivClose);
			
			rlLoading.addView(ivLoading);
			rlLoading.addView(tvLoading);
			
			// Add order sets drawing order: the content is drawn first, then the title bar and the
			// loading indicator over it.
			rlMain.addView(rlContent);
			rlMain.addView(topBg);
			rlMain.addView(rlLoading);
			root.addView(rlMain);
			
			// Replaces whatever the previous page built, so each show starts from fresh views and
			// listeners.
			setContentView(root);
			AnimationUtil.getInstance().rotateView(ivLoading, 0, 359, 4000, getWidth(100),getWidth(100),true);
		}else{
			try {
				// In landscape, this dialog closes and GameAdDialog takes the same list.
				dismiss();
				new GameAdDialog(context, dataList).show();
			} catch (Exception e) {
				dismiss();
				e.printStackTrace();
			}
		}
	}
	@Override
	public void show() {
		// The window is shown before it is built; when refreshPage calls this again, initUI and
		// loadPic run anew for the new currentCount.
		super.show();
		try {
			isClick=false;
			Window window=getWindow();
			window.setBackgroundDrawable(util.getDrawable("assets/adImg/translate.png"));
			initUI();
			// A listener failure is only logged, so the image still loads.
			try {
				setFunction();
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadPic();
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(CLOSE_PAGE);
		}
	}
	@Override
	public void dismiss() {
		try {
			if (mHomeWatcher != null) {
				mHomeWatcher.stopWatch();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.dismiss();
	}
	/**
	 * Downloads only the image of the ad on screen when called (the page is read on the dialog's
	 * thread) on a worker thread and passes the result to mHandler,
	 * which updates the views on its own thread. Past the last ad it closes the dialog instead.
	 * arg1 is 0 for a single ad and otherwise the ad's index.
	 */
	private void loadPic(){
		// Captured here so the thread works on the page that was current at the call, even if the
		// close button advances currentCount meanwhile.
		final int page=currentCount;
		new Thread(){
			public void run() {
				int count=dataList.size();
				if (page<count) {
					AdData ad=dataList.get(page);
					try {
						Bitmap bitmap=downloader.getPic(ad.getImage());
						if (null!=bitmap) {
							Message msg=new Message();
							// With a single ad the tag is 0, matching currentCount 0 whatever
							// index that ad holds.
							if (dataList.size()==1) {
								msg.arg1=0;
							}else{
								msg.arg1=ad.getIndex();
							}
							msg.obj=bitmap;
							msg.what=LOAD_IMG_SUCCESS;
							mHandler.sendMessage(msg);
						}else{
							Message msg=new Message();
							if (dataList.size()==1) {
								msg.arg1=0;
							}else{
								msg.arg1=ad.getIndex();
							}
							msg.what=LOAD_IMG_FAILED;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					mHandler.sendEmptyMessage(CLOSE_PAGE);
				}
			};
		}.start();
	}
	private void setFunction(){
		// The close icon moves to the next ad rather than closing; the dialog closes only after
		// the last one.
		ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshPage();
			}
		});
		rlContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isClick) {
					try {
						click();
					} catch (Exception e) {
						dismiss();
					}
				}
			}
		});
	}
	private void refreshPage(){
		try {
			// With 3 ads, closing pages 0 and 1 shows pages 1 and 2; closing page 2 makes
			// currentCount 3 and the dialog closes.
			currentCount++;
			if (currentCount<dataList.size()) {
				show();
			}else{
				mHandler.sendEmptyMessage(CLOSE_PAGE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(CLOSE_PAGE);
		}
	}
	private void click(){
		// The page is marked as used before acting, so repeated taps on it do nothing until show
		// runs again.
		isClick=true;
		int itemIndex = currentCount;
		try {
			adData = dataList.get(itemIndex);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(CLOSE_PAGE);
			return;
		}
		Logger.i("click() + itemIndex = " + itemIndex);

		// Only URL_TYPE, MARKET_TYPE and WEBVIEW_TYPE act; any other type just uses up the tap.
		if (adData != null) {
			if (adData.getType() == URL_TYPE) {
				try {
					String url = adData.getValue();
					if (!url.contains("?")) {
						url += "?";
					}
					url = UrlUtils.getInstance(context).formatUrl(url);
					Tools.callWebBrowser(context, url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (adData.getType() == MARKET_TYPE) {
				try {
					if (!"".equals(adData.getValue())) {
						goToMarket(adData.getValue());
					} else {
						Toast.makeText(
								context,
								Res.getString(Global.gameContext,
										"exit_game_market_failed"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(
							context,
							Res.getString(Global.gameContext,
									"exit_game_market_failed"), Toast.LENGTH_SHORT).show();
				}

			} else if (adData.getType() == WEBVIEW_TYPE) {
				try {
					String url = adData.getValue();
					if (!url.contains("?")) {
						url += "?";
					}
					url = UrlUtils.getInstance(context).formatUrl(url);
					HashMap<String, String> params = new HashMap<String, String>();
					// The game's activity data comes from the SDK callback as JSON; if that is
					// empty, the object form is requested and serialised. Non-empty data is
					// encrypted and sent with the ad id as the web view's parameters, and empty
					// data is sent as an empty string.
					String data = SDKCallbacks.mInf.GetActivityNeedDataJson();
					if ("".equals(data)) {
						ActivityData ad = SDKCallbacks.mInf
								.GetActivityNeedData();
						if (null != ad) {
							data = ad.toJson();
						}
					}
					data = "".equals(data) ? "" : EncryptUtil.encrypt(data);
					params.put("data", data);
					params.put("id", adData.getId() + "");
					Tools.showWebViewByDialog(url, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * value has the form market;package, split on an ASCII or a full-width semicolon, ASCII
	 * checked first, and only the first two parts are used; store.app;game.app opens game.app's
	 * details page in store.app. A value like store.app; has no second part, so the index throws
	 * outside this method's try, and click's catch shows the market-failed toast.
	 */
	private void goToMarket(String value) {
		if ("".equals(value)) {
			Toast.makeText(this.context,Res.getString(this.context, "lab_package_null"),Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (!value.contains("；") && !value.contains(";") ) {
				Toast.makeText(this.context,Res.getString(this.context, "lab_package_error"),Toast.LENGTH_SHORT).show();
				return;
			}
			String strMarket = "";
			String strPackage = "";
			if (value.contains(";")) {
				strMarket = value.split(";")[0];
				strPackage = value.split(";")[1];
			} else if (value.contains("；")) {
				strMarket = value.split("；")[0];
				strPackage = value.split("；")[1];
			}
			Logger.i("strMarket =" + strMarket);
			Logger.i("strPackage =" + strPackage);
			try {
				if (!"".equals(strMarket) && !"".equals(strPackage)) {
					Uri uri = null;
					// The intent targets the named market package; if that package is not
					// installed, the download-failed toast is shown instead.
					if (Tools.isInstall(context, strMarket)) {
						uri = Uri.parse("market://details?id=" + strPackage);
						Tools.startIntent(context, uri, strMarket);
					} else {
						Toast.makeText(
								context,
								Res.getString(Global.gameContext,
										"exit_game_download_failed"), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(
							context,
							Res.getString(Global.gameContext,
									"exit_game_market_failed"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				
				Toast.makeText(
						context,
						Res.getString(Global.gameContext,
								"exit_game_market_failed"), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
