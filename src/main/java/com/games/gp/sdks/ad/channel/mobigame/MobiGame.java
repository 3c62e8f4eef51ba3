package com.games.gp.sdks.ad.channel.mobigame;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.account.Constants;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.account.SynFileDownloader;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.ad.util.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobiGame {

	private static final int MSG_DATA_NO_FILL = 1;
	private static final int MSG_LOAD_IMAGE = 2;
	private static final int MSG_RELOAD_DATA = 3;
	private static final int MSG_LOAD_VIDEO = 4;
	private static final int MSG_LOAD_GAME_INFO = 5;

	/**
	 * Each ready flag is only ever set, never cleared, so each ready callback is sent once per
	 * process.
	 */
	private static boolean hasNotifyAdReady = false;
	private static boolean hasNotifyVideoReady = false;

	private static MobiAdListener mAdListener;
	private static MobiVideoListener mVideoListener;

	private static ImageDownloader downloader = new ImageDownloader(Global.gameContext);// 图片加载器

	private static ArrayList<MobiGameAdItem> Ads = new ArrayList<>();
	private static ArrayList<MobiGameVideoItem> Videos = new ArrayList<>();

	private static boolean isLoading = false;

	private static boolean isAlreadyGetServerData = false;// 判断是否已经获取过服务器广告数据

	private static boolean isRequestGameInfo = false;
	private static boolean isAlreadyGetGMGData = false;

	private static int ReloadTimes = 0;

	private static Handler mHandler = null;

	/**
	 * The handler is created on first use and bound to the main looper. Worker threads post here,
	 * so listener callbacks and the next load step always run on the main thread.
	 */
	private static Handler GetHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case MSG_DATA_NO_FILL:
							if (mAdListener != null) {
								mAdListener.OnNoFill();
							}
							break;
						case MSG_LOAD_IMAGE:
							LoadNextImage();
							break;
						case MSG_LOAD_VIDEO:
							LoadNextVideo();
							break;
						case MSG_RELOAD_DATA:
							LoadData();
							break;
						case MSG_LOAD_GAME_INFO:
							LoadGameInfo();
							break;
					}
					super.handleMessage(msg);
				}
			};
		}

		return mHandler;

	}

	public static MobiVideoListener GetVideoListener() {
		return mVideoListener;
	}

	public static void InitAd(boolean isHorizontal, MobiAdListener listener) {
		mAdListener = listener;
		// 这里判断广告数据
		if (Ads == null || Ads.size() == 0) {// 如果广告数据为空，则先加载服务器数据
			if (!isAlreadyGetServerData) {
				LoadData();
			} else {
				if (mAdListener != null) {
					mAdListener.OnNoFill();
				}
			}
		} else {// 这种为广告数据不为空，确定是否需要加载图片列表
			// MSG_LOAD_IMAGE is sent only when none is queued, which keeps a single load chain
			// running, so repeated InitAd calls do not start parallel image downloads.
			if (!GetHandler().hasMessages(MSG_LOAD_IMAGE))
				GetHandler().sendEmptyMessage(MSG_LOAD_IMAGE);
		}

	}

	public static void InitVideo(boolean isHorizontal, MobiVideoListener listener) {
		mVideoListener = listener;

		if(downloader == null)
			downloader = new ImageDownloader(Global.gameContext);

		if (Videos == null || Videos.size() == 0) {// 如果视频数据为空，则先加载服务器数据
			if (!isAlreadyGetServerData) {
				LoadData();
			} else {
				if (mVideoListener != null) {
					mVideoListener.OnNoFill();
				}
			}
		} else {// 这种为视频数据不为空，确定是否需要加载视频列表
			// MSG_LOAD_VIDEO is sent only when none is queued, which keeps a single video
			// download chain running.
			if (!GetHandler().hasMessages(MSG_LOAD_VIDEO))
				GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
		}
	}

	public static boolean IsAdReady() {
		return GetItemByImageStatus(true) != null;
	}

	public static boolean IsVideoReady() {
		return GetItemByVideoStatus(true) != null;
	}

	/**
	 * 下面是设置广告数据相关函数
	 */
	private static MobiGameAdItem GetItemByImageStatus(boolean isLoadedImage) {//随机返回一个符合图片加载状态的广告数据
		ArrayList<MobiGameAdItem> needAdDatas = new ArrayList<>();
		for (int i = 0; i < Ads.size(); i++) {
			MobiGameAdItem item = Ads.get(i);
			if (item != null && !isIntalledByUrl(item.value)) {
				if (isLoadedImage) {
					if (item.isImageLoaded)
						needAdDatas.add(item);
				} else {
					if (!item.isImageLoaded && item.needTryLoadImage)
						needAdDatas.add(item);
				}
			}
		}

		if (needAdDatas.size() == 0)
			return null;

		int index = new Random().nextInt(needAdDatas.size());
		return needAdDatas.get(index);
	}

	private static MobiGameVideoItem GetItemByVideoStatus(boolean isLoadedVideo) {//随机返回一个符合视频加载状态的视频数据
		ArrayList<MobiGameVideoItem> needAdDatas = new ArrayList<>();
		for (int i = 0; i < Videos.size(); i++) {
			MobiGameVideoItem item = Videos.get(i);
			if (item != null && !isIntalledByUrl(item.linkPath)) {
				boolean ready = false;
				String dirPath = Sysgetter.getPath(Constants.PATH_APP_VIDEO);

                String videoUrl = item.videoUrl.replace("\\","/");

                int index = videoUrl.lastIndexOf("/");
                String fileName = videoUrl.substring(index + 1);
                index = fileName.lastIndexOf(".");
                fileName = fileName.substring(0, index);

				File dir = new File(dirPath, fileName);

				File videoFile = new File(dir, "video.mp4");
				File imageFile = new File(dir, "image.png");

				if (!dir.exists()) {
					ready = false;
				} else {
					if (videoFile.exists() && imageFile.exists()) {
						// This length is saved only after a finished download. A mismatch means
						// the file on disk is not the one that was recorded.
						int videoSize = DataCenter.GetIntFromSp("res_" + fileName + "_video", 0);

						if (videoSize == videoFile.length()) {
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inJustDecodeBounds = true;
							Bitmap image = BitmapFactory.decodeFile(imageFile.getPath(), opt);
							ready = opt.outWidth > 0 && opt.outHeight > 0;
							if (image != null){
								try {
									image.recycle();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} else {//图片或者视频不存在
						ready = false;
					}
				}

				if(!ready){
					dir.deleteOnExit();
				}

				// The local paths are recorded on every call, so ShowVideo can hand them to the
				// player.
				if (isLoadedVideo) {
					item.localVideoImagePath = imageFile.getPath();
					item.localVideoPath = videoFile.getPath();

					if (ready)
						needAdDatas.add(item);
				} else {
					// Items that are not ready are retried only while tryLoadTimes < 3. The count
					// is raised in LoadNextVideo.
					if (!ready && item.tryLoadTimes < 3) {
						needAdDatas.add(item);
					}
				}
			}
		}

		if (needAdDatas.size() == 0)
			return null;

		int index = new Random().nextInt(needAdDatas.size());
		return needAdDatas.get(index);
	}

	/**
	 * Does nothing when offline or while a fetch is already in progress. The request runs on a
	 * worker thread.
	 */
	private static void LoadData() {
		if (!Sysgetter.isNetWorking())
			return;

		if (isLoading)
			return;

		isLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ADNet adNet = new ADNet(Global.gameContext);// 用来加载网络数据用的
				String jsonStr = adNet.LoadGMGAd(GPSDK.staIshorizontal);

				try {
					JSONObject json = new JSONObject(jsonStr);
					JSONArray ads = json.optJSONArray("data");
					// Only a non-empty "data" array marks the server data as fetched. Empty or
					// unparsable responses leave the flag false, so Init and Show calls fetch
					// again.
					if (ads != null && ads.length() != 0) {
						ArrayList<MobiGameAdItem> adItems = new ArrayList<>();
						ArrayList<MobiGameVideoItem> videoItems = new ArrayList<>();

						for (int i = 0; i < ads.length(); i++) {
							JSONObject ad = ads.getJSONObject(i);
							ServerDataItem dataItem = ServerDataItem.Parse(ad);

							// PushType.Video entries go to the video list. Every other type is
							// treated as an image ad.
							if (dataItem.ad_type == PushType.Video) {
								MobiGameVideoItem videoItem = new MobiGameVideoItem();
								videoItem.imageUrl = dataItem.image;
								videoItem.videoUrl = dataItem.video_link;
								videoItem.linkPath = dataItem.issue_link;

								videoItems.add(videoItem);
							} else {
								MobiGameAdItem adItem = new MobiGameAdItem();
								adItem.imageUrl = dataItem.image;
								adItem.value = dataItem.issue_link;
								adItem.isGameToShow = false;

								adItems.add(adItem);
							}
						}

						ParseAd(adItems);
						ParseVideo(videoItems);

						isAlreadyGetServerData = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// When no data arrives, the listener gets a no-fill report. Up to 3 reloads are
				// then scheduled, 10 s apart. ReloadTimes is only ever incremented, so the limit
				// is 3 per process.
				if (!isAlreadyGetServerData) {
					GetHandler().sendEmptyMessage(MSG_DATA_NO_FILL);// 如果服务器没有数据，则进行重新加载，如果超过三次则不再重载
					if (ReloadTimes < 3) {
						ReloadTimes++;
						GetHandler().sendEmptyMessageDelayed(MSG_RELOAD_DATA, 10 * 1000);
					}
				}

				isLoading = false;
			}
		}).start();
	}

	/**
	 * 下面是判断广告是否加载成功然后取出广告数据参数然后加载
	 */
	private static void LoadNextImage() {
		Logger.d("LoadNextImage");
		if (!hasNotifyAdReady && GetItemByImageStatus(true) != null) {
			if (mAdListener != null)
				mAdListener.OnAdReady();

			hasNotifyAdReady = true;
		}

		final MobiGameAdItem item = GetItemByImageStatus(false);
		if (item == null) {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.d("LoadNextImage start:" + item.imageUrl);
                Bitmap bitmap = downloader.getAdPic(item.imageUrl);

				Logger.d("LoadNextImage start:" + item.imageUrl + " , " + (bitmap != null));
				if (bitmap != null) {
					item.isImageLoaded = true;
				} else {
					// A failed download while online stops further tries for this item. A failure
					// while offline leaves the item eligible for the next pass.
					if (Sysgetter.isNetWorking())
						item.needTryLoadImage = false;
				}

				GetHandler().sendEmptyMessage(MSG_LOAD_IMAGE);
			}
		}).start();
	}

	/**
	 * OnVideoReady fires at most once per process. After that, one pending item is fetched on a
	 * worker thread, video first and then image. Each step posts MSG_LOAD_VIDEO to continue until
	 * no item qualifies.
	 */
	private static void LoadNextVideo() {
		Logger.d("LoadNextVideo");
		if (!hasNotifyVideoReady && GetItemByVideoStatus(true) != null) {
			if (mVideoListener != null)
				mVideoListener.OnVideoReady();

			hasNotifyVideoReady = true;
		}

		final MobiGameVideoItem item = GetItemByVideoStatus(false);
		if (item == null) {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.d("LoadNextVideo start Video :" + item.videoUrl);

				String dirPath = Sysgetter.getPath(Constants.PATH_APP_VIDEO);
                String videoUrl = item.videoUrl.replace("\\","/");

                int index = videoUrl.lastIndexOf("/");
                String fileName = videoUrl.substring(index + 1);
                index = fileName.lastIndexOf(".");
                fileName = fileName.substring(0, index);

				File dir = new File(dirPath, fileName);
				if (!dir.exists()) {
					dir.mkdirs();// 创建父路径和文件夹
				}

				File videoFile = new File(dir, "video.mp4");
				File imageFile = new File(dir, "image.png");

				// Downloads are written into the "tmp" subfolder and then renamed into place, so a
				// partly written file never sits at video.mp4 or image.png.
				String tempFolder = new File(dir.getPath(), "tmp").getPath();

				boolean sucess = true;
				boolean needLoadVideo = true;

				if (videoFile.exists()) {
					int videoSize = DataCenter.GetIntFromSp("res_" + fileName + "_video", 0);
					if (videoSize == videoFile.length()) {
						needLoadVideo = false;
					} else {
						videoFile.delete();
					}
				}

				if (needLoadVideo) {
					if (!videoFile.getParentFile().exists())
						try {
							videoFile.getParentFile().mkdirs();
						} catch (Exception e) {
							Logger.printStackTrace(e);
						}

					File temp = new File(tempFolder);
					if (!temp.exists()) {
						try {
							temp.mkdirs();
						} catch (Exception e) {
							Logger.printStackTrace(e);
						}
					}

					SynFileDownloader downloader = new SynFileDownloader(videoFile.getName(), videoUrl, tempFolder);

					downloader.download();
					File tempVideo = new File(tempFolder, videoFile.getName());
					if (tempVideo.exists()) {
						tempVideo.renameTo(videoFile);
						DataCenter.SetIntToSp("res_" + fileName + "_video", (int) videoFile.length());
					} else {
						sucess = false;
						// A failed video download counts toward the limit of 3 tries checked in
						// GetItemByVideoStatus.
						item.tryLoadTimes += 1;
					}
				}

				if (sucess) {
					Logger.d("LoadNextVideo start Image :" + item.imageUrl);
					String url = item.imageUrl.replace("\\","/");

					boolean needLoadImage = true;

					if (imageFile.exists()) {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inJustDecodeBounds = true;
						Bitmap image = BitmapFactory.decodeFile(imageFile.getPath(), opt);
						needLoadImage = opt.outWidth <= 0 || opt.outHeight <= 0;

						if (image != null){
							try {
								image.recycle();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					if (needLoadImage) {
						SynFileDownloader downloader = new SynFileDownloader(imageFile.getName(), url, tempFolder);

						downloader.download();

						File tempImage = new File(tempFolder, imageFile.getName());
						// Each image download counts toward the same limit of 3 tries, so an image
						// that keeps failing is not fetched again and again.
						item.tryLoadTimes += 1;
						if (tempImage.exists()) {
							tempImage.renameTo(imageFile);
						}

						item.localVideoPath = videoFile.getPath();
						item.localVideoImagePath = imageFile.getPath();
					}
				}
				GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
			}
		}).start();

	}

	/**
	 * 这里是解析广告数据
	 * 
	 * @param datas
	 *            包含所有广告的数组
	 */
	private static void ParseAd(ArrayList<MobiGameAdItem> datas) {

		ArrayList<MobiGameAdItem> needAdDatas = null;
		try {
			if (datas == null || datas.size() == 0)
				return;
			Ads.clear();
			needAdDatas = new ArrayList<>();
			for (int i = 0; i < datas.size(); i++) {
				MobiGameAdItem item = datas.get(i);
				if (isIntalledByUrl(item.value))
					continue;
				item.isGameToShow = false;
				if (downloader.isHasFile(item.imageUrl)) {
					item.isImageLoaded = true;
				}

				Ads.add(item);
			}

			if (mAdListener != null) {
				GetHandler().sendEmptyMessage(MSG_LOAD_IMAGE);
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * 这里是解析视频数据
	 * 
	 * @param datas
	 *            包含所有视频的数组
	 */
	private static void ParseVideo(ArrayList<MobiGameVideoItem> datas) {

		try {
			if (datas == null || datas.size() == 0)
				return;
			Videos.clear();

			for (int i = 0; i < datas.size(); i++) {
				MobiGameVideoItem item = datas.get(i);
				if (item != null && !isIntalledByUrl(item.linkPath)) {
					Videos.add(item);
				}
			}

			if (mVideoListener != null) {
				GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * 这里返回是否有广告数据，或者尚未获取过服务器数据
	 */
	public static boolean CanShowAd() {
		return Ads.size() > 0 || !isAlreadyGetServerData;
	}

	public static boolean CanShowVideo() {
		return Videos.size() > 0 || !isAlreadyGetServerData;
	}

	/**
	 * 这里显示广告
	 */
	public static void ShowAd() {
		MobiGameAdItem item = GetItemByImageStatus(true);
		if (item == null) {
			if (mAdListener != null) {
				if (Ads.size() == 0) {
					LoadData();
					mAdListener.OnNoFill();
				} else {
					mAdListener.ImageNotLoaded();
				}
			}
			return;
		} else if (!item.isImageLoaded) {
			if (mAdListener != null) {
				mAdListener.ImageNotLoaded();
				return;
			}
		} else {
			MobiAdGamePage mobiAdGamePage = new MobiAdGamePage(Global.gameContext, item, mAdListener);
			mobiAdGamePage.show();
			if (mAdListener != null)
				mAdListener.OnAdStart();
		}
	}

	public static void ShowVideo() {
		MobiGameVideoItem item = GetItemByVideoStatus(true);
		if (item == null) {
			if (Videos == null || Videos.size() == 0) {
				if (isAlreadyGetServerData) {
					if (mVideoListener != null)
						mVideoListener.OnNoFill();
				} else {
					// Without server data this starts a fetch and reports failure for this call.
					// The caller has to try again once loading finishes.
					LoadData();
					if (mVideoListener != null)
						mVideoListener.OnVideoFail("未获取服务器数据");
				}
			}

			return;
		} else {
            Bundle bundle = new Bundle();
            bundle.putString("video_path", item.localVideoPath);
            bundle.putString("img_path", item.localVideoImagePath);
            bundle.putString("link_path", item.linkPath);
            bundle.putBoolean("orientation", GPSDK.staIshorizontal);

			Context context = AdSDKApi.GetContext();
			Intent intent = new Intent(context, MobiVideoActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	/**
	 * 下面是定义回调函数
	 */
	public interface MobiAdListener {
		public void OnAdReady();

		public void OnNoFill();

		public void ImageNotLoaded();

		public void OnAdClick();

		public void OnAdFail(String error);

		public void OnAdStart();

		public void OnAdClose();
	}

	public interface MobiVideoListener {
		public void OnVideoReady();

		public void OnVideoClick();

		public void OnVideoFail(String error);

		public void OnVideoStart();

		public void OnVideoEnd(boolean isSkipped);

		public void OnVideoClose();

		public void OnNoFill();
	}

	/**
	 * 下面是一些工具类
	 */
	static class ServerDataItem {
		public String remark;
		public String image;
		public String banner;
		public String video_link;
		public String issue_link;
		public PushType ad_type;
		public String url_scheme;

		/**
		 * Missing keys default to "" and ad_type to 0. A null object gives null.
		 */
		public static ServerDataItem Parse(JSONObject json) {
			if (json == null)
				return null;

			ServerDataItem item = new ServerDataItem();
			item.remark = JsonUtils.GetString(json, "remark", "");
			item.image = JsonUtils.GetString(json, "image", "");
			item.banner = JsonUtils.GetString(json, "banner", "");
			item.video_link = JsonUtils.GetString(json, "video_link", "");
			item.issue_link = JsonUtils.GetString(json, "issue_link", "");

			int type = JsonUtils.GetInt(json, "ad_type", 0);
			item.ad_type = PushType.Parse(type);

			item.url_scheme = JsonUtils.GetString(json, "url_scheme", "");

			return item;
		}
	}

	/**
	 * When the value starts with "http", the text after the last "/" is passed to
	 * Tools.isInstall. Any other value is passed unchanged.
	 */
	private static boolean isIntalledByUrl(String url) {
		String pkg;
		if (url.startsWith("http")) {
			pkg = url.substring(url.lastIndexOf("/") + 1);
		} else {
			pkg = url;
		}
		if (Tools.isInstall(Global.gameContext, pkg)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Game info is fetched once per process. When offline or when the response is empty, it
	 * retries after 60 s. removeMessages first keeps only one retry queued.
	 */
	public static void LoadGameInfo() {
		if (isRequestGameInfo || isAlreadyGetGMGData)
			return;

		if (!Sysgetter.isNetWorking()) {
			GetHandler().removeMessages(MSG_LOAD_GAME_INFO);
			GetHandler().sendEmptyMessageDelayed(MSG_LOAD_GAME_INFO, 60 * 1000);

			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				isRequestGameInfo = true;

				String source = "";
				ADNet adNet = new ADNet(Global.gameContext);
				source = adNet.GetGMGInfo(GPSDK.staIshorizontal);

				if ("".equals(source)) {
					GetHandler().removeMessages(MSG_LOAD_GAME_INFO);
					GetHandler().sendEmptyMessageDelayed(MSG_LOAD_GAME_INFO, 60 * 1000);
					isRequestGameInfo = false;
					return;
				}

				JSONObject json;
				List<GameShowData> result = new ArrayList<>();
				try {
					json = new JSONObject(source);
					JSONArray arr = json.optJSONArray("data");
					if (arr != null && arr.length() != 0) {
						// The flag is set before the entries are parsed, so an exception partway
						// through still counts as a completed fetch and no retry follows.
						isAlreadyGetGMGData = true;

						for (int i = 0; i < arr.length(); i++) {
							JSONObject item = arr.getJSONObject(i);
							GameShowData gameShowData = GameShowData.Parse(item);

							if (gameShowData == null) {
								Logger.d("item null");
								continue;
							}

							Logger.d("addPushData " + gameShowData.icon);
							// Every parsed entry is added to the push data, but only games whose
							// package is not installed go into the inner push list.
							AdSDKApi.addPushData(gameShowData);

							if (!isIntalledByUrl(gameShowData.packageName))
								result.add(gameShowData);
						}

						AdSDKApi.SetInnerPushDatas(result);
					}
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}

				// Drops any retry that was queued while this request was running.
				GetHandler().removeMessages(MSG_LOAD_GAME_INFO);
				isRequestGameInfo = false;
			}
		}).start();
	}
}
