/*
 * Bridges a WebView page's JavaScript to native SDK actions. Most exposed methods log, pack their
 * argument into a Message tagged with one of the int codes, and post it to a single Handler bound
 * to the main looper. UI, account and callback work therefore runs on the main thread, not on the
 * thread that delivered the JS call. handleMessage dispatches by code to the owning LTWebView,
 * SDKCallbacks, UserBiz updates, toasts, dialogs or SharedPreferences, while isInstall answers the
 * script synchronously with a string.
 */
package com.games.gp.sdks.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.games.gp.sdks.Logger;

import java.io.File;

/**
 * 供js调用的java接口
 *
 */
public class JavaScriptInterface {

	/** web页面关闭 **/
	private static final int CLOSE_PAGE = 1;
	private static final int MODIFY_PASSWORD = 3;
	private static final int MODIFY_USERNAME = 4;
	private static final int ONEDIT_USER_INFO_SUCCESS = 5;
	private static final int HELLO_WORLD = 7;
	/** 弹出提示 **/
	private static final int SHOW_MSG = 8;
	private static final int UPDATE_NICKNAME = 9;
	/** 弹出确认框 **/
	private static final int SHOW_DIALOG = 10;
	private static final int SHARE_SUCCESS = 13;
	private static final int SHARE_FAILED = 14;
	private static final int ADD_MONEY = 15;
	private static final int GIVE_USER_REWARD = 16;
	private static final int REDUCE_USER_ITEMS = 17;
	private static final int MY_GOODS = 18;
	private static final int OPEN_QQT = 19;
	private static final int START_CHALLENGE = 20;
	private static final int START_CHARGE = 21;
	private static final int START_NORMAL_LEVEL = 22;
	private static final int START_PROMOT_ACTIVITY = 23;
	private static final int ADD_ITEM = 24;
	private static final int ADD_DIDMOND = 25;
	/** 回到主页 **/
	private static final int BACK_TO_HOME = 6;
	/**显示错误页面**/
	private static final int SHOW_ERROR_PAGE = 27;
	
	
	private static final int CALL_BACK = 28;
	/**重新加载失败的页面**/
	private static final int RE_LOAD = 26;
	private static final int SHARE_WX = 31;
	
	/**更新性别**/
	private static final int UPDATE_SEX = 32;
	
	/**
	 * The owning view: the handler calls its close and reload hooks, and the WebView fetched from
	 * it at construction is reused to show the error page.
	 */
	private LTWebView ltWebView = null;
	private Context mContext;
	private WebView mWebView;
	
	/**
	 * ltWebView must be non-null because its WebView is fetched here; mContext must be an Activity
	 * for BACK_TO_HOME and selectAvatar to work.
	 */
	public JavaScriptInterface(Context context,LTWebView ltWebView) {
		mContext = context;
		this.ltWebView = ltWebView;
		mWebView = ltWebView.getWebView();
	}
	
