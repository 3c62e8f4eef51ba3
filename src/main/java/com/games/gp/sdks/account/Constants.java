package com.games.gp.sdks.account;

/**
 * Values shared by the SDK. The PATH_* values are folders relative to the storage root (passed to
 * Sysgetter.getPath) and end in "/", because callers append a file name directly.
 */
public class Constants {
    /** Which game logs the server wants: arrLogInit[logid - 1] == 1 turns that log on. */
    public static int[] arrLogInit = null;
    /** The getLogInit answer as JSON text, "" until getAllParam has stored it. */
    public static String logInitJson = "";

    /** Version of the web page interface, sent as "api" to the SDK's web pages. */
    public static int api = 1;
    /** Whether the browser dialog draws its frame image. */
    public static boolean isNeedFrame = true;

    public static final String PATH_CONFIG = ".joym/config/";
    /** The ad pictures live in the config folder: ImageDownloader.isHasFile looks for them there. */
    public static final String PATH_AD_PIC = PATH_CONFIG;
    public static final String PATH_APP_ICON = ".joym/icon/";
    public static final String PATH_APP_VIDEO = ".joym/video/";
    public static final String PATH_DOWNLOAD = ".joym/download/";
    public static final String PATH_WEB_PAGE = ".joym/webpage/";
}
