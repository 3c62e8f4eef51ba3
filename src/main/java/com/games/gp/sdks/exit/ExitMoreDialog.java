/*
 * Shows a full-screen list of promoted games taken from AdSDKApi.getAllPushDatas(). show() must
 * run first. It loads the list. On a null or empty list it reports no data through the callback,
 * logs "no fill" and dismisses. Otherwise it logs "display", builds the layout in code, scales the
 * icon size to the screen width and attaches the inner adapter. The adapter builds each row and
 * gives games that are not installed a Play Store button. It loads icons from its URL-keyed cache,
 * then the ImageDownloader, then a worker thread whose result reaches the list through a
 * main-thread Handler. Reward claims are stored in DataCenter preferences, one key per package.
 */
package com.games.gp.sdks.exit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.mobigame.GameShowData;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.share.OnResultListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-icon cache entry keyed by icon URL. It holds the bitmap once known, the ImageView of a row
 * that showed it, and a flag so only one download thread starts per icon.
 */
class ExitMoreAdapterTmp {
	public Bitmap bitmap;
	public ImageView imgIcon;
	public boolean isDownloading = false;
}

/**
 * View holder for one row; getView stores it as the row's tag, so a recycled row reuses its child
 * views instead of building them again.
 */
class ExitMoreAdapterItem {
	public RelativeLayout rlContent;
	public Button btnDown;
	public ImageView imgIcon;
	public TextView tvTitle;
	public TextView tvDesc;
	public TextView tvReward;
}

public class ExitMoreDialog extends Dialog {

	private Context mContext = null;
	/**
	 * Filled by show(). The adapter reads it without null checks, so the adapter is only attached
	 * after show() has checked that the list is not empty.
	 */
	private List<GameShowData> items = null;
	private ImageDownloader downloader = null;
	private ListView mListView = null;
	ExitMoreAdapter mAdapter = null;
	private DisplayMetrics mDisplayMetrics = null;
	/**
	 * Icon edge in pixels for a 720-pixel-wide screen; show() rescales it to the real width before
	 * any row is built.
	 */
	private int iconSize = 136;
	private OnResultListener mInstallListener = null;
	/**
	 * Receives the no-data report from show(); it has package access because
	 * ExitMoreRewardListener uses it to pay rewards.
	 */
	AdResultCallback mCallback;

