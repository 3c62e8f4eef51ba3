/*
 * Holds the exit promotion data in a lazily created singleton. Initialize() must run first. It
 * stores the context, then on a background thread fetches the exit data and parses the "images"
 * object and the "mores" array into one item list, skipping apps already installed. It also warms
 * the downloader's image store. getCurPushItem() picks the item to promote by rotating past the id
 * shown last, which is kept in the "exit_push" preferences. exitGame() shows an ExitDialog when
 * that item's image is already stored, and otherwise ends the process.
 */
package com.games.gp.sdks.exit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.net.ADNet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitPushManager {
	private static ExitPushManager _instance;

	private Context mContext = null;
	private ExitPushData mPushData;
	private ImageDownloader mDownloader = null;
	private int mLastPushItemId = -1;
	/**
	 * After getCurPushItem picks an item, that item is kept here and returned on every later call,
	 * so the first call fixes the choice for the process.
	 */
	private ExitPushItem mCurPushItem = null;

	private ExitPushManager() {

	}

	public static ExitPushManager getInstance() {
		if (_instance == null) {
			_instance = new ExitPushManager();
		}
		return _instance;
	}

	public void Initialize(final Context context) {
		mContext = context;
		mDownloader = new ImageDownloader(mContext);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The data object is replaced before the fetch, so other threads see an empty list
				// until parsed items are added.
				mPushData = new ExitPushData();
				mPushData.items = new ArrayList<ExitPushItem>();
				ADNet adNet = new ADNet(context);
				String result = adNet.GetExitData();

				try {
					JSONObject jsObj = new JSONObject(result);
					if (!jsObj.has("data")) {
						return;
					}

					JSONObject jsData = jsObj.optJSONObject("data");
					if (jsData == null) {
						return;
					}

					if (jsData.has("images")) {
						try {
							JSONObject imgObj = jsData.optJSONObject("images");
							if (imgObj != null) {
								Iterator<String> keys = imgObj.keys();
								if (keys != null) {
									while (keys.hasNext()) {
										String key = keys.next();
										JSONObject itemJson = imgObj.optJSONObject(key);
										// Each key of "images" is the item's id; for example key
										// "7" gives id 7.
										int itemId = 0;
										try {
											itemId = Integer.parseInt(key);
										} catch (Exception e) {
											// a non-numeric key keeps id 0
										}

										final ExitPushItem item = ExitPushItem.Parse(itemId, itemJson);
										if (item != null) {
											// linkUrl is checked as a package name, so installed
											// apps are not promoted.
											if (!Tools.isInstall(mContext, item.linkUrl)) {
												mPushData.items.add(item);
											}
										}
									}
								}
							}
							// Prefetches the current item's image on its own thread. The bitmap is
							// recycled at once because only the stored copy is needed.
							new Thread(new Runnable() {

								@Override
								public void run() {
									ExitPushItem item = getCurPushItem();
									if (item != null) {
										Bitmap bitmap = mDownloader.getPic(item.imgUrl);
										if (bitmap != null) {
											bitmap.recycle();
										}
									}
								}
							}).start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (jsData.has("mores")) {
						try {
							JSONArray arr = jsData.optJSONArray("mores");
							int count = arr.length();
							for (int i = 0; i < count; i++) {
								// Items from "mores" take their array index as their id and join
								// the same list as the "images" items.
								final ExitPushItem item = ExitPushItem.Parse(i, arr.getJSONObject(i));
								if (item != null) {
									if (!Tools.isInstall(mContext, item.linkUrl)) {
										mPushData.items.add(item);

										// Fetches the image synchronously on this worker thread
										// and, if that gives nothing, tries once more on a new
										// thread.
										Bitmap bitmap = mDownloader.getPic(item.imgUrl);
										if (bitmap != null) {
											bitmap.recycle();
										} else {
											new Thread(new Runnable() {

												@Override
												public void run() {
													Bitmap bitmap = mDownloader.getPic(item.imgUrl);
													if (bitmap != null) {
														bitmap.recycle();
													}
												}
											}).start();
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					// malformed response: keep whatever was parsed
				}

				// After parsing, fetches the current item's image so that canShowExit can find it
				// stored.
				ExitPushItem item = getCurPushItem();
				if (item != null) {
					Bitmap bitmap = mDownloader.getPic(item.imgUrl);
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}
		}).start();
	}

	public void OnClick(ExitPushItem item) {
		String url = item.linkUrl;
		if (url.startsWith("http")) {
			Tools.callWebBrowser(mContext, url);
		} else if (url.startsWith("www")) {
			Tools.callWebBrowser(mContext, url);
		} else {
			Uri uri = Uri.parse("market://details?id=" + url);
			Tools.startIntent(mContext, uri, "com.android.vending");
		}
	}

	public void RefreshData() {
		if (mPushData == null || (mPushData.items == null && mPushData.mores == null)) {
			return;
		}

		// Installed apps are collected first and removed afterwards, so the index loop never runs
		// over a shrinking list.
		List<ExitPushItem> deleteList = null;

		if (mPushData.items != null) {
			deleteList = new ArrayList<ExitPushItem>();
			for (int i = 0; i < mPushData.items.size(); i++) {
				ExitPushItem item = mPushData.items.get(i);
				if (Tools.isInstall(mContext, item.linkUrl)) {
					deleteList.add(item);
				}
			}
			if (deleteList.size() > 0) {
				mPushData.items.removeAll(deleteList);
			}
		}

		if (mPushData.mores != null) {
			deleteList = new ArrayList<ExitPushItem>();
			for (int i = 0; i < mPushData.mores.size(); i++) {
				ExitPushItem item = mPushData.mores.get(i);
				if (Tools.isInstall(mContext, item.linkUrl)) {
					deleteList.add(item);
				}
			}
			if (deleteList.size() > 0) {
				mPushData.mores.removeAll(deleteList);
			}
		}
	}

	public boolean canShowExit() {
		ExitPushItem item = getCurPushItem();
		if (item == null) {
			return false;
		}
		if (mDownloader == null || mPushData == null || TextUtils.isEmpty(item.linkUrl)
				|| TextUtils.isEmpty(item.imgUrl)) {
			return false;
		} else {
			// Only presence in the local store counts. The decoded bitmap is recycled at once, and
			// exitGame reads it again.
			Bitmap bitmap = mDownloader.getPicWithoutDownload(item.imgUrl);
			if (bitmap != null) {
				bitmap.recycle();
				return true;
			}

			return false;
		}
	}

	public void exitGame() {
		if (!canShowExit()) {
			// Without a showable item the process ends at once.
			System.exit(0);
			return;
		}

		ExitPushItem item = getCurPushItem();
		Bitmap bitmap = mDownloader.getPicWithoutDownload(item.imgUrl);
		ExitDialog exitDialog = new ExitDialog(mContext, item, bitmap);
		exitDialog.show();
		// Stores the shown id so that getCurPushItem can rotate past it when it next picks an
		// item.
		setLastPushItemId(item.id);
	}

	public ExitPushItem getCurPushItem() {
		if (mCurPushItem != null) {
			return mCurPushItem;
		}

		if (mPushData == null || mPushData.items == null || mPushData.items.size() == 0) {
			return null;
		}

		// Returns the first item in list order whose id is greater than the last shown id, and
		// otherwise wraps to the first item. Example: ids [3, 5, 8] with last id 5 give 8; with
		// last id 8 they give 3.
		int lastItemId = getLastPushItemId();
		for (int i = 0; i < mPushData.items.size(); i++) {
			ExitPushItem item = mPushData.items.get(i);
			if (item.id > lastItemId) {
				mCurPushItem = item;
				return item;
			}
		}
		mCurPushItem = mPushData.items.get(0);
		return mCurPushItem;
	}

	public ExitPushData getData() {
		return mPushData;
	}

	public int getLastPushItemId() {
		// Only a positive id is kept in memory, so a stored 0 is read from preferences again on
		// every call.
		if (mLastPushItemId > 0) {
			return mLastPushItemId;
		}

		SharedPreferences sp = mContext.getSharedPreferences("exit_push", Context.MODE_PRIVATE);
		mLastPushItemId = sp.getInt("exit_push_last_id", 0);
		return mLastPushItemId;
	}

	public void setLastPushItemId(int itemId) {
		SharedPreferences sp = mContext.getSharedPreferences("exit_push", Context.MODE_PRIVATE);
		// commit() writes synchronously; mLastPushItemId and mCurPushItem are left unchanged.
		sp.edit().putInt("exit_push_last_id", itemId).commit();
	}
}
