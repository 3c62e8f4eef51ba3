/*
 * Shows a full-screen dialog holding an LTWebView that opens a page URL taken from the launching
 * Intent, with app, device, screen, signature and login-token query parameters appended. Each
 * constructor runs loadResource, setupWidgets and init in that order. loadResource reads the page
 * URL and the drawable helper, setupWidgets builds the layout and the web view, and init sets up
 * cookies and loads the URL into that view. The static instance field points at the dialog from
 * construction until dismiss. Constants.isNeedFrame picks both the layout margins and the width
 * and height values sent to the page, and the back key walks web history while skipping local file
 * pages.
 */
package com.games.gp.sdks.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.games.gp.sdks.Logger;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Locale;

public class NewBrowserDialog extends BaseDialog {

	/**
	 * Created in setupWidgets and used by init, onKeyDown and dismiss; its close callback
	 * dismisses this dialog.
	 */
	private LTWebView mWebView = null;
	private SDKDrawableUtil util = null;
	private Intent intent;
	private Context mContext;
	private String strPageUrl = null;
	private CookieManager manager = null;
	/**
	 * Set from the Intent extras in init; when a non-null default page URL extra is present, init
	 * loads a bundled local page instead of the remote URL directly.
	 */
	private boolean isLoadDefaultPage = false;
	private String defaultPage = null;
	
	private boolean isNeedExitButton = false;

	/**
	 * Points at the live dialog from the end of the setup calls in the constructor until dismiss
	 * clears it.
	 */
	public static Dialog instance;

	public static final int RESULT_CODE = 1001;
	/**
	 * PARAM_KEYS and PARAM_VALUES name two parallel string lists in the Intent extras; formatUrl
	 * pairs them by position and ignores the extra entries of the longer list.
	 */
	public static final String PARAM_KEYS = "param_key";
	public static final String PARAM_VALUES = "param_values";
	public static final String PARAM_DEFAULT_PAGE_URL = "default_page_url";
	public static final String PARAM_IS_SHOW_DEFAULT_PAGE = "is_show_default";
	
	public static final String HOME_PAGE_TITLE = "home_page_title";
	public static final String HOME_PAGE_URL = "home_page_url";
	
	/**
	 * Static, so shared by every dialog; init sets it to false whenever a default page URL is
	 * supplied, and nothing in this class sets it back.
	 */
	public static boolean isShowErrorPage = true;
	
	public static final int SCORE_PAGE = 1;
	public static final int PRIZE_PAGE = 2;
	public static final int HISTORY_SCORE_PAGE = 3;
	public static final String SCREEN = "screen";