	public ExitMoreDialog(Context context, AdResultCallback callback) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		Logger.e("Show App wall");
		mCallback = callback;
		mContext = context;
	}

	/**
	 * Builds a title bar one tenth of the screen height above a content area that fills the rest
	 * and holds the ListView. mDisplayMetrics must be set first. Example: heightPixels 1920 gives
	 * a 192-pixel title and a 1728-pixel content area.
	 */
	private void InitUI() {
		RelativeLayout pRLayout = new RelativeLayout(mContext);
		pRLayout.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		pRLayout.setLayoutParams(rlParam);

		int h = mDisplayMetrics.heightPixels / 10;
		RelativeLayout rlTitle = new RelativeLayout(mContext);
		rlTitle.setBackgroundColor(Color.WHITE);
		// Ids 1 and 2 let the RelativeLayout rules refer to these views; the BELOW rule with id 1
		// places the content under the title.
		rlTitle.setId(1);
		RelativeLayout.LayoutParams rlpTitle = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, h);
		rlTitle.setLayoutParams(rlpTitle);
		pRLayout.addView(rlTitle);

		RelativeLayout rlContent = new RelativeLayout(mContext);
		rlContent.setId(2);
		rlContent.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams rlParam_content = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, mDisplayMetrics.heightPixels - h);
		rlParam_content.addRule(RelativeLayout.BELOW, 1);
		rlContent.setLayoutParams(rlParam_content);
		// The margins go on the same params object that is already attached, so they still apply
		// at layout time.
		rlParam_content.setMargins(0, 8, 0, 8);
		pRLayout.addView(rlContent);

		//title
		TextView tvTitle = new TextView(mContext);
		tvTitle.setText("Fun Games");
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setTextSize(28);
		RelativeLayout.LayoutParams rlpParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlpParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		tvTitle.setLayoutParams(rlpParam);
		rlTitle.addView(tvTitle);

		//content
		mListView = new ListView(mContext);
		mListView.setDivider(new ColorDrawable(Color.BLACK));
		mListView.setDividerHeight(8);
		RelativeLayout.LayoutParams rlplList = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(rlplList);
		rlContent.addView(mListView);

		setContentView(pRLayout);
	}

	/**
	 * A stored value of 1 marks the game's reward as claimed; a missing key reads as 0, meaning
	 * not claimed.
	 */
	private boolean checkIsAlreadyGetReward(GameShowData itemData) {
		String key = "gmg_wall_" + Tools.getRealPackageName(itemData.packageName);
		int keyValue = DataCenter.GetIntFromSp(key, 0);
		return keyValue == 1;
	}

	/**
	 * Package-private so ExitMoreRewardListener can record a claim; it builds the same key as
	 * checkIsAlreadyGetReward.
	 */
	final void setAlreadyGetReward(GameShowData itemData) {
		String key = "gmg_wall_" + Tools.getRealPackageName(itemData.packageName);
		DataCenter.SetIntToSp(key, 1);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		AdSDKApi.removeInstallPkgListener(mInstallListener);
	}

	@Override
	public void show() {
		super.show();
		// Clears the shared video-playing flag each time the wall opens.
		DataCenter.isVideoPlaying = false;
		items = AdSDKApi.getAllPushDatas();
		// A null or empty list stops here, before the adapter exists, so getCount never runs on a
		// null list.
		if (items == null || items.size() == 0) {
			Logger.e("app wall no data");
			if (mCallback != null) {
				mCallback.OnNoData(PushType.Video.value);
			}
			AdController.getInstance().SendNotAdLog("gp_wall", -1, "no fill");
			dismiss();
			return;
		}

		AdController.getInstance().SendNotAdLog("gp_wall", -1, "display");
		downloader = new ImageDownloader(mContext);

		mAdapter = new ExitMoreAdapter();

		// Display metrics must be read before InitUI, which sizes the title bar from them.
		mDisplayMetrics = mContext.getResources().getDisplayMetrics();
		InitUI();
		// Scales the base size by width / 720. Example: widthPixels 1080 gives 1080 / 720 * 136 =
		// 204, and the cast to int drops any fraction. This must come before setAdapter, because
		// rows read iconSize when they are built.
		iconSize = (int) (mDisplayMetrics.widthPixels / 720f * iconSize);
		mListView.setAdapter(mAdapter);
	}

	class ExitMoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null instead of throwing.
			if (position >= 0 && position < items.size()) {
				return items.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id.
			return position;
		}

		// Shared with the download threads, so every access is synchronized.
		private Map<String, ExitMoreAdapterTmp> imageCaches = Collections.synchronizedMap(new HashMap<String, ExitMoreAdapterTmp>());

		private static final int MSG_IMG_DOWNLOAD_FINISH = 1;

		/**
		 * Bound to the main looper, so download threads hand bitmaps to the UI thread, which is
		 * the only thread allowed to change views.
		 */
		private Handler mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == MSG_IMG_DOWNLOAD_FINISH) {
					// The position is only used to look up the item. The view painted is the row's
					// ImageView that shows the item's icon now (tagged with it), if any: the row
					// that started the download may show another game by now.
					int position = msg.arg1;
					GameShowData pItem = items.get(position);
					if (pItem != null) {
						ExitMoreAdapterTmp tmp = (ExitMoreAdapterTmp) msg.obj;
						ImageView imgIcon = tmp == null ? null : (ImageView) mListView.findViewWithTag(pItem.icon);
						if (imgIcon != null) {
							imgIcon.setImageBitmap(tmp.bitmap);
						}
					}
				}
			}
		};

		/**
		 * Builds or reuses a row and fills its texts and button for the game at this position. It
		 * then supplies the icon from a cache or by a download.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final GameShowData data = items.get(position);
			ExitMoreAdapterItem vh;
			// A new row builds its whole view tree in code; otherwise the holder comes from the
			// recycled row's tag.
			if (convertView == null) {
				vh = new ExitMoreAdapterItem();

				vh.rlContent = new RelativeLayout(mContext);
				vh.rlContent.setBackgroundColor(Color.WHITE);
				vh.rlContent.setPadding(10, 10, 10, 10);
				RelativeLayout.LayoutParams rlParam_item = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				vh.rlContent.setLayoutParams(rlParam_item);

				vh.imgIcon = new ImageView(mContext);
				vh.imgIcon.setId(1);
				RelativeLayout.LayoutParams rlParam_icon = new RelativeLayout.LayoutParams(
						iconSize, iconSize);
				rlParam_icon.addRule(RelativeLayout.CENTER_VERTICAL);
				rlParam_icon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				vh.imgIcon.setLayoutParams(rlParam_icon);
				vh.rlContent.addView(vh.imgIcon);

				vh.btnDown = new Button(mContext);
				vh.btnDown.setId(3);
				vh.btnDown.setBackgroundResource(Utils.getId(mContext, "pj_blue_btn_style",
						"drawable"));
				RelativeLayout.LayoutParams rlParam_down = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlParam_down.addRule(RelativeLayout.CENTER_VERTICAL);
				rlParam_down.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				vh.btnDown.setLayoutParams(rlParam_down);
				vh.rlContent.addView(vh.btnDown);

				LinearLayout llcInfo = new LinearLayout(mContext);
				llcInfo.setOrientation(LinearLayout.VERTICAL);
				llcInfo.setId(2);
				RelativeLayout.LayoutParams rlParam_linear = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				// The text column sits between the icon (id 1) and the button (id 3), and the top
				// and bottom alignments make it span the icon's height. These ids only need to be
				// unique within one row.
				rlParam_linear.addRule(RelativeLayout.LEFT_OF, 3);
				rlParam_linear.addRule(RelativeLayout.RIGHT_OF, 1);
				rlParam_linear.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
				rlParam_linear.addRule(RelativeLayout.ALIGN_TOP, 1);
				rlParam_linear.setMargins(10, 0, 10, 0);
				llcInfo.setLayoutParams(rlParam_linear);
				vh.rlContent.addView(llcInfo);

				vh.tvTitle = new TextView(mContext);
				vh.tvTitle.setId(4);
				vh.tvTitle.setTextColor(Color.BLACK);
				vh.tvTitle.setTextSize(16);
				LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				vh.tvTitle.setLayoutParams(lpTitle);
				llcInfo.addView(vh.tvTitle);

				LinearLayout llcReward = new LinearLayout(mContext);
				llcReward.setOrientation(LinearLayout.HORIZONTAL);
				llcReward.setId(5);
				LinearLayout.LayoutParams lpReward = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				llcReward.setLayoutParams(lpReward);
				llcInfo.addView(llcReward);

				vh.tvDesc = new TextView(mContext);
				vh.tvDesc.setTextColor(Color.BLACK);
				vh.tvDesc.setTextSize(12);
				vh.tvDesc.setId(6);
				vh.tvDesc.setGravity(Gravity.BOTTOM);
				LinearLayout.LayoutParams lpDesc = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				// Pins the description to the bottom of the text column, under the title.
				lpDesc.gravity = Gravity.BOTTOM;
				vh.tvDesc.setLayoutParams(lpDesc);
				llcInfo.addView(vh.tvDesc);

				vh.rlContent.setTag(vh);
			} else {
				vh = (ExitMoreAdapterItem) convertView.getTag();
			}

			// Both branches set a listener, so a recycled row never keeps the INSTALL handler of
			// the game it showed before. For an installed game the empty handler makes the button
			// do nothing.
			if (Tools.isInstall(mContext, data.packageName)) {
				checkIsAlreadyGetReward(data);
				vh.btnDown.setText("ACHIEVED");
				vh.btnDown.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			} else {
				vh.btnDown.setText("INSTALL");
				vh.btnDown.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse("market://details?id=" + data.downloadUrl);
						Tools.startIntent(Global.gameContext, uri, "com.android.vending");
						AdController.getInstance().SendNotAdLog(
								"gp_wall_download", position,
								Tools.getRealPackageName(data.packageName));
					}
				});
			}

			vh.tvTitle.setText(data.title);
			vh.tvDesc.setText(data.description);
			// Runs only when a reward text view exists. The number is rewardMul times the basic
			// amount, cut to int; for example 1.5 * 100 gives 150.
			if (vh.tvReward != null)
				vh.tvReward.setText(String.format(AdSDKApi.mGMGWallRewardTipFormat,
						(int) (data.rewardMul * AdSDKApi.mGMGWallRwardBasicNum)));

			// Bitmaps are looked up in this order: this adapter's cache, then the downloader's
			// stored copy without network access, then a background download. The icon's URL tags
			// the row's ImageView, so a finished download finds the row that shows it.
			vh.imgIcon.setTag(data.icon);
			Bitmap pBitmap = null;
			ExitMoreAdapterTmp pTmp = imageCaches.containsKey(data.icon) ? imageCaches
					.get(data.icon) : null;
			// A cache hit gives the stored bitmap, which is still null while its download runs. A
			// miss creates a new entry bound to this row's ImageView.
			if (pTmp != null) {
				pBitmap = pTmp.bitmap;
			}
			else {
				pBitmap = null;
				pTmp = new ExitMoreAdapterTmp();
				pTmp.bitmap = null;
				pTmp.imgIcon = vh.imgIcon;
				imageCaches.put(data.icon, pTmp);
			}

			if (pBitmap == null) {
				// Tries the downloader's stored copy before using the network.
				pBitmap = downloader.getPicWithoutDownload(data.icon);
			}

			if (pBitmap == null) {
				// A recycled row drops the icon of the game it showed before. Only one download
				// starts per icon. If getPic returns null, the flag stays set and this entry starts
				// no further download.
				vh.imgIcon.setImageDrawable(null);
				if (!pTmp.isDownloading) {
					pTmp.isDownloading = true;
					final ExitMoreAdapterItem row = vh;
					new Thread(new Runnable() {
						@Override
						public void run() {
							Bitmap pBitmap = downloader.getPic(data.icon);
							if (pBitmap == null) {
								return;
							}
							// Replaces the old entry with a new one that holds the bitmap, so
							// later getView calls hit the cache. The same entry travels in the
							// message to the Handler.
							ExitMoreAdapterTmp entry = new ExitMoreAdapterTmp();
							entry.bitmap = pBitmap;
							entry.imgIcon = row.imgIcon;
							imageCaches.put(data.icon, entry);

							android.os.Message msg = new android.os.Message();
							msg.what = MSG_IMG_DOWNLOAD_FINISH;
							// arg1 carries the position for the item lookup, and obj carries the
							// entry with the bitmap.
							msg.arg1 = position;
							msg.obj = entry;
							mHandler.sendMessage(msg);
						}
					}).start();
				}
			} else {
				// Stores the found bitmap in the entry, so the next getView for this icon skips
				// the downloader.
				pTmp.bitmap = pBitmap;
				pTmp.imgIcon = vh.imgIcon;
				pTmp.isDownloading = false;
				vh.imgIcon.setImageBitmap(pBitmap);
			}
			return vh.rlContent;
		}

	}
}
