/*
 * Keeps the device-side record of accounts that have logged in, and runs login and quick
 * registration against the server through UserNet. Three key-value stores each get their name from
 * a prefix plus URLConfig.getFlag(). Stored account JSON is keyed by username ("splr_"), token
 * JSON is keyed by username ("sptr_"), and the last-used username sits under the key "spllu"
 * ("spv_"). A successful login writes all three stores and sets Global.curAccount. The username,
 * password and nickname updates move a record from the old key to the new one. fastLogin chooses,
 * through UserAPI, between logging in with the last stored record and a quick registration.
 */
package com.games.gp.sdks.account;

import android.content.Context;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.NetChecker;
import com.games.gp.sdks.Sysgetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserBiz {

	private static final String PARAM_AVATAR = "avatar";
	private static final String PARAM_EMAIL = "email";
	private static final String PARAM_EXPIRED_TIME = "expired_time";
	private static final String PARAM_GENDER = "gender";
	private static final String PARAM_IS_AUTO_LOGIN = "is_auto_login";
	private static final String PARAM_IS_REMEMBER_PWD = "is_remember_pwd";
	private static final String PARAM_JOY_COIN = "joycoin";

	private static final String PARAM_NICKNAME = "nickname";
	private static final String PARAM_PASSWORD = "password";
	private static final String PARAM_SYSTEM_AVATAR = "system_avatar";
	private static final String PARAM_TOKEN = "token";
	private static final String PARAM_UID = "uid";
	private static final String PARAM_USERNAME = "username";

	private static final String PARAM_USER_TYPE = "user_type";
	private static final String REG_TIME = "regTime";
	/**
	 * Used by login and quickReg; updateUser builds its own UserNet instead.
	 */
	private UserNet accountNet;
	private Context mContext;

	public UserBiz(Context context) {
		mContext = context;
		accountNet = new UserNet(context);
	}

	/**
	 * A null newUName keeps the old name and a null password keeps the stored one. The token is
	 * read before delToken, because deleting first would lose it. For example, renaming "a" to "b"
	 * moves the token from sptr/a to sptr/b, replaces splr/a with splr/b and leaves "spllu" as
	 * "b".
	 */
	private void changeLoginRecord(String oldUName, String newUName, String password) {
		User account = getLoginRecord(oldUName);
		if (newUName == null)
			newUName = oldUName;
		else {
			account.username = newUName;
		}
		if (password != null) {
			account.password = password;
		}
		Token token = getToken(oldUName);
		delToken(oldUName);
		deleteLastLoginUsername();
		deleteLoginRecord(oldUName);
		// The two deletes above may have put another username into "spllu"; this write overwrites
		// it with the new name.
		saveLastLoginUsername(newUName);
		saveLoginRecord(account);
		saveToken(newUName, token);
	}

	/**
	 * Same move as the overload above, but the caller passes an already edited User whose username
	 * is the new key; a null account changes nothing.
	 */
	private void changeLoginRecord(String oldUName, User account) {
		if (account == null)
			return;
		Token token = getToken(oldUName);
		delToken(oldUName);
		deleteLastLoginUsername();
		deleteLoginRecord(oldUName);
		saveLastLoginUsername(account.username);
		saveLoginRecord(account);
		saveToken(account.username, token);
	}

	/*
	 * Json转换为Account类
	 */
	private User convertToAccount(String jsonStr) {
		// Missing keys leave User defaults, except avatar, which becomes "". Any parse error
		// returns null, so getLoginRecords drops that entry.
		User account = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			account = new User();
			if (jsonObject.has(PARAM_UID))
				account.uid = jsonObject.getInt(PARAM_UID);
			if (jsonObject.has(PARAM_IS_AUTO_LOGIN))
				account.isAutoLogin = jsonObject.getBoolean(PARAM_IS_AUTO_LOGIN);
			if (jsonObject.has(PARAM_IS_REMEMBER_PWD))
				account.isRememberPwd = jsonObject.getBoolean(PARAM_IS_REMEMBER_PWD);
			if (jsonObject.has(PARAM_JOY_COIN))
				account.joyCoin = jsonObject.getLong(PARAM_JOY_COIN);

			account.avatar = jsonObject.has(PARAM_AVATAR) ? jsonObject.getString(PARAM_AVATAR) : "";
			if (jsonObject.has(PARAM_SYSTEM_AVATAR))
				account.systemAvatar = jsonObject.getInt(PARAM_SYSTEM_AVATAR);
			if (jsonObject.has(PARAM_NICKNAME))
				account.nickname = jsonObject.getString(PARAM_NICKNAME);
			if (jsonObject.has(PARAM_USERNAME))
				account.username = jsonObject.getString(PARAM_USERNAME);
			if (jsonObject.has(PARAM_GENDER))
				account.gender = jsonObject.getInt(PARAM_GENDER);
			if (jsonObject.has(PARAM_USER_TYPE))
				account.userType = jsonObject.getInt(PARAM_USER_TYPE);

			// The token is not part of the account JSON; it is looked up in the token store, so
			// username must be parsed before this line.
			account.token = getToken(account.username);

			if (jsonObject.has(PARAM_EMAIL))
				account.email = jsonObject.getString(PARAM_EMAIL);
			// Relies on is_remember_pwd having been read above; a stored password is ignored for
			// accounts that do not remember it.
			if (account.isRememberPwd && jsonObject.has(PARAM_PASSWORD))
				account.password = jsonObject.getString(PARAM_PASSWORD);

			if (jsonObject.has(REG_TIME))
				account.regTime = jsonObject.getLong(REG_TIME);

		} catch (Exception e) {
			Logger.d("将Json字符串转换为Account类异常");
			Logger.printStackTrace(e);
			account = null;
		}
		return account;
	}

	/*
	 * Account类转换为Json字符串
	 */
	private String convertToAccountJsonStr(User account) {
		// Null or empty avatar, nickname and email are left out of the JSON, and the password is
		// written only when isRememberPwd is set. Returns null if building the JSON throws.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(PARAM_UID, account.uid);
			jsonObject.put(PARAM_IS_REMEMBER_PWD, account.isRememberPwd);
			jsonObject.put(PARAM_IS_AUTO_LOGIN, account.isAutoLogin);
			jsonObject.put(PARAM_JOY_COIN, account.joyCoin);

			if (!(account.avatar == null || "".equals(account.avatar)))
				jsonObject.put(PARAM_AVATAR, account.avatar);
			jsonObject.put(PARAM_SYSTEM_AVATAR, account.systemAvatar);
			if (!(account.nickname == null || "".equals(account.nickname)))
				jsonObject.put(PARAM_NICKNAME, account.nickname);
			jsonObject.put(PARAM_USERNAME, account.username);
			jsonObject.put(PARAM_GENDER, account.gender);
			jsonObject.put(PARAM_USER_TYPE, account.userType);

			if (!(account.email == null || "".equals(account.email)))
				jsonObject.put(PARAM_EMAIL, account.email);
			if (account.isRememberPwd)
				jsonObject.put(PARAM_PASSWORD, account.password);
			jsonObject.put(REG_TIME, account.regTime);
			return jsonObject.toString();
		} catch (Exception e) {
			Logger.d("将Account类转换为Json字符串异常");
			Logger.printStackTrace(e);
			return null;
		}
	}

	/*
	 * Token类转换为Json字符串
	 */
	private String convertToString(Token token) {
		// A null token yields a null string.
		String jsonStr = null;
		try {
			if (token != null) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(PARAM_TOKEN, token.value);
				jsonObject.put(PARAM_EXPIRED_TIME, token.expiredTime);
				jsonStr = jsonObject.toString();
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return jsonStr;
	}

	/*
	 * Json字符串转换为Token类
	 */
	private Token convertToToken(String jsonStr) {
		// Null or empty input returns null, as does text that is not JSON. A field of the wrong
		// type fails after the Token is created, so the Token is returned partly filled.
		Token token = null;
		try {
			if (jsonStr != null && !jsonStr.equals("")) {
				JSONObject jsonObject = new JSONObject(jsonStr);
				token = new Token();
				if (jsonObject.has(PARAM_TOKEN))
					token.value = jsonObject.getString(PARAM_TOKEN);
				if (jsonObject.has(PARAM_EXPIRED_TIME))
					token.expiredTime = jsonObject.getLong(PARAM_EXPIRED_TIME);
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return token;
	}

	private void saveLastLoginUsername(String uname) {
		String folderName = "spv_" + URLConfig.getFlag();
		RecordUtil.writeRecord(mContext, folderName, "spllu", uname);
	}

	/**
	 * Clears every account record and the last-used username; the token store is not touched.
	 */
	public void clearAllLoginRecord() {
		String folderName = "splr_" + URLConfig.getFlag();
		RecordUtil.clearRecord(mContext, folderName);
		RecordUtil.removeRecord(mContext, "spv_" + URLConfig.getFlag(), "spllu");

	}

	public void delToken(String uname) {
		String folderName = "sptr_" + URLConfig.getFlag();
		RecordUtil.removeRecord(mContext, folderName, uname);
	}

	/**
	 * After removing the key, it refills it with the username of the last element of the sorted
	 * record list, so the order comes from User's compareTo. If no records remain, the key stays
	 * absent.
	 */
	public void deleteLastLoginUsername() {
		String folderName = "spv_" + URLConfig.getFlag();
		RecordUtil.removeRecord(mContext, folderName, "spllu");

		ArrayList<User> aList = getLoginRecords();
		if (aList != null && aList.size() > 0) {
			User acc = aList.get(aList.size() - 1);
			if (acc != null)
				saveLastLoginUsername(acc.username);
		}

		Logger.d("deleteLastLoginUsername and replace lastLoginRecord");
	}

	/**
	 * The record is removed before the last-used check, so deleteLastLoginUsername cannot pick the
	 * deleted name as the replacement.
	 */
	public void deleteLoginRecord(String loginName){// 删除登录记录
		String folderName = "splr_" + URLConfig.getFlag();
		RecordUtil.removeRecord(mContext, folderName, loginName);
		String lastUname = getLastLoginUsername();
		if(lastUname != null && lastUname.equals(loginName)){
			deleteLastLoginUsername();
		}
	}

	/**
	 * With no last record it quick-registers; otherwise it logs in with the stored credentials.
	 * Results are reported through NetChecker, but a failure is reported only while
	 * Sysgetter.isNetWorking() is true.
	 */
	public Protocol<User> fastLogin() {
		Protocol<User> protocol = new Protocol<User>();
		User account = UserAPI.getLastLoginRecord(mContext);
		protocol.body = account;

		if (protocol.body == null) {// 快速注册
			Logger.d("fastLogin : reg");
			protocol = UserAPI.quickReg(mContext);
			if (protocol != null && protocol.body != null) {
				NetChecker.SendRegResult(true);
			} else if (Sysgetter.isNetWorking()) {
				NetChecker.SendRegResult(false);
				return protocol;
			}
		} else {// 登录接口
			// Global.regTime is seeded from the stored record because UserBiz.login copies
			// Global.regTime into the record it saves.
			Global.regTime = protocol.body.regTime;
			Logger.d("fastLogin : login use local uname : " + protocol.body.username);
			protocol = UserAPI.login(mContext, protocol.body.username, protocol.body.password,
					protocol.body.isAutoLogin, protocol.body.isRememberPwd);
			if (protocol != null && protocol.body != null) {
				NetChecker.SendLoginResult(true);
				return protocol;
			} else if (Sysgetter.isNetWorking()){
				NetChecker.SendLoginResult(false);
			}
		}
		return protocol;
	}

	/**
	 * 获取最后一次的登录记录
	 * */
	public User getLastLoginRecord() {
		User account = getLoginRecord(getLastLoginUsername());
		return account;
	}

	public String getLastLoginUsername() {
		String uname = null;
		String folderName = "spv_" + URLConfig.getFlag();
		uname = RecordUtil.readRecord(mContext, folderName, "spllu");
		return uname;
	}

	/**
	 * Null or empty names return null. Otherwise it parses every stored record and returns the
	 * first whose username matches exactly.
	 */
	public User getLoginRecord(String loginName) {
		if (loginName == null || loginName.equals(""))
			return null;
		User account = null;
		ArrayList<User> aList = getLoginRecords();
		if (aList != null && aList.size() > 0) {
			for (User acc : aList) {
				if (acc.username.equals(loginName)) {
					return acc;
				}
			}
		}
		return account;
	}

	/*
	 * 查询所有的登录记录
	 */
	public ArrayList<User> getLoginRecords() {
		// Returns null rather than an empty list when the store is empty. The result is sorted
		// with Collections.sort, so the order is User's natural order.
		ArrayList<User> aList = new ArrayList<User>();
		String folderName = "splr_" + URLConfig.getFlag();
		HashMap<String, String> mHashMap = RecordUtil.readAllRecord(mContext, folderName);
		if (mHashMap != null && mHashMap.size() > 0) {
			for (Map.Entry<String, String> entry : mHashMap.entrySet()) {
				User acc = convertToAccount(entry.getValue());
				if (acc != null) {
					aList.add(acc);
				}
			}
			Collections.sort(aList);
			return aList;
		}

		return null;
	}

	/**
	 * Null when no token is stored for the name, per convertToToken.
	 */
	public Token getToken(String uname) {
		String folderName = "sptr_" + URLConfig.getFlag();
		String str = RecordUtil.readRecord(mContext, folderName, uname);
		return convertToToken(str);
	}

	/**
	 * Sends the stored token along with the credentials. A null reply becomes an empty Protocol,
	 * and a head status of -1 removes the local record for that name. On success the returned User
	 * takes the caller's password, flags and username plus Global.regTime, then it is persisted
	 * and made Global.curAccount. Any exception returns an empty Protocol.
	 */
	public Protocol<User> login(String uname, String password, boolean isAutoLogin, boolean isRememberPwd) {
		Protocol<User> protocol = null;
		try {
			Token token = getToken(uname);
			protocol = accountNet.login(uname, password, token);

			if (protocol == null) {
				Logger.d("login : " + uname + " protocol null");
				protocol = new Protocol<User>();
			} else if (protocol.head != null && protocol.head.status == -1) {
				Logger.d("login : " + uname + " not exist");
				deleteLoginRecord(uname);
			}

			if (protocol != null && protocol.body != null) {

				Token newToken = protocol.body.token;
				protocol.body.password = password;
				protocol.body.isAutoLogin = isAutoLogin;
				protocol.body.isRememberPwd = isRememberPwd;
				protocol.body.token = newToken;
				protocol.body.regTime = Global.regTime;
				// The record is keyed by the name the caller typed, not the one the server
				// returned, so later lookups by that name find it.
				protocol.body.username = uname;
				
				saveToken(protocol.body.username, newToken);
				saveLastLoginUsername(protocol.body.username);
				saveLoginRecord(protocol.body);
				Global.curAccount = protocol.body;
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			protocol = new Protocol<User>();
		}
		return protocol;
	}

	/*
	 * 快速注册
	 */
	public Protocol<User> quickReg() {

		// The server creates the account and returns its credentials. They are immediately logged
		// in with auto-login and remember-password on, so the password is kept in the stored
		// record.
		try {
			Protocol<User> protocol = accountNet.quickReg();
			if (protocol == null)
				protocol = new Protocol<User>();
			if (protocol.body != null) {
				return login(protocol.body.username, protocol.body.password, true, true);
			}
			return protocol;
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return new Protocol<User>();
		}
	}

	/**
	 * Writing an existing username replaces that record, and the account also becomes the
	 * last-used one; null is ignored.
	 */
	public void saveLoginRecord(User account) {
		if (account != null) {
			String folderName = "splr_" + URLConfig.getFlag();
			RecordUtil.writeRecord(mContext, folderName, account.username, convertToAccountJsonStr(account));

			saveLastLoginUsername(account.username);
		}

	}

	public void saveToken(String uname, Token token) {
		String folderName = "sptr_" + URLConfig.getFlag();
		RecordUtil.writeRecord(mContext, folderName, uname, convertToString(token));
	}

	/*
	 * 修改昵称
	 */
	public void updateNickname(String nickname, String loginName, String loginPwd) {
		// The nickname changes only when the stored password is null or equals loginPwd; otherwise
		// it returns silently without touching Global.curAccount.
		User acc = getLoginRecord(loginName);
		if (acc.password != null && !acc.password.equals(loginPwd)) {
			return;
		}
		acc.nickname = nickname;
		changeLoginRecord(loginName, acc);
		Global.curAccount.nickname = nickname;
	}

	/*
	 * 修改用户密码
	 */
	public void updatePassword(String newPassword, String uname) {
		// Passing null as the new name keeps the username and only replaces the stored password.
		changeLoginRecord(uname, null, newPassword);
		Global.curAccount.password = newPassword;
	}

	/*
	 * 修改昵称、手机号
	 */
	public String updateUser(String nickname, String phone, String token) {
		// Only the server is updated; the stored login record is left as it was. The raw reply is
		// returned, or "" when the post throws.
		UserNet net = new UserNet(mContext);
		return net.updateUser(nickname, phone, token);
	}

	/*
	 * 修改用户名
	 */
	public void updateUsername(String username, String oldUname) {
		// Moves the record, token and last-used name from oldUname to username, keeping the stored
		// password.
		changeLoginRecord(oldUname, username, null);
		Global.curAccount.username = username;
	}

}
