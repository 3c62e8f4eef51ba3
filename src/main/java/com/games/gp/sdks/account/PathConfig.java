/*
 * Holds the storage directory paths used by the SDK, built from fixed directory names under a root
 * chosen at runtime. init picks the root, which is a .joym folder on external storage when that is
 * mounted and otherwise the app's /data/data/<package> directory, then rebuilds the derived paths
 * from it, so read them only after init.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.os.Environment;

public class PathConfig {
	
	public static final String DIR_ROOT = ".joym";
	public static final String DIR_GAME_BOX_ROOT = "gamecenter";
	public static final String DIR_DOWNLOAD = "download";
	public static final String DIR_DOWNLOAD_APP = "app";
	public static final String DIR_ABCD_CACHE = "abcd";
	public static final String DIR_AVATAR = "avatar";

	public static Context mContext;
	public static String PATH_ROOT;
	public static String PATH_GAME_BOX_ROOT = PATH_ROOT + "/" + DIR_GAME_BOX_ROOT;
	public static String PATH_DOWNLOAD = PATH_GAME_BOX_ROOT + "/" + DIR_DOWNLOAD;
	public static String PATH_ABCD_CACHE = PATH_DOWNLOAD + "/" + DIR_ABCD_CACHE;
	public static String PATH_AVATAR = PATH_DOWNLOAD + "/" + DIR_AVATAR;
	
	/**
	 * Without mounted external storage, the download path sits directly under the package
	 * directory with no gamecenter level.
	 */
	public static void init(Context mContext) {
		PathConfig.mContext = mContext;
		String SDCard = Environment.getExternalStorageState();
		if (SDCard.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			PATH_ROOT = Environment.getExternalStorageDirectory().getPath() + "/" + DIR_ROOT;
			PATH_GAME_BOX_ROOT = PATH_ROOT + "/" + DIR_GAME_BOX_ROOT;
			PATH_DOWNLOAD = PATH_GAME_BOX_ROOT + "/" + DIR_DOWNLOAD;
			PATH_ABCD_CACHE = PATH_DOWNLOAD + "/" + DIR_ABCD_CACHE;
		} else {
			PATH_ROOT = "/data/data/" + mContext.getPackageName();
			PATH_DOWNLOAD = PATH_ROOT + "/" + DIR_DOWNLOAD;
			PATH_ABCD_CACHE = PATH_DOWNLOAD + "/" + DIR_ABCD_CACHE;
		}
		// The avatar path is set in both cases.
		PATH_AVATAR = PATH_DOWNLOAD + "/" + DIR_AVATAR;
	}
}
