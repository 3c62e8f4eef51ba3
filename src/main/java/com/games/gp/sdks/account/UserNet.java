/*
 * Builds form-parameter requests for login, quick registration and user update, posts them with
 * HttpClientUtil and turns the JSON replies into Protocol<User>. postAccount reads the head and,
 * only for a positive status, maps the body into a User through parseAccountFromJson. Network
 * exceptions become negative status codes from -10001 to -10005, with messages that loadResource
 * sets at construction. Parsing also writes Global.regTime and Global.curTime.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.util.SparseArray;

import com.games.gp.sdks.Logger;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserNet extends BaseNet {

	private static final String LOGIN_TIME = "time";
	private static final String LOGIN_TYPE = "loginType";

	private static final String PARAM_AVATAR = "avatar";
	private static final String PARAM_CHANNEL = "channel";
	private static final String PARAM_EMAIL = "email";
	private static final String PARAM_EXPIRED_TIME = "expired_time";
	private static final String PARAM_GAMEBOX_ONLINE = "gamebox";
	private static final String PARAM_GENDER = "gender";
	private static final String PARAM_HAS_SELECT_INFOS = "ziliao";
	private static final String PARAM_ID = "id";
	private static final String PARAM_JOY_COIN = "coin";

	private static final String PARAM_NICKNAME = "nickname";
	private static final String PARAM_PASSWORD = "password";
	private static final String PARAM_PROVINCE = "city";
	private static final String PARAM_SYSTEM_AVATAR = "system_avatar";
	private static final String PARAM_TOKEN = "token";
	private static final String PARAM_TYPE = "type";
	private static final String PARAM_UID = "uid";
	private static final String PARAM_USER = "user";
	private static final String PARAM_USERNAME = "username";

	private static final String PARAM_USER_TYPE = "user_type";
	private static final String REG_TIME = "regTime";
	/**
	 * Holds the error Protocol built in the catch paths of postAccount and quickReg; postAccount's
	 * success path returns a local one instead.
	 */
	private Protocol<User> protocol = null;
	/**
	 * The five message fields get their text from loadResource in the constructor and become
	 * head.msg in the error paths.
	 */
	private String strConnectClose = null;
	private String strConnectFailed = null;
	private String strConnectLose = null;
	private String strNetError = null;
	private String strTimeOut = null;

	public UserNet(Context context) {
		super(context);
		loadResource();
	}

	// 载入字符串
	private void loadResource() {
		strConnectClose = "连接关闭";
		strConnectLose = "失去连接";
		strConnectFailed = "连接失败";
		strNetError = "网络错误";
		strTimeOut = "网络超时";
	}

	/*
	 * Json转换为Account类
	 */
	private User parseAccountFromJson(JSONObject jsonObject) {
		// Server key names differ from the stored ones: "id" is preferred over "uid", and "coin",
		// "city" and "autograph" fill joyCoin, province and signature. Any error outside the two
		// inner try blocks returns null.
		User account = null;
		JSONArray array;
		try {
			account = new User();
			if (jsonObject.has(PARAM_ID))
				account.uid = jsonObject.getInt(PARAM_ID);
			else if (jsonObject.has(PARAM_UID)) {
				account.uid = jsonObject.getInt(PARAM_UID);
			}
			if (jsonObject.has(PARAM_USERNAME))
				account.username = jsonObject.getString(PARAM_USERNAME);
			if (jsonObject.has(PARAM_NICKNAME))
				account.nickname = jsonObject.getString(PARAM_NICKNAME);
			if (jsonObject.has(PARAM_USER_TYPE))
				account.userType = jsonObject.getInt(PARAM_USER_TYPE);
			if (jsonObject.has(PARAM_AVATAR))
				account.avatar = jsonObject.getString(PARAM_AVATAR);
			if (jsonObject.has(PARAM_JOY_COIN))
				account.joyCoin = jsonObject.getLong(PARAM_JOY_COIN);
			if (jsonObject.has(PARAM_SYSTEM_AVATAR))
				account.systemAvatar = jsonObject.getInt(PARAM_SYSTEM_AVATAR);
			if (jsonObject.has(PARAM_GENDER))
				account.gender = jsonObject.getInt(PARAM_GENDER);
			if (jsonObject.has(PARAM_TYPE))
				account.type = jsonObject.getInt(PARAM_TYPE);
			if (jsonObject.has(PARAM_PASSWORD))
				account.password = jsonObject.getString(PARAM_PASSWORD);
			if (jsonObject.has(PARAM_EMAIL))
				account.email = jsonObject.getString(PARAM_EMAIL);
			// Every string in the array is kept, and an entry equal to "username" also sets
			// isUpdateUsername. A bad element stops the loop but keeps the items added so far.
			if (jsonObject.has(PARAM_HAS_SELECT_INFOS)) {
				account.hasSelectInfos = new ArrayList<String>();
				try {
					array = jsonObject.getJSONArray(PARAM_HAS_SELECT_INFOS);
					if (array != null && array.length() > 0) {
						int len = array.length();
						for (int i = 0; i < len; i++) {
							String str = array.getString(i);
							if (str.equals(PARAM_USERNAME))
								account.isUpdateUsername = true;
							account.hasSelectInfos.add(str);
						}
					}
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}

			}
			if (jsonObject.has(PARAM_TOKEN)) {
				account.token = new Token();
				account.token.value = jsonObject.getString(PARAM_TOKEN);
				if (jsonObject.has(PARAM_EXPIRED_TIME))
					account.token.expiredTime = jsonObject.getLong(PARAM_EXPIRED_TIME);
			}

			// Integer flags: any nonzero value means true.
			if(jsonObject.has("online"))
				account.isOnline = jsonObject.getInt("online") != 0;
			if (jsonObject.has(PARAM_GAMEBOX_ONLINE))
				account.isGameboxOnline = jsonObject.getInt(PARAM_GAMEBOX_ONLINE) != 0;
			if (jsonObject.has("appname"))
				account.appName = jsonObject.getString("appname");
			// Keys are parsed as integers, so {"12":"Foo"} puts "Foo" at 12. A non-numeric key
			// stops the loop, keeping the entries already added.
			if (jsonObject.has("appList")) {
				account.playedAppNams = new SparseArray<String>();
				try {
					JSONObject object = jsonObject.getJSONObject("appList");
					Iterator<String> ss = object.keys();
					while (ss.hasNext()) {
						String s = ss.next();
						Object value = object.get(s);
						account.playedAppNams.put(Integer.parseInt(s), value.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (jsonObject.has("score"))
				account.score = jsonObject.getInt("score");

			if (jsonObject.has("autograph"))
				account.signature = jsonObject.getString("autograph");
			if (jsonObject.has(PARAM_PROVINCE))
				account.province = jsonObject.getInt(PARAM_PROVINCE);
			// Reading regTime or time also publishes it globally, as a side effect of parsing.
			if (jsonObject.has(REG_TIME)) {
				account.regTime = jsonObject.getLong(REG_TIME);
				Global.regTime = jsonObject.getLong(REG_TIME);
			}
			if (jsonObject.has(LOGIN_TIME)) {
				account.loginTime = jsonObject.getLong(LOGIN_TIME);
				Global.curTime = account.loginTime;
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			account = null;
		}
		return account;
	}

	/**
	 * A null or empty nodeName treats the whole reply as the body; otherwise the named child
	 * object is used. When the status is zero or negative, only the head is returned.
	 */
	private Protocol<User> postAccount(String url, List<BasicNameValuePair> params, String nodeName) {
		JSONObject jsonObject = null;
		try {
			jsonObject = HttpClientUtil.postJSON(url, params);
			// only the field names are logged, the response carries tokens and passwords
			Logger.d("login - result keys " + jsonObject.names());
			if (jsonObject != null) {
				Protocol<User> protocol = new Protocol<User>();
				protocol.head = parseProtocolHead(jsonObject);
				if (protocol.head != null && protocol.head.status > 0) {
					JSONObject body = (nodeName == null || nodeName.equals("") ? jsonObject : jsonObject
							.getJSONObject(nodeName));
					protocol.body = parseAccountFromJson(body);
				}
				return protocol;
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			protocol = new Protocol<User>();
			// ConnectException is a subclass of SocketException, so it must be tested first, or it
			// would get -10002. Exceptions of other types leave the head untouched.
			if (e instanceof ConnectException) {
				protocol.head.status = -10001;
				protocol.head.msg = strConnectClose;
			} else if (e instanceof SocketException) {
				protocol.head.status = -10002;
				protocol.head.msg = strConnectFailed;
			} else if (e instanceof EOFException) {
				protocol.head.status = -10003;
				protocol.head.msg = strConnectLose;
			} else if (e instanceof UnknownHostException) {
				protocol.head.status = -10004;
				protocol.head.msg = strNetError;
			} else if (e instanceof SocketTimeoutException) {
				protocol.head.status = -10005;
				protocol.head.msg = strTimeOut;
			}
		}
		return protocol;
	}

	/**
	 * The password goes through Tools.MD5 before sending, and the token value is added only when
	 * one is stored. The same endpoint is passed to getBasicParams and postAccount. Returns null
	 * if building the parameters throws.
	 */
	public Protocol<User> login(String uname, String pwd, Token token) {
		try {
			List<BasicNameValuePair> params = null;
			params = getBasicParams("https://api.sdk.example/user/login");
			params.add(new BasicNameValuePair(PARAM_USERNAME, uname));
			params.add(new BasicNameValuePair(LOGIN_TYPE, String.valueOf(Global.loginType)));
			params.add(new BasicNameValuePair(PARAM_PASSWORD, Tools.MD5(pwd)));
			if (token != null)
				params.add(new BasicNameValuePair(PARAM_TOKEN, token.value));
			params.add(new BasicNameValuePair(PARAM_CHANNEL, String.valueOf(1)));

			return postAccount("https://api.sdk.example/user/login", params, null);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return null;
	}

	/*
	 * 快速注册
	 */
	public Protocol<User> quickReg() {

		// Sends only the basic parameters. Exceptions thrown inside postAccount are handled there,
		// so this catch sees only those from getBasicParams.
		try {
			List<BasicNameValuePair> params = getBasicParams("https://api.sdk.example/user/quickReg");
			return postAccount("https://api.sdk.example/user/quickReg", params, null);
		} catch (Exception e) {
			Logger.printStackTrace(e);
			protocol = new Protocol<User>();
			if (e instanceof ConnectException) {
				protocol.head.status = -10001;
				protocol.head.msg = strConnectClose;
			} else if (e instanceof SocketException) {
				protocol.head.status = -10002;
				protocol.head.msg = strConnectFailed;
			} else if (e instanceof EOFException) {
				protocol.head.status = -10003;
				protocol.head.msg = strConnectLose;
			} else if (e instanceof UnknownHostException) {
				protocol.head.status = -10004;
				protocol.head.msg = strNetError;
			} else if (e instanceof SocketTimeoutException) {
				protocol.head.status = -10005;
				protocol.head.msg = strTimeOut;
			}
			return protocol;
		}
	}

	/*
	 * 修改昵称、手机号
	 */
	public String updateUser(String nickname, String phone, String token) {
		// Unlike login, it uses getBasicParams with no endpoint. Returns the raw reply string, or
		// "" if the post throws.
		List<BasicNameValuePair> params = null;
		String result = "";
		params = getBasicParams();
		params.add(new BasicNameValuePair(PARAM_NICKNAME, nickname));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair(PARAM_TOKEN, token));
		try {
			result = HttpClientUtil.postString("https://api.sdk.example/user/updateUser", params);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
