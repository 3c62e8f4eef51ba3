/*
 * Hosts a JavaScript-enabled WebView in a RelativeLayout, with a large progress spinner centred on
 * top of it, and routes the page's navigation and load failures. The WebViewClient shows the
 * spinner when a page starts and hides it when it finishes. Market links go to
 * Tools.callWebBrowser, links to another host go to an ACTION_VIEW intent, and same-host links
 * load in place. A failed non-file URL is stored in failedUrl and replaced by a bundled page;
 * reloadFailedUrl later rebuilds that URL with the current user's token. A JavaScriptInterface
 * holding this view is exposed to pages as "jsi".
 */
package com.games.gp.sdks.account;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.games.gp.sdks.Logger;

@SuppressWarnings("deprecation")
public class LTWebView extends RelativeLayout {
	/**
	 * Message codes for mHandler, which changes spinner visibility from the background login
	 * thread started in reloadFailedUrl.
	 */
	private static final int MSG_SHOW_LOAD = 1;
	private static final int MSG_HIDE_LOAD = 2;
	/**
	 * Matched anywhere in the lowercased URL, not only at its start.
	 */
	private static final String PREFIX_MARKET = "market://";
    /**
     * Written by onReceivedError and read by reloadFailedUrl; it stays null until a non-file page
     * fails.
     */
    private String failedUrl = null;
    public JavaScriptInterface caller = null;

    /**
     * Takes the text after the first '?' (the whole URL if there is none, since -1 + 1 is 0) and
     * splits it on '&'. It returns the last segment that contains key anywhere as a substring, as
     * the whole "k=v" text. For example, "h/p?flag=1&data=x" with key "flag" gives "flag=1".
     */
    private String getUrlParam(String url, String key) {
        String match = null;
        String[] querys = url.substring(url.indexOf('?') + 1).split("[&]");
        for (int i = 0; i < querys.length; i++) {
            String param = querys[i];
            if (param.contains(key)) {
                match = param;
            }
        }
        return match;
    }

    /**
     * Uses the same scan as getUrlParam, then returns only the text between the first and second
     * '=' of the matched segment. "data=a=b" gives "a"; "data" or no match gives null.
     */
    private String getUrlParamValue(String url, String key) {
        String kv = null;
        String[] querys = url.substring(url.indexOf('?') + 1).split("[&]");
        for (int i = 0; i < querys.length; i++) {
            String param = querys[i];
            if (param.contains(key)) {
                kv = param;
            }
        }
        if (kv == null) {
            return null;
        }
        String[] keyAndValue = kv.split("[=]");
        if (keyAndValue.length > 1) {
            return keyAndValue[1];
        } else {
            return null;
        }
    }

    private onPageClose listener = null;

    /**
     * Cookie handling is set up before init builds the WebView, so the pages it loads can store
     * cookies.
     */
    public LTWebView(Context context, onPageClose listener) {
        super(context);
        this.mContext = context;
        this.listener = listener;
        CookieSyncManager.createInstance(mContext);
        manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        init();
    }

    /**
     * WebView
     */
    private WebView ltWebView;
    private CookieManager manager = null;

    private ProgressBar pbLoading;
    private ProgressDialog pdLoading;

    private Context mContext;

    private WebChromeClient ltWebChromeClient = new WebChromeClient() {
    };

