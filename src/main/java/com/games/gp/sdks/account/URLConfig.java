/*
 * Holds the server endpoints the SDK calls. Each is built when the class loads by joining
 * SERVER_ROOT, a controller prefix or path, and an action name. getFlag extracts a short piece of
 * the root host.
 */
package com.games.gp.sdks.account;

public class URLConfig {
	private static final String ACCOUNT_CONTROL = "user/";
    private static final String BIG_BEAR_CONTROL = "bigbear/";
    private static final String COMMON_RANK_SCRIPT = "ranks/";
    private static final String COMMON_PVP_RANK_SCRIPT = "commonpvp/";

	/**
	 * Every endpoint below starts with this root, so changing it moves all of them at once.
	 */
	public static final String SERVER_ROOT = "https://api.gamesdk.example/";

	// 登录
	public static final String URL_USER_LOGIN = SERVER_ROOT + ACCOUNT_CONTROL + "login";
	// 快速注册
	public static final String URL_QUICK_REG = SERVER_ROOT + ACCOUNT_CONTROL + "quickReg";
	// 更新用户信息
	public static final String URL_UPDATE_USER = SERVER_ROOT + ACCOUNT_CONTROL + "updateUser";
	// 获取初始化信息
	public static final String URL_GET_LOG_INIT = SERVER_ROOT + BIG_BEAR_CONTROL + "getLogInit";
	public static final String URL_GET_CDKEY_GOODS = SERVER_ROOT + BIG_BEAR_CONTROL + "getCDKey";
	public static final String URL_GET_PACKS_LIST = SERVER_ROOT + BIG_BEAR_CONTROL + "getPacksList";

    /**
     * This constant and URL_COMMON_RANK_getRanks build the same string, and URL_UPLOAD_RANK_SCORE
     * builds the same string as URL_COMMON_RANK_setRanks.
     */
    public static final String URL_GET_RANK_DATA = SERVER_ROOT + COMMON_RANK_SCRIPT + "getRanks";
    public static final String URL_UPLOAD_USER_RANK_INFO = SERVER_ROOT + COMMON_RANK_SCRIPT + "uploadUserInfo";
    public static final String URL_UPLOAD_RANK_SCORE = SERVER_ROOT + COMMON_RANK_SCRIPT + "setRanks";

	public static final String URL_GET_ALL_PARAM = SERVER_ROOT + "game/getAllParam";
	
	public static final String URL_GMG_GAME_INFO = SERVER_ROOT + "apporder/getGmginfo";
	public static final String URL_SHELL_DATA = SERVER_ROOT + "apporder/gmgADIssue2";//广告数据
	public static final String URL_EXIT_DATA = SERVER_ROOT + "apporder/gmgADIssue3";
	public static final String URL_PUSH_DATA = SERVER_ROOT + "apporder/IosAdnew";
	public static final String URL_LOGGER = SERVER_ROOT + "apporder/addIosLog";
	
	public static final String URL_GMA_AD = SERVER_ROOT + "apporder/gmgadissue";

	public static final String URL_GET_MAIL_LIST = SERVER_ROOT + "game/getMailList";

	public static final String URL_ADD_RECHARGE_LOG = SERVER_ROOT + BIG_BEAR_CONTROL + "addRechargeLog";

    /**
     * The PvP ranking endpoints share the commonpvp/ prefix, so this one resolves to SERVER_ROOT +
     * "commonpvp/getArchive".
     */
    public static final String URL_COMMON_PVP_RANK_getArchive = SERVER_ROOT + COMMON_PVP_RANK_SCRIPT + "getArchive";
    public static final String URL_COMMON_PVP_RANK_setArchive = SERVER_ROOT + COMMON_PVP_RANK_SCRIPT + "setArchive";
    public static final String URL_COMMON_PVP_RANK_getNearUsers = SERVER_ROOT + COMMON_PVP_RANK_SCRIPT + "getNearUsers";
    public static final String URL_COMMON_PVP_RANK_getRank = SERVER_ROOT + COMMON_PVP_RANK_SCRIPT + "getRank";
    public static final String URL_COMMON_PVP_RANK_setRank = SERVER_ROOT + COMMON_PVP_RANK_SCRIPT + "setRank";
    public static final String URL_COMMON_PVP_RANK_getPvpRival = SERVER_ROOT + COMMON_PVP_RANK_SCRIPT + "getRival";
    public static final String URL_COMMON_RANK_getRanks = SERVER_ROOT + COMMON_RANK_SCRIPT + "getRanks";
    public static final String URL_COMMON_RANK_setRanks = SERVER_ROOT + COMMON_RANK_SCRIPT + "setRanks";

    public static final String getFlag() {
		String start = "//" ;
		String end = "." ;
		// Returns the text from just after the first "//" up to and including the first "." in the
		// root. With the current root, startIndex is 8 and endIndex is 12, giving "api.".
		int startIndex = SERVER_ROOT.indexOf(start)+start.length() ;
		int endIndex = SERVER_ROOT.indexOf(end)+end.length() ;
		return SERVER_ROOT.substring(startIndex, endIndex);
	}
}
