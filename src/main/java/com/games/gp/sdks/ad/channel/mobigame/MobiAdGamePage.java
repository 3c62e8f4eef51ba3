/*
 * Shows one image ad as a full-screen translucent dialog. The constructor records the newest page
 * in the static Instance, reads the screen metrics and fetches the background bitmap. The view
 * tree is built only in show, after super.show. There the image is scaled to fit the screen and a
 * close button area is placed at the top left. Tapping the image opens mData.value in a browser or
 * the Play Store, reports OnAdClick and dismisses. Every dismiss after setup reports OnAdClose to
 * the listener.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.account.SDKDrawableUtil;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;

@SuppressLint("InlinedApi")
public class MobiAdGamePage extends Dialog {
	/**
	 * Overwritten by each new page; nothing shown here clears it when a page is dismissed.
	 */
	public static MobiAdGamePage			Instance;
	private MobiGame.MobiAdListener		mListener;
	private Context context = null;
	private ImageView ivClose = null;
	private MobiGameAdItem mData = null;
	protected SDKDrawableUtil util = null;

	private RelativeLayout  root = null;
	private ImageView       ivBackground = null;

	private Bitmap          bmBackground = null;

	private int      RL_WP        = RelativeLayout.LayoutParams.WRAP_CONTENT;

	private DisplayMetrics dm    = null;

	public MobiAdGamePage(Context context, MobiGameAdItem item, MobiGame.MobiAdListener mListener) {
		// Uses the platform's fullscreen translucent no-title theme, so the system backdrop does
		// not hide what is behind the dialog.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		mData = item;
		Instance = this;
		this.mListener = mListener;
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		util = SDKDrawableUtil.getInstance(context);

		// The default display's pixel size drives both the image scale in initUI and the
		// close-button offsets.
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		bmBackground = new ImageDownloader(context).getAdPic(mData.imageUrl);
	}

	private int width;
	private int height;
	private void initUI() {

		// The smaller of the two ratios is used so the whole image fits on screen. With a
		// 1080x1920 screen and a 540x1200 bitmap, the ratios are 2.0 and 1.6, so scale is 1.6,
		// giving 864x1920.
		float scaleWidth = (1.0f * dm.widthPixels) / bmBackground.getWidth();
		float scaleHeight = (1.0f * dm.heightPixels) / bmBackground.getHeight();

		float scale = scaleWidth;
		if (scaleWidth > scaleHeight)
		{
			scale = scaleHeight;
		}

		width = (int) (bmBackground.getWidth() * scale);
		height = (int) (bmBackground.getHeight() * scale);

		int left = 0;
		int top = 0;
		Logger.d("bmBackground.getWidth()==" + bmBackground.getWidth());
		Logger.d("bmBackground.getHeight()==" + bmBackground.getHeight());
		Logger.d("width==" + width);
		Logger.d("height==" + height);
		Logger.d("scale==" + scale);
		RelativeLayout.LayoutParams llp =null;

		// root takes the scaled image size and a black background, and the image view of the same
		// size is centered in it.
		llp = new RelativeLayout.LayoutParams(width,height);
		root=new RelativeLayout(context);
		root.setBackgroundColor(Color.BLACK);
		root.setLayoutParams(llp);

		llp = new RelativeLayout.LayoutParams(width,height);
		llp.addRule(RelativeLayout.CENTER_IN_PARENT);
		ivBackground=new ImageView(context);
		ivBackground.setLayoutParams(llp);
		ivBackground.setImageBitmap(bmBackground);

		llp = new RelativeLayout.LayoutParams(RL_WP,RL_WP);
		llp.addRule(RelativeLayout.CENTER_IN_PARENT);
		ivClose=new ImageView(context);
		Drawable dclose=util.getDrawable("assets/adImg/chacha.png");
		// Margins are the image's offset from the screen edge plus 20 px; in the 1080x1920
		// example, left = (1080-864)/2+20 = 128 and top = (1920-1920)/2+20 = 20.
		left = ((dm.widthPixels - width) / 2 + 20);
		top = ((dm.heightPixels - height) / 2 + 20);
		Logger.d("left:" + left);
		Logger.d("top:" + top);
		llp.setMargins(left,top,0,0);
		ivClose.setLayoutParams(llp);
		ivClose.setBackgroundDrawable(dclose);

		RelativeLayout rl_close=new RelativeLayout(context);
		// The clickable square is a sixth of the height in landscape, or an eighth of the width in
		// portrait and square, e.g. 1920x1080 gives 180 and 1080x1920 gives 135.
		int size=dm.widthPixels>dm.heightPixels?(dm.heightPixels/6):(dm.widthPixels/8);
		llp = new RelativeLayout.LayoutParams(size,size);
		llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		llp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		rl_close.setLayoutParams(llp);
		rl_close.addView(ivClose);
		// The click listener sits on the container, so a tap anywhere in the square closes the
		// dialog, not only a tap on the icon.
		rl_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobiAdGamePage.this.dismiss();
			}
		});



		root.addView(ivBackground);
		root.addView(rl_close);

		setContentView(root);
	}
	private void setFunction() {
		// This listener fires for every dismiss after setup, so an image click reports OnAdClick
		// and then OnAdClose.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if(mListener!=null){
					mListener.OnAdClose();
				}
			}
		});
		ivBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					if(mData.value.startsWith("http")) {
						Tools.callWebBrowser(Global.gameContext,mData.value);
					}
					else if(!mData.value.startsWith("www")){
						Uri uri = Uri.parse("market://details?id=" + mData.value);
						Tools.startIntent(Global.gameContext, uri, "com.android.vending");
					}
					else{
						Tools.callWebBrowser(AdSDKApi.GetContext(),mData.value);
					}
				} catch (Exception e) {
				}
				// Any exception above, including one from a null value, is swallowed, so the click
				// is still reported and the dialog still dismissed.
				if (mListener != null)
					mListener.OnAdClick();
				dismiss();
			}
		}); 
	}


	@SuppressLint("NewApi")
	@Override
	public void show() {
		// The UI is built after super.show. If building fails, for example when the background
		// bitmap is null, the dialog is dismissed before the dismiss listener is set, so the
		// listener is told OnAdFail instead of OnAdClose.
		super.show();
		try {
			// The window background is replaced before the content is built, inside the try, so a
			// failure here also goes to OnAdFail.
			getWindow().setBackgroundDrawable(util.getDrawable("assets/adImg/translate.png"));
			initUI();
			setFunction();
		} catch (Exception e) {
			e.printStackTrace();
			if (mListener != null)
				mListener.OnAdFail(e.toString());
			dismiss();
		}
	}
}