	/**
	 * The three setup calls must stay in this order: setupWidgets needs the drawable helper from
	 * loadResource, and init loads strPageUrl into the web view that setupWidgets creates.
	 */
	public NewBrowserDialog(Context context, Intent intent) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = context;
		this.intent = intent;
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		loadResource();
		setupWidgets();
		instance = this;
		init();
	}

	/**
	 * Same setup sequence as the other constructor, but uses the panel theme and records
	 * isNeedExitButton.
	 */
	public NewBrowserDialog(Context context, Intent intent,
			boolean isNeedExitButton) {
		super(context, android.R.style.Theme_Panel);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = context;
		this.intent = intent;
		this.isNeedExitButton = isNeedExitButton;
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		loadResource();
		setupWidgets();
		instance = this;
		init();
	}

	private String addParam(String url, String name, String value) {
		if (!url.endsWith("&") && !url.endsWith("?")) {
			url += "&";
		}
		url += name + "=" + value;
		return url;
	}

	// Steps to go back past the local (file:///) pages in the history
	private int findStepShouldBack() {
		int step = 0;
		WebBackForwardList mWebBackForwardList = mWebView.getWebView()
				.copyBackForwardList();
		int index = mWebBackForwardList.getCurrentIndex();
		while (index >= 0
				&& mWebBackForwardList.getItemAtIndex(index).getUrl()
						.contains("file:///")) {
			step -= 2;
			index -= 2;
		}

		return step;
	}

	/**
	 * Builds the final page URL: makes sure it has a '?', appends the caller's key/value pairs,
	 * then fixed app, locale, channel, version, screen, signature and token parameters.
	 */
	private String formatUrl(String url, Bundle bundle) {
		// 添加一些基本参数
		if (!url.contains("?")) {
			url += "?";
		}

		if (bundle != null && bundle.containsKey(PARAM_KEYS)
				&& bundle.containsKey(PARAM_VALUES)) {
			ArrayList<String> keys = bundle.getStringArrayList(PARAM_KEYS);
			ArrayList<String> values = bundle.getStringArrayList(PARAM_VALUES);
			int count = keys.size() > values.size() ? values.size() : keys
					.size();
			for (int i = 0; i < count; i++) {
				url = addParam(url, keys.get(i), values.get(i));
			}
		}
		url = addParam(url, "appid", String.valueOf(GPSDK.getAppId()));
		url = addParam(url, "app_id", String.valueOf(GPSDK.getAppId()));
		url = addParam(url, "api", String.valueOf(Constants.api));
		url = addParam(url, "language", Locale.getDefault().getLanguage());
		url = addParam(url, "country", Locale.getDefault().getCountry());
		url = addParam(url, "channel_id", Utils.getChannelId(mContext));
		url = addParam(url, "version", Utils.getVersion(mContext));
		url = addParam(url, "versionCode",
				String.valueOf(Utils.getVersionCode(mContext)));

		// 添加设备屏幕信息
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// The amounts subtracted, getWidth(80) or getWidth(120), use twice the per-side margin
		// arguments 40 or 60 that setupWidgets applies under the same flag.
		url = addParam(url, "width", String.valueOf(dm.widthPixels - 
				(Constants.isNeedFrame?getWidth(80):getWidth(120))));
		url = addParam(url, "height", String.valueOf(dm.heightPixels - 
				(Constants.isNeedFrame?getWidth(80):getWidth(120))));
		url = addParam(url, "densityDpi", String.valueOf(dm.densityDpi));
		url = addParam(url, "density", String.valueOf(dm.density));
		url = addParam(url, "opName", Utils.getOpName());

		url = addParam(url, "regTime", "" + Global.regTime);
		// Sends the signing certificate's serial number, or an empty string if it could not be
		// read.
		url = addParam(url, "singing", getSinging());
		String token = "";
		// Uses the current user's token, else the last login record's token, else an empty string;
		// with no current user a background fastLogin is also started, and this URL is still built
		// with the older or empty token.
		User user = UserAPI.getCurrent();
		if (user != null) {
			token = user.token.value;
		} else {
			if (UserAPI.getLastLoginRecord(mContext) != null) {
				token = UserAPI.getLastLoginRecord(mContext).token.value;
			}
			new Thread() {

				@Override
				public void run() {
					GPSDK.fastLogin();
				}
			}.start();
		}
		url = addParam(url, "token", token);
		return url;
	}

	private void setFunction(){
	}
 
	@Override
	public void dismiss() {
		// Stops any load, clears the static instance and resets Constants.isNeedFrame to true, so
		// the next dialog built uses the framed margins and sizes.
		if (mWebView.getWebView() != null) {
			mWebView.getWebView().stopLoading();
		}
		instance = null;
		Constants.isNeedFrame = true;
		super.dismiss();
	}

	private String getSinging() {
		return getSingInfo(mContext);
	}

	/**
	 * Reads only the first signature of this package and returns its certificate serial number;
	 * any failure leaves the empty string.
	 */
	public String getSingInfo(Context context) {
		PackageInfo packageInfo;
		String sign = "";
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature signs = packageInfo.signatures[0];
			sign = parseSignature(signs.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}

	protected void init() {
		util = SDKDrawableUtil.getInstance(mContext);
		CookieSyncManager.createInstance(mContext);
		manager = CookieManager.getInstance();
		manager.setAcceptCookie(true);
		// A present, non-null default page URL forces isLoadDefaultPage to true whatever the
		// boolean extra says, and turns off the shared error page flag; a null URL forces it to
		// false.
		Bundle bundle = intent.getExtras();
		if (null != bundle
				&& bundle.containsKey(PARAM_IS_SHOW_DEFAULT_PAGE)
				&& bundle.containsKey(PARAM_DEFAULT_PAGE_URL)) {
			isLoadDefaultPage = bundle.getBoolean(PARAM_IS_SHOW_DEFAULT_PAGE);
			defaultPage = bundle.getString(PARAM_DEFAULT_PAGE_URL);
			if (null == defaultPage) {
				isLoadDefaultPage = false;
			} else {
				isShowErrorPage = false;
				isLoadDefaultPage = true;
			}
		}
		if (isLoadDefaultPage) {
			String localUrl = Utils.getLocalUrl(mContext, "award.zip", "award/shiwu.html", true);
			if(!strPageUrl.contains("?")){
				strPageUrl += "?flag=1";
			} else {
				strPageUrl += "&flag=1";
			}
			String url = localUrl + "?" + formatUrl(strPageUrl, bundle);
			mWebView.getWebView().loadUrl(url);
		} else {
			mWebView.getWebView().loadUrl(formatUrl(strPageUrl, bundle));
		}
		setFunction();
	}

	public void loadResource() {
		util = SDKDrawableUtil.getInstance(mContext);
		strPageUrl = intent.getStringExtra(HOME_PAGE_URL);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only back-key presses; every other key goes to the dialog's default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			WebBackForwardList mWebBackForwardList = mWebView.getWebView().copyBackForwardList();
			int index = mWebBackForwardList.getCurrentIndex();
			if (mWebBackForwardList == null || mWebBackForwardList.getSize() == 0
					|| mWebBackForwardList.getCurrentItem() == null
					|| mWebBackForwardList.getCurrentItem().getUrl() == null) {
				return super.onKeyDown(keyCode, event);
			}
			// indexAdd is the history offset to move by: -1 by default, -2 when the previous entry
			// is a local file page so that it is skipped, or the even negative count from
			// findStepShouldBack when the current page is local; a local page with two or fewer
			// entries uses the default back handling instead.
			int indexAdd = -1;
			try {
				if (mWebBackForwardList.getCurrentItem().getUrl().contains("file:///")) {
					if (mWebBackForwardList.getSize() > 2) {
						indexAdd = findStepShouldBack();
					} else {
						return super.onKeyDown(keyCode, event);
					}
				} else if (index >= 1) {
					if (mWebBackForwardList.getItemAtIndex(index - 1)
							.getUrl().contains("file:///")) {
						indexAdd = -2;
					}
				}

				if (indexAdd >= 0) {
					if (mWebView.getWebView().canGoBack()) {
						mWebView.getWebView().goBack();
					} else {
						return super.onKeyDown(keyCode, event);
					}
				} else {
					// The target offset must exist in the history; otherwise, or on any exception,
					// the default back handling runs, and returning true consumes the key.
					if (mWebView.getWebView().canGoBack()
							&& mWebView.getWebView().canGoBackOrForward(indexAdd)) {
						mWebView.getWebView().goBackOrForward(indexAdd);
					} else {
						return super.onKeyDown(keyCode, event);
					}
				}
			} catch (Exception e) {
				Logger.printStackTrace(e);
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Returns the serial number of the signing certificate
	public String parseSignature(byte[] signature) {
		String serialNumber = "";

		try {
			// Parses the bytes as an X.509 certificate and gives the serial number as a decimal
			// string; a parse failure returns the empty string.
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(signature));
			serialNumber = cert.getSerialNumber().toString();
			System.out.println("signNumber:" + serialNumber);
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return serialNumber;
	}

	public void setupWidgets() {
		// Stacks two full-size layers in root: rootChild holds the web view, inset by getWidth(40)
		// per side when framed or getWidth(60) otherwise, and child is added afterwards so it
		// draws on top, carrying the frame background only when Constants.isNeedFrame is true.
		RelativeLayout root = new RelativeLayout(mContext);
		root.setPadding(0, 0, 0, 0);
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		root.setLayoutParams(params);

		RelativeLayout rootChild = new RelativeLayout(mContext);
		LayoutParams webParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		webParams.setMargins(getWidth(Constants.isNeedFrame?40:60), getWidth(Constants.isNeedFrame?40:60), getWidth(Constants.isNeedFrame?40:60),
				getWidth(Constants.isNeedFrame?40:60));
		rootChild.setLayoutParams(webParams);

		RelativeLayout child = new RelativeLayout(mContext);
		LayoutParams childParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		child.setLayoutParams(childParams);
		if (Constants.isNeedFrame) {
			child.setBackgroundDrawable(util.getDrawable(
					"assets/adImg/draw_browser_bg.png", scale));
		}

		// Stops and drops any existing web view before a new one is created.
		if (mWebView != null) {
			mWebView.getWebView().stopLoading();
			mWebView = null;
		}
		mWebView = new LTWebView(mContext, new LTWebView.onPageClose(){

			@Override
			public void onClose() {
				NewBrowserDialog.this.dismiss();
			}
		});

		LayoutParams webSubParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mWebView.setLayoutParams(webSubParams);
		rootChild.addView(mWebView);
		
		root.addView(rootChild);
		root.addView(child);
		setContentView(root);

		// Sets the window attributes to the full display size in pixels.
		Window dialogWindow = getWindow();
		DisplayMetrics d = mContext.getResources().getDisplayMetrics();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = d.widthPixels;
		p.height = d.heightPixels;
	}
}