	/**
	 * Built on first use by getHandler and reused for every later message.
	 */
	private Handler mHandler = null;
	/**
	 * 在主线程中处理js发来的消息
	 */
	private Handler getHandler() {
		if (mHandler == null) {
			// Bound to the main looper, so handleMessage runs on the UI thread whichever thread
			// posted the message.
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Codes with no case here, such as ADD_DIDMOND and START_NORMAL_LEVEL, are
					// received and ignored.
					switch (msg.what) {
					case CLOSE_PAGE:
						if (ltWebView != null) {
							ltWebView.onPageClose();
						} 
						break;
					case ONEDIT_USER_INFO_SUCCESS:
						break;
					case HELLO_WORLD:
						Toast.makeText(mContext, "hello", Toast.LENGTH_SHORT).show();
						break;
					case SHOW_MSG:
						String message = (String) msg.obj;
						SDKGameboxToast.getInstance(mContext).show(message);
						break;
					case SHOW_DIALOG:
						String content = (String) msg.obj;
						GPSDK.showDialog( content);
						break;
					case BACK_TO_HOME:
						((Activity) mContext).finish();
						break;
					case ADD_MONEY:
						break;
					case MY_GOODS:
						// MY_GOODS carries no payload and only triggers a sync through
						// SDKCallbacks.
						SDKCallbacks.synchronizeDataToServer();
						break;
					case GIVE_USER_REWARD:
						String reward = (String) msg.obj;
						SDKCallbacks.giveUserReward(reward);
						break;
					case REDUCE_USER_ITEMS:
						String reduceMsg = (String) msg.obj;
						SDKCallbacks.reduceUserItems(reduceMsg);
						break;
					case OPEN_QQT:
						// showMsg posts a fresh SHOW_MSG message, so this toast appears on a later
						// pass of the loop, not inside this case.
						showMsg("该功能已关闭");
						break;
					case ADD_ITEM:
						
						break;
					case CALL_BACK:
						// callback always builds a two-element array of name then value, so both
						// indexes exist.
						String[] call = (String[]) msg.obj;
						SDKCallbacks.commonMethod(call[0],call[1]);
						break;
					case START_CHALLENGE:
						break;
					case START_CHARGE:
						break;
					case START_PROMOT_ACTIVITY:
						break;
					case SHOW_ERROR_PAGE:
						// Loads "error/error.html" out of the "error.zip" bundle into the same
						// WebView.
						Tools.openWebPage(mContext, mWebView, "error.zip",
								"error/error.html", false);
						break;
					case SHARE_SUCCESS:
						break;
					case SHARE_FAILED:
						break;
					case RE_LOAD:
						ltWebView.reloadFailedUrl();
						break;
					case SHARE_WX:
						break;
					case UPDATE_NICKNAME:
						String nickname = (String)msg.obj;
						// The local record is updated only when an account is logged in, using
						// that account's stored username and password.
						UserBiz biz = new UserBiz(mContext);
						User user = Global.curAccount;
						if (user != null) {
							biz.updateNickname(nickname, user.username, user.password);
						}
						// The server update runs on a new thread, off the main looper, with the
						// current token; it starts even when no account is logged in.
						new Thread() {
							@Override
							public void run() {
								String token = GPSDK.getToken();
								UserBiz ub = new UserBiz(Global.gameContext);
								ub.updateUser(nickname, "", token);
							}
						}.start();
						break;
					case MODIFY_USERNAME:
						String username = (String)msg.obj;
						biz = new UserBiz(mContext);
						user = Global.curAccount;
						if (user != null) {
							biz.updateUsername(username, user.username);
						}
						break;
					case MODIFY_PASSWORD:
						String password = (String)msg.obj;
						biz = new UserBiz(mContext);
						user = Global.curAccount;
						if (user != null) {
							biz.updatePassword(password, user.username);
						}
						break;
					case UPDATE_SEX:
						// obj is the Integer autoboxed from updateSex's int; commit writes it to
						// "user_sex" in the private "user_sex_file" store before returning.
						int sex = (Integer)msg.obj;
						SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
								"user_sex_file", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = mSharedPreferences.edit();
						editor.putInt("user_sex", sex);
						editor.commit();
						break;
					}
				}
			};
		}
		return mHandler;
	}
	
	@JavascriptInterface
	public void closePage() {
		Logger.i("close web page");
		// close() posts the same code, so either name closes the page.
		getHandler().sendEmptyMessage(CLOSE_PAGE);
	}
	
	@JavascriptInterface
	public void modifyPassword(String password){
		Logger.i("modifyPassword");
		Message msgObj = new Message();
		msgObj.what = MODIFY_PASSWORD;
		msgObj.obj = password;
		getHandler().sendMessage(msgObj);
	}
	
	@JavascriptInterface
	public void onEditUserInfoSuccess(String newAvatarPath){
		Logger.i("onEditUserInfoSuccess "+newAvatarPath);
		Message msgObj = new Message();
		msgObj.what = ONEDIT_USER_INFO_SUCCESS;
		msgObj.obj = newAvatarPath;
		getHandler().sendMessage(msgObj);
	}
	@JavascriptInterface
	public void modifyUsername(String username){
		Logger.i("modifyUsername "+username);
		Message msgObj = new Message();
		msgObj.what = MODIFY_USERNAME;
		msgObj.obj = username;
		getHandler().sendMessage(msgObj);
	}
	
	@JavascriptInterface
	public void updateSex(int sex){
		Logger.i("updateSex "+sex);
		Message msgObj = new Message();
		msgObj.what = UPDATE_SEX;
		msgObj.obj = sex;
		getHandler().sendMessage(msgObj);
	}
	
	
	@JavascriptInterface
	public void close(){
		Logger.i("close web page");
		getHandler().sendEmptyMessage(CLOSE_PAGE);
	}
	
	@JavascriptInterface
	public void helloWorld() {
		Logger.i("helloWorld");
		getHandler().sendEmptyMessage(HELLO_WORLD);
	}

	@JavascriptInterface
	public void addMoney(String money) {
		Logger.i("addMoney " + money);
		Message msgObj = new Message();
		msgObj.what = ADD_MONEY;
		msgObj.obj = money;
		getHandler().sendMessage(msgObj);
	}
	
	public void AddDidmond(String num) {
		Logger.i("AddDidmond " + num);
		if (num == null) {
			num = "";
		}
		Message msgObj = new Message();
		msgObj.what = ADD_DIDMOND;
		msgObj.obj = num;
		getHandler().sendMessage(msgObj);
	}

	@JavascriptInterface
	public void myGoods() {
		Logger.i("myGoods");
		getHandler().sendEmptyMessage(MY_GOODS);
	}

	@JavascriptInterface
	public void giveUserReward(String reward) {
		Logger.i("giveUserReward " + reward);
		Message msgObj = new Message();
		msgObj.what = GIVE_USER_REWARD;
		msgObj.obj = reward;
		getHandler().sendMessage(msgObj);
	}

	@JavascriptInterface
	public void reduceUserItems(String msg) {
		Logger.i("reduceUserItems " + msg);
		Message msgObj = new Message();
		msgObj.what = REDUCE_USER_ITEMS;
		msgObj.obj = msg;
		getHandler().sendMessage(msgObj);
	}

	@JavascriptInterface
	public void openQQT() {
		Logger.i("openQQT");
		getHandler().sendEmptyMessage(OPEN_QQT);
	}

	@JavascriptInterface
	public void backToHome() {
		Logger.i("backToHome");
		getHandler().sendEmptyMessage(BACK_TO_HOME);
	}

	@JavascriptInterface
	public void addItem(String num) {
		Logger.i("addItem " + num);
		// Null becomes an empty string before posting, the same guard used by AddDidmond,
		// startChallenge, startCharge, startNormalLevel and startPromotActivity.
		if (num == null) {
			num = "";
		}
		Message msgObj = new Message();
		msgObj.what = ADD_ITEM;
		msgObj.obj = num;
		getHandler().sendMessage(msgObj);
	}
	
	@JavascriptInterface
	public void callback(String methodName,String methodValue){
		Logger.i("callback");
		// Only the value is defaulted to an empty string; a null methodName passes straight
		// through to SDKCallbacks.commonMethod.
		if(methodValue == null){
			methodValue = "";
		}
		// Each call carries its own name and value, so a second call can't change the first.
		Message msgObj = new Message();
		msgObj.what = CALL_BACK;
		msgObj.obj = new String[] {methodName, methodValue};
		getHandler().sendMessage(msgObj);
	}
		
	@JavascriptInterface
	public void updateAvatar(File file) {
		Logger.i("updateAvatar");
	}
	
	@JavascriptInterface
	public void updateNickname(String nickname) {
		Logger.i("updateNickname " + nickname);
		Message msgObj = new Message();
		msgObj.what = UPDATE_NICKNAME;
		msgObj.obj = nickname;
		getHandler().sendMessage(msgObj);
	}
	
	@JavascriptInterface
	private void selectAvatar(int requestCode){
		// Opens the system picker for any image type; the result returns to the host Activity's
		// onActivityResult tagged with requestCode.
		Logger.i("selectAvatar");
		Intent intent = new Intent();
		intent.setType("image/*");//选择图片   
		intent.setAction(Intent.ACTION_GET_CONTENT); 
		((Activity) mContext).startActivityForResult(intent, requestCode);
	}
	
	@JavascriptInterface
	public void startChallenge(String msg) {
		Logger.i("startChallenge " + msg);
		if (msg == null) {
			msg = "";
		}
		Message msgObj = new Message();
		msgObj.what = START_CHALLENGE;
		msgObj.obj = msg;
		getHandler().sendMessage(msgObj);
	}

	@JavascriptInterface
	public void startCharge(String sku) {
		Logger.i("startCharge " + sku);
		if (sku == null) {
			sku = "";
		}
		Message msgObj = new Message();
		msgObj.obj = sku;
		msgObj.what = START_CHARGE;
		getHandler().sendMessage(msgObj);
	}

	/**
	 * Like AddDidmond, it lacks the annotation, so it is not exposed to page scripts in apps
	 * targeting API 17 or later.
	 */
	public void startNormalLevel(String msg) {
		Logger.i("startNormalLevel " + msg);
		if (msg == null) {
			msg = "";
		}
		Message msgObj = new Message();
		msgObj.obj = msg;
		msgObj.what = START_NORMAL_LEVEL;
		getHandler().sendMessage(msgObj);
	}

	@JavascriptInterface
	public void startPromotActivity(String msg) {
		Logger.i("startPromotActivity " + msg);
		if (msg == null) {
			msg = "";
		}
		Message msgObj = new Message();
		msgObj.obj = msg;
		msgObj.what = START_PROMOT_ACTIVITY;
		getHandler().sendMessage(msgObj);
	}

	@JavascriptInterface
	public void showMsg(String msg) {
		Logger.i("showMsg " + msg);
		Message msgObj = new Message();
		msgObj.what = SHOW_MSG;
		msgObj.obj = msg;
		getHandler().sendMessage(msgObj);
	}

	@JavascriptInterface
	public void showDialog(String content) {
		Logger.i("showDialog " + content);
		Message msgObj = new Message();
		msgObj.what = SHOW_DIALOG;
		msgObj.obj = content;
		getHandler().sendMessage(msgObj);
	}

	@JavascriptInterface
	public String isInstall(String packageName) {
		Logger.i("isInstall");
		try {
			if (Tools.isInstall(mContext, packageName)) {
				return "1";
			} else {
				return "0";
			}
		} catch (Exception e) {
			return "0";
		}
	}
	
	@JavascriptInterface
	public void showErrorPage(){
		Logger.i("showErrorPage");
		getHandler().sendEmptyMessage(SHOW_ERROR_PAGE);
	}
	
	@JavascriptInterface
	public void shareSuccess() {
		Logger.i("shareSuccess");
		getHandler().sendEmptyMessage(SHARE_SUCCESS);
	}
	
	@JavascriptInterface
	public void shareFailed() {
		Logger.i("shareFailed");
		getHandler().sendEmptyMessage(SHARE_FAILED);
	}
	
	/**重新加载**/
	@JavascriptInterface
	public void reload(){
		Logger.i("reload");
		getHandler().sendEmptyMessage(RE_LOAD);
	}
	
	
	/**
	 * These hold the arguments of the latest shareWx call, and each call overwrites all five.
	 */
	private boolean isShareFriend;
	private int shareType;
	private String shareContent;
	private String shareReward;
	private String shareUrl;
	@JavascriptInterface
	public void shareWx(boolean isFriend, int type, String content, String url, String reward){
		Logger.i("shareWx");
		isShareFriend = isFriend;
		shareType = type;
		shareContent = content;
		shareReward = reward;
		// The raw url is passed through UrlUtils.formatUrl before it is stored.
		shareUrl = UrlUtils.getInstance(mContext).formatUrl(url);
		
		Message msgObj = new Message();
		msgObj.what = SHARE_WX;
		// Unlike the other posts, this message carries no obj; the share data stays in the fields
		// above.
		getHandler().sendMessage(msgObj);
	}

}
