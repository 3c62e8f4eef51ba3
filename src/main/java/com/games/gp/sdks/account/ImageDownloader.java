/*
 * Keeps a local file cache of images fetched by URL. Each URL is reduced to a file name by
 * FileUtil.getFileNameFromDownloadUrl and looked up in a Sysgetter directory, and
 * SynFileDownloader fetches the file when it is absent. Ad pictures live under PATH_AD_PIC and
 * game pictures under PATH_APP_ICON, while downloadFile(String) and isHasFile use the PATH_CONFIG
 * directory held in adPicPath. Methods that decode treat a file BitmapFactory cannot read as bad,
 * delete it and download it again. Failures are logged and become null, "" or false rather than
 * being thrown.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;

import java.io.File;

public class ImageDownloader {
	private Context mContext = null;
	/**
	 * Directory key used by downloadFile(String) and isHasFile, separate from the PATH_AD_PIC
	 * directory used by the other ad methods.
	 */
	private String adPicPath = Constants.PATH_CONFIG;

	public ImageDownloader(Context context) {
		this.mContext = context;
	}

	/**
	 * 删除图片
	 * 
	 * @param fileName
	 *            the file name
	 */
	public void delPic(String fileName) {
		// Deletes by the URL-derived name, so the argument must be the same string that was used
		// when the picture was fetched.
		String picPath = Sysgetter.getPath(Constants.PATH_AD_PIC);
		FileUtil.sureDirExists(picPath);
		String picName = FileUtil.getFileNameFromDownloadUrl(fileName);
		File mFile = new File(picPath + picName);
		if (mFile.exists()) {
			mFile.delete();
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param fileName
	 *            the file name
	 */

	public void downloadFile(final String fileName) {
		try {
			// Starts a background thread and returns at once; the enclosing catch covers only
			// creating and starting the thread, not exceptions thrown inside run.
			new Thread() {
				public void run() {
					String picPath = Sysgetter.getPath(adPicPath);
					FileUtil.sureDirExists(picPath);
					SynFileDownloader fileDownloader = new SynFileDownloader(
							FileUtil.getFileNameFromDownloadUrl(fileName),
							fileName, picPath);
					fileDownloader.download();
				};
			}.start();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param fileName
	 *            the file name
	 */

	public void downloadFile(String path, String fileName) {
		// Same download as above, but run on the caller's thread and written into the given
		// directory.
		try {
			FileUtil.sureDirExists(path);
			SynFileDownloader fileDownloader = new SynFileDownloader(
					FileUtil.getFileNameFromDownloadUrl(fileName), fileName,
					path);
			fileDownloader.download();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * 根据链接获取广告图片，若没有则下载
	 * 
	 * @param fileName
	 *            the file name
	 * @return the ad pic
	 */
	public Bitmap getAdPic(String fileName) {

		Bitmap bitmap = null;
		try {
			String picPath = Sysgetter.getPath(Constants.PATH_AD_PIC);
			FileUtil.sureDirExists(picPath);

			String picName = FileUtil.getFileNameFromDownloadUrl(fileName);
			String picPathName = picPath + picName;
			File mFile = new File(picPathName);

			// A cached file is returned when it decodes; a file that exists but decodes to null is
			// deleted so that the download below replaces it.
			if (mFile.exists()) {
				bitmap = BitmapFactory.decodeFile(picPathName);
				if (bitmap != null) {
					return bitmap;
				}
				mFile.delete();
			}

			SynFileDownloader fileDownloader = new SynFileDownloader(picName,
					fileName, picPath);
			fileDownloader.download();
			// Decoded right after download() returns; the result is null if the file is still
			// missing or unreadable.
			bitmap = BitmapFactory.decodeFile(picPathName);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return bitmap;
	}

	/**
	 * 根据链接获取广告图片路径
	 * 
	 * @param fileName
	 *            the file name
	 * @return the ad pic path
	 */
	public String getAdPicPath(String fileName) {

		// Returns the cached path only if the file exists, and "" when it is missing or an
		// exception occurs; nothing is downloaded.
		try {
			String picPath = Sysgetter.getPath(Constants.PATH_AD_PIC);
			FileUtil.sureDirExists(picPath);
			String picName = FileUtil.getFileNameFromDownloadUrl(fileName);
			String picPathName = picPath + picName;

			File mFile = new File(picPathName);
			if (mFile.exists()) {
				return picPathName;
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return "";
	}

	/**
	 * 根据路径获取本地图片
	 * 
	 * @param picPath
	 *            the pic path
	 * @return the local pic
	 */
	public Bitmap getLocalPic(String picPath) {

		Bitmap bitmap = null;
		try {
			// Decodes the path exactly as given; a file that fails to decode is deleted and null
			// is returned, with no download attempted.
			File mFile = new File(picPath);
			if (mFile.exists()) {
				bitmap = BitmapFactory.decodeFile(picPath);
				if (bitmap != null) {
					return bitmap;
				}
				mFile.delete();
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return bitmap;
	}

	/**
	 * 根据链接获取游戏图片，若没有则下载
	 * 
	 * @param fileName
	 *            the file name
	 * @return the pic
	 */
	public Bitmap getPic(String fileName) {
		Bitmap bitmap = null;

		try {
			// Input without a dot is rejected with null before any directory is created or any
			// download starts.
			if (!fileName.contains(".")) {
				return null;
			}
			String picPath = Sysgetter.getPath(Constants.PATH_APP_ICON);

			FileUtil.sureDirExists(picPath);
			String picName = FileUtil.getFileNameFromDownloadUrl(fileName);
			String picPathName = picPath + picName;
			File mFile = new File(picPathName);
			// Both branches end in a download when no decodable file exists; when the file is
			// missing, the decode attempt is skipped.
			if (!mFile.exists()) {
				SynFileDownloader fileDownloader = new SynFileDownloader(
						picName, fileName, picPath);
				fileDownloader.download();
				Logger.i("download " + picName + " success");
				return BitmapFactory.decodeFile(picPathName);
			} else {
				bitmap = BitmapFactory.decodeFile(picPathName);
				if (bitmap != null) {
					return bitmap;
				}
				mFile.delete();
				SynFileDownloader fileDownloader = new SynFileDownloader(
						picName, fileName, picPath);
				fileDownloader.download();
				Logger.i("download " + picName + " success");
				return BitmapFactory.decodeFile(picPathName);
			}

		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return bitmap;
	}

	/**
	 * 根据链接获取游戏图片路径
	 * 
	 * @param fileName
	 *            the file name
	 * @return the pic path
	 */
	public String getPicPath(String fileName) {
		try {
			String picPath = Sysgetter.getPath(Constants.PATH_APP_ICON);

			FileUtil.sureDirExists(picPath);
			String picName = FileUtil.getFileNameFromDownloadUrl(fileName);
			String picPathName = picPath + picName;
			File mFile = new File(picPathName);
			if (mFile.exists()) {
				return picPathName;
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return "";
	}

	/**
	 * Returns null when no file is cached, but an existing file that fails to decode is still
	 * deleted and downloaded again.
	 */
	public Bitmap getPicWithoutDownload(String fileName) {
		Bitmap bitmap = null;

		try {
			if (!fileName.contains(".")) {
				return null;
			}
			String picPath = Sysgetter.getPath(Constants.PATH_APP_ICON);

			FileUtil.sureDirExists(picPath);
			String picName = FileUtil.getFileNameFromDownloadUrl(fileName);
			String picPathName = picPath + picName;
			File mFile = new File(picPathName);
			if (!mFile.exists()) {
				return null;
			} else {
				bitmap = BitmapFactory.decodeFile(picPathName);
				if (bitmap != null) {
					return bitmap;
				}
				mFile.delete();
				SynFileDownloader fileDownloader = new SynFileDownloader(
						picName, fileName, picPath);
				fileDownloader.download();
				return BitmapFactory.decodeFile(picPathName);
			}

		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return bitmap;
	}

	/**
	 * 判断图片是否存在
	 * 
	 * @param fileName
	 *            the file name
	 * @return true, if successful
	 */
	public boolean hasPic(String fileName) {
		// Only tests for existence in the PATH_APP_ICON directory; it does not check whether the
		// file decodes.
		try {
			String picPath = Sysgetter.getPath(Constants.PATH_APP_ICON);
			FileUtil.sureDirExists(picPath);

			String picName = FileUtil.getFileNameFromDownloadUrl(fileName);
			String picPathName = picPath + picName;
			File mFile = new File(picPathName);

			return mFile.exists();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return false;
	}

	/**
	 * 判断是否存在这个文件
	 * 
	 * @param fileName
	 *            the file name
	 * @return true, if is has file
	 */
	public boolean isHasFile(String fileName) {
		// Checks the adPicPath directory that downloadFile(String) writes to, and returns false on
		// any exception.
		boolean flag = false;

		try {
			String picPath = Sysgetter.getPath(adPicPath);
			FileUtil.sureDirExists(picPath);

			String picName = FileUtil.getFileNameFromDownloadUrl(fileName);
			String picPathName = picPath + picName;
			File mFile = new File(picPathName);
			flag = mFile.exists();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return flag;
	}
}