    /**
     * WebViewClient
     */
    private WebViewClient ltWebViewClient = new WebViewClient() {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The same spinner is also driven by shouldOverrideUrlLoading and by mHandler, so
            // whichever of them runs last decides whether it shows.
            pbLoading.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pbLoading.setVisibility(View.VISIBLE);
            pbLoading.bringToFront();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            Logger.d("errorCode : " + errorCode + " failingUrl : " + failingUrl);
            // errors on local pages are ignored
            if (failingUrl.contains("file:///")) {
            	return;
            }
            
            LTWebView.this.failedUrl = failingUrl;
            // With a flag parameter, only the data value is appended. For example,
            // "h/p?flag=1&data=abc" loads the local award/shiwu.html?abc.
            if (getUrlParam(failingUrl, "flag") != null) {
                view.loadUrl(Utils.getLocalUrl(mContext, "award.zip",
                        "award/shiwu.html", true)
                        + "?" + getUrlParamValue(failingUrl, "data"));
            } else {
                Tools.openWebPage(mContext, ltWebView, "error.zip",
                        "error/error.html", false);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	Logger.d("shouldOverrideUrlLoading L " + url);
            // Checked first, so market URLs never reach the host comparison. A URL containing
            // "tel:" matches neither branch and is dropped, since the method still returns true.
            if (isMarketUrl(url)) {
            	pbLoading.setVisibility(View.VISIBLE);
                pbLoading.bringToFront();
            	openWithMarket(url);
            	pbLoading.setVisibility(View.GONE);
            } else if(url.indexOf("tel:") < 0) {
                // A link to another site opens outside, so only the opened site's pages reach
                // the script bridge.
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse("" + view.getUrl()).getHost())) {
                    // The value returned by the intent launch is ignored, and the WebView stays on
                    // its current page. Because of the `"" +`, a null current URL becomes the
                    // string "null", which has no host.
                    OpenTaobaoTmallLink(url);
                    return true;
                }
            	// Same host, or both hosts null: the URL loads inside this WebView, so it can
            	// still reach the "jsi" bridge.
            	pbLoading.setVisibility(View.VISIBLE);
                pbLoading.bringToFront();
                view.loadUrl(url);
            }
            // Every branch returns true, so the WebView never loads a URL by itself; each load
            // above is explicit.
            return true;
        }

    };
    
    /**
     * Built with the constructing thread's looper, so messages posted from the login thread update
     * the spinner on that thread.
     */
    private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
	    		case MSG_SHOW_LOAD:
	    			pbLoading.setVisibility(View.VISIBLE);
	    			break;
	    			
	    		case MSG_HIDE_LOAD:
	    			pbLoading.setVisibility(View.GONE);
	    			break;
    		}
    	}
    };

    @SuppressLint("NewApi")
    private void init() {
        pbLoading = new ProgressBar(mContext, null,
                android.R.attr.progressBarStyleLarge);

        RelativeLayout.LayoutParams paramsPwLoading = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pbLoading.setLayoutParams(paramsPwLoading);
        // The rule is added to the params object that is already attached, so it still applies at
        // layout.
        paramsPwLoading.addRule(RelativeLayout.CENTER_IN_PARENT);

        ltWebView = new WebView(mContext);
        ltWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        try {
            // A software layer is requested. Where the platform lacks setLayerType, the resulting
            // NoSuchMethodError is caught and setup continues.
            ltWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        WebSettings mSetting = ltWebView.getSettings();
        mSetting.setUseWideViewPort(true);
        mSetting.setLoadWithOverviewMode(true);
        mSetting.setBuiltInZoomControls(false);
        mSetting.setSupportZoom(false);
        mSetting.setJavaScriptEnabled(true);
        // This overrides the scroll bar style set right after the WebView was created.
        ltWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        ltWebView.setWebChromeClient(ltWebChromeClient);
        ltWebView.setWebViewClient(ltWebViewClient);

        // The bridge gets this view so that scripts can call back into it; getCaller returns the
        // same instance.
        caller = new JavaScriptInterface(mContext, this);
        ltWebView.addJavascriptInterface(caller, "jsi");

        RelativeLayout.LayoutParams paramsWv = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ltWebView.setLayoutParams(paramsWv);

        RelativeLayout.LayoutParams paramsRl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(paramsRl);

        // The WebView is added first so the spinner is drawn above it.
        addView(ltWebView);
        addView(pbLoading);

        ltWebView.requestFocus();
    }
    
    private boolean isMarketUrl(String url) {
		return url.toLowerCase().indexOf(PREFIX_MARKET) != -1;
	}
    
    private void openWithMarket(String url) {
		Tools.callWebBrowser(mContext, url);
	}

    /**
     * Returns true only when the package manager finds the package. Any Exception or Error,
     * including a missing package, gives false.
     */
    public boolean IsPackInstalled(String packagename) {
        boolean ret = false;

        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(
                    packagename, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                ret = true;
            }
        } catch (Exception e) {
            ret = false;
        } catch (Error e) {
            ret = false;
        }

        return ret;
    }

    /**
     * Appends key=value pairs with no encoding, adding '?' if the URL has none and '&' between
     * pairs. A row with only a key gets an empty value: ("h/p", {{"a","1"},{"b"}}) gives
     * "h/p?a=1&b=". A null or empty param returns url unchanged.
     */
    public String formatUrl(String url, String[][] param) {
        String ret = url;
        if (param != null && param.length > 0) {
            if (!url.contains("?")) {
                ret = ret + "?";
            }

            for (int i = 0; i < param.length; i++) {
                String key = param[i][0];
                String value  = "";

                if (param[i].length > 1) {
                    value = param[i][1];
                }

                if (!ret.endsWith("?") && !ret.endsWith("&")) {
                    ret = ret + "&";
                }

                ret = ret + key + "=" + value;
            }
        }

        return ret;
    }

    /**
     * Sends an ACTION_VIEW intent with the browsable and default categories. Any Exception or
     * Error from startActivity, such as no app to handle the URL, gives false.
     */
    public boolean OpenTaobaoTmallLink(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(content_url);
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Error e) {
            e.printStackTrace();
            return false;
        }
    }

    public JavaScriptInterface getCaller() {
        return caller;
    }

    /**
     * WebView
     */
    public WebView getWebView() {
        return this.ltWebView;
    }

    public interface onPageClose {
        public void onClose();
    }

    /**
     * Forwards to the listener passed to the constructor; it does nothing when that listener is
     * null.
     */
    public void onPageClose() {
        if (this.listener != null) {
            this.listener.onClose();
        }
    }

    /**
     * Rebuilds the failed URL with the current user's token and reloads it.
     */
    public void reloadFailedUrl() {
        try {
            // Only the text between the first and second '?' is treated as the query.
            String[] urls = failedUrl.split("[?]");
            String params = null;
			if (urls.length > 1) {
				params = urls[1];
			}
			
			if (params != null) {
				// Trimming stray '&' at either end keeps split from producing empty query entries.
				if (params.startsWith("&")) {
					params = params.substring(1);
				}
				if (params.endsWith("&")) {
					params = params.substring(0, params.length() - 1);
				}
				String[] querys = params.split("[&]");
				String[][] queryParams = new String[querys.length][2];
				if (querys != null && querys.length > 0) {
					// Stays true unless a token is asked for while no one is logged in.
					boolean hasToken = true;
					for (int i = 0; i < querys.length; i++) {
						String[] query = querys[i].split("[=]");
						queryParams[i][0] = query[0];
						String value = "";
						// Any parameter whose name contains "token" gets the current user's token;
						// the others keep their value, or "" if they have no '='. For example,
						// "h/p?uid=5&token=old" with user token T becomes "h/p?uid=5&token=T".
						if (query[0].contains("token")) {
							try{
								User current = UserAPI.getCurrent();
								if (current != null) {
									hasToken = true;
									value = current.token.value;
								} else {
									// With no user logged in, the spinner is shown and a fast
									// login runs on a new thread that hides the spinner when it
									// ends. The URL is not reloaded in this call, so it has to be
									// called again after login.
									hasToken = false;
									mHandler.sendEmptyMessage(MSG_SHOW_LOAD);
									new Thread() {
										@Override
										public void run() {
											GPSDK.fastLogin();
											mHandler.sendEmptyMessage(MSG_HIDE_LOAD);
										}
									}.start();
								}
							} catch (Exception e) {
								Logger.printStackTrace(e);
							}
						} else {
							if (query.length > 1) {
								value = query[1];
							}
						}
						queryParams[i][1] = value;
						
					}
					String reurl = formatUrl(urls[0], queryParams);
					if (reurl != null) {
						// The rebuilt URL is loaded only when every token parameter could be
						// filled.
						if (hasToken) {
							ltWebView.loadUrl(reurl);
						}
					} else {
						ltWebView.loadUrl(failedUrl);
					}
				} else {
					ltWebView.loadUrl(failedUrl);
				}
			} else {
				// Without a query string, the failed URL is reloaded exactly as it was.
				ltWebView.loadUrl(failedUrl);
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			// Any exception while rebuilding falls back to reloading the stored URL as it is.
			ltWebView.loadUrl(failedUrl);
		}
    }
}
