/*
 * Shows one mail as a fullscreen dialog with a title bar, a scrolling HTML body and one action
 * button whose picture and effect depend on the mail's type. show() builds it in a fixed order.
 * initView creates the views and stores the close icon, button and text views in fields,
 * setFunction attaches listeners to them, and showData fills them from curMail. Every close path
 * goes through the overridden dismiss, which marks the mail read, saves mail state, reports the
 * count change and stops the home key watcher. The button turns the mail's type and value into a
 * browser page, an in-game web view, a reward, a market page, an app launch or a page jump.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

public class MailDetailDialog extends BaseDialog {
	
	private ImageView ivClose = null;
	/**
	 * Created and started in show() and stopped in dismiss(); a home key press closes the dialog.
	 */
	private HomeWatcher mHomeWatcher = null;
	
	private Button button = null;
	/**
	 * The mail on display: its type and value pick the button's picture and action, dismiss sets
	 * isRead to 1 and the reward button sets isReward to 1.
	 */
	private Mail curMail = null;
	private TextView tvContent = null;
	private TextView tvContentTitle = null;
	/**
	 * Title bar text, read by the constructor from the lab_email string resource.
	 */
	private String labMailTitle = "";

	// 网页
	private static final int TYPE_WEBPAGE = 4;
	/**
	 * Each TYPE_ constant and JUMP_TYPE is compared with curMail.type, both in the button handler
	 * and in showData.
	 */
	private static final int JUMP_TYPE = 11;
	private static final int TYPE_CLOSE = 1;
	private static final int TYPE_LINGQU = 2;
	// 网页
	private static final int TYPE_BROWER = 3;
	// Market
	private static final int TYPE_MARKET = 5;
	// 付费
	private static final int TYPE_PAY = 6;
	private static final int TYPE_GAME_PAGE = 7;
	// 发送短信
	private static final int TYPE_SEND_MESSAGE = 8;
	// 启动app
	private static final int TYPE_OPEN_APP = 9;
	// SNS
	private static final int TYPE_SHARE = 10;

	public MailDetailDialog(Context context, Mail mail) {
		// The translucent fullscreen theme lets the dialog cover the whole screen around the
		// centred content.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.labMailTitle = Res.getString(context, "lab_email");
		this.curMail = mail;
	}

	@Override
	public void show() {
		super.show();
		// Replaces the theme's window background with a packaged image.
		this.getWindow().setBackgroundDrawable(util.getDrawable("assets/adImg/translate.png"));
		// The watcher has its own try block, so a failure to start it does not stop the views from
		// being built.
		try {
			mHomeWatcher = new HomeWatcher(context);
			mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

				@Override
				public void onHomePressed() {
					MailDetailDialog.this.dismiss();
				}

				@Override
				public void onHomeLongPressed() {

				}
			});
			mHomeWatcher.startWatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// initView must run first, because setFunction and showData use the views it stores in
		// fields. If any step throws, the half-built dialog is closed, and dismiss's bookkeeping
		// still runs.
		try {
			this.initView();
			this.setFunction();
			this.showData();
		} catch (Exception e) {
			e.printStackTrace();
			this.dismiss();
		}
	}

	@Override
	public void dismiss() {
		// Any close counts as reading the mail. The flag is set before saveMailState and the
		// count-changed callback are called.
		if (this.curMail != null) {
			this.curMail.isRead = 1;
		}
		MailBiz.getInstance().saveMailState();
		SDKCallbacks.OnMailCountChanged();
		// mHomeWatcher stays null if creating it in show() threw.
		try {
			if (mHomeWatcher != null) {
				mHomeWatcher.stopWatch();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When the dialog is showing, super.dismiss() leads to the OnDismissListener set in
		// setFunction, which calls the mail listener's onClose.
		super.dismiss();
	}

	private static Handler mHandler;

	private static Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0x0000:
					case 0x0001: {
						String str = (String) msg.obj;
						Toast.makeText(Global.gameContext, str, Toast.LENGTH_SHORT).show();
					}
					default:
						break;
					}
				}
			};
		}
		return mHandler;
	}

	/**
	 * Opens the market page when the value holds "installPackage;marketPackage".
	 * 
	 * @param packageNames
	 */
	private void goToMarket(String packageNames) {
		// An empty value only shows a toast; the dialog stays open here.
		if ("".equals(packageNames)) {
			Toast.makeText(context, Res.getString(this.context, "lab_package_null"), Toast.LENGTH_SHORT).show();

		} else {
			String installPackage = "";
			String marketPackage = "";
			// Both the ASCII and the full-width semicolon are accepted, and the ASCII one wins
			// when both appear. Text before the first separator is the package checked for
			// installation and text after it is the market package, e.g. "com.a;com.b" gives
			// installPackage "com.a" and marketPackage "com.b".
			if (packageNames.contains("；") || packageNames.contains(";")) {
				if (packageNames.contains(";")) {
					installPackage = packageNames.split(";", -1)[0];
					marketPackage = packageNames.split(";", -1)[1];
				} else if (packageNames.contains("；")) {
					installPackage = packageNames.split("；", -1)[0];
					marketPackage = packageNames.split("；", -1)[1];
				}
				try {
					// split with limit -1 keeps empty parts, so "com.a;" yields an empty
					// marketPackage and falls to the market-failed toast.
					if (!"".equals(installPackage) && !"".equals(marketPackage)) {
						// 安装包不为空
						if (Tools.isInstall(context, installPackage)) {
							dismiss();
							Uri uri = Uri.parse("market://details?id=" + marketPackage);
							Tools.startIntent(context, uri, installPackage);
						} else {
							Toast.makeText(context, Res.getString(Global.gameContext, "exit_game_download_failed"),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, Res.getString(Global.gameContext, "exit_game_market_failed"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, Res.getString(Global.gameContext, "exit_game_market_failed"),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, Res.getString(this.context, "lab_package_error"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		LinearLayout linearLayout;
		TextView tvTitle;
		LinearLayout.LayoutParams llLayoutParams;
		LinearLayout.LayoutParams titleParams;
		RelativeLayout relativeLayout;
		RelativeLayout.LayoutParams closeParams;
		RelativeLayout.LayoutParams tvTitleParams;
		LinearLayout.LayoutParams contetLayoutParams;
		LinearLayout contetLayout;
		ScrollView scrollView;
		RelativeLayout.LayoutParams scrollViewParams;
		LinearLayout scrollViewLayout;
		RelativeLayout.LayoutParams scrollViewLayoutParms;
		RelativeLayout.LayoutParams tvContentTitleParams;
		RelativeLayout.LayoutParams tvContentParams;
		LinearLayout.LayoutParams buttonParams;
		// Portrait when the screen is narrower than tall; both branches build the same view tree
		// with different sizes, backgrounds and text colours.
		if (width < height) {
			linearLayout = new LinearLayout(context);
			// Widths scale from a 480-wide design, e.g. width 1080 gives 1080*437/480 = 983 px
			// with integer division.
			llLayoutParams = new LinearLayout.LayoutParams(width * 437 / 480, ViewGroup.LayoutParams.WRAP_CONTENT);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.setLayoutParams(llLayoutParams);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			relativeLayout = new RelativeLayout(context);
			// adapterWidth scales the design padding to this screen, unlike the raw button margins
			// set after the branches.
			relativeLayout.setPadding(0, adapterWidth(20), 0, adapterWidth(20));
			titleParams = new LinearLayout.LayoutParams(width * 437 / 480, ViewGroup.LayoutParams.WRAP_CONTENT);
			relativeLayout.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_title.png", scale));
			relativeLayout.setLayoutParams(titleParams);

			// 邮件标题
			tvTitle = new TextView(context);
			tvTitle.getPaint().setFakeBoldText(true);
			tvTitle.setTextColor(Color.WHITE);
			tvTitle.setTextSize(20f);
			tvTitle.setText(this.labMailTitle);
			tvTitleParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tvTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			tvTitle.setLayoutParams(tvTitleParams);

			// 关闭按钮
			ivClose = new ImageView(context);
			closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ivClose.setImageDrawable(util.getDrawable("assets/mail/draw_mail_detail_close.png", scale));
			ivClose.setLayoutParams(closeParams);

			// 内容主体
			contetLayoutParams = new LinearLayout.LayoutParams(width * 437 / 480, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The side and top padding keep the scroll area inside the frame drawn by the
			// background image; the bottom has none because the button sits there.
			contetLayout = new LinearLayout(context);
			contetLayout.setPadding(adapterWidth(60), adapterWidth(60), adapterWidth(60), 0);
			contetLayout.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_detail_bg.png", scale));
			contetLayout.setLayoutParams(contetLayoutParams);
			contetLayout.setGravity(Gravity.CENTER);
			contetLayout.setOrientation(LinearLayout.VERTICAL);

			// 有滚动条
			scrollViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 200 / 480);
			// The scroll area has a fixed height of width*200/480, e.g. 450 px for width 1080, so
			// long mail text scrolls rather than growing the dialog.
			scrollView = new ScrollView(context);
			scrollView.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_detail_content_bg.png", scale));
			scrollView.setScrollContainer(true);
			scrollView.setFocusable(true);
			scrollView.setLayoutParams(scrollViewParams);

			scrollViewLayout = new LinearLayout(context);
			scrollViewLayout.setPadding(adapterWidth(60), adapterWidth(60), adapterWidth(60), adapterWidth(30));
			scrollViewLayoutParms = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			scrollViewLayoutParms.addRule(RelativeLayout.CENTER_IN_PARENT);
			scrollViewLayout.setLayoutParams(scrollViewLayoutParms);
			scrollViewLayout.setOrientation(LinearLayout.VERTICAL);

			// 内容标题
			tvContentTitle = new TextView(context);
			// Black text in portrait, against the portrait content background; the landscape
			// branch uses white.
			tvContentTitle.setTextSize(16f);
			tvContentTitle.setTextColor(Color.BLACK);
			tvContentTitle.getPaint().setFakeBoldText(true);
			tvContentTitle.setGravity(Gravity.CENTER);
			tvContentTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tvContentTitle.setLayoutParams(tvContentTitleParams);
			// 内容
			tvContent = new TextView(context);
			tvContent.setTextColor(Color.BLACK);
			tvContentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tvContentParams.setMargins(0, adapterWidth(20), 0, 0);
			tvContent.setLayoutParams(tvContentParams);

			button = new Button(context);
			buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

		} else {
			linearLayout = new LinearLayout(context);
			// Landscape scales from a 1280-wide design and fixes the height to two thirds of the
			// screen, e.g. 1920x1080 gives 1530 x 720.
			llLayoutParams = new LinearLayout.LayoutParams(width * 1020 / 1280, height * 2 / 3);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.setLayoutParams(llLayoutParams);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			relativeLayout = new RelativeLayout(context);
			relativeLayout.setPadding(0, adapterWidth(20), 0, adapterWidth(20));
			titleParams = new LinearLayout.LayoutParams(width * 1020 / 1280, ViewGroup.LayoutParams.WRAP_CONTENT);
			relativeLayout.setBackgroundDrawable(util.getDrawable("assets/adImg/ad_title_landscape.png", scale));
			relativeLayout.setLayoutParams(titleParams);

			// 邮件名称
			tvTitle = new TextView(context);
			tvTitle.getPaint().setFakeBoldText(true);
			tvTitle.setTextColor(Color.WHITE);
			tvTitle.setTextSize(20f);
			tvTitle.setText(this.labMailTitle);
			tvTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tvTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			tvTitle.setLayoutParams(tvTitleParams);

			// 关闭按钮
			ivClose = new ImageView(context);
			closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ivClose.setImageDrawable(util.getDrawable("assets/mail/draw_mail_detail_close.png", scale));
			ivClose.setLayoutParams(closeParams);

			contetLayoutParams = new LinearLayout.LayoutParams(width * 1020 / 1280, ViewGroup.LayoutParams.WRAP_CONTENT);
			// 内容主体布局
			contetLayout = new LinearLayout(context);
			contetLayout.setPadding(adapterWidth(60), adapterWidth(60), adapterWidth(60), 0);
			contetLayout.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_detail_bg.png", scale));
			contetLayout.setLayoutParams(contetLayoutParams);
			contetLayout.setGravity(Gravity.CENTER);
			contetLayout.setOrientation(LinearLayout.VERTICAL);

			// 支持ScrollView显示
			scrollViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 350 / 1280);
			// Scroll height is width*350/1280, e.g. 525 px for width 1920.
			scrollView = new ScrollView(context);
			scrollView.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_detail_content_bg.png", scale));
			scrollView.setScrollContainer(true);
			scrollView.setFocusable(true);
			scrollView.setLayoutParams(scrollViewParams);

			scrollViewLayout = new LinearLayout(context);
			scrollViewLayout.setPadding(adapterWidth(60), adapterWidth(60), adapterWidth(60), adapterWidth(30));
			scrollViewLayoutParms = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			scrollViewLayoutParms.addRule(RelativeLayout.CENTER_IN_PARENT);
			scrollViewLayout.setLayoutParams(scrollViewLayoutParms);
			scrollViewLayout.setOrientation(LinearLayout.VERTICAL);

			// 内容标题
			tvContentTitle = new TextView(context);
			tvContentTitle.setTextSize(16f);
			tvContentTitle.setTextColor(Color.WHITE);
			tvContentTitle.getPaint().setFakeBoldText(true);
			tvContentTitle.setGravity(Gravity.CENTER);
			tvContentTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tvContentTitle.setLayoutParams(tvContentTitleParams);
			// 内容
			tvContent = new TextView(context);
			tvContent.setTextColor(Color.WHITE);
			tvContentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tvContentParams.setMargins(0, adapterWidth(20), 0, 0);
			tvContent.setLayoutParams(tvContentParams);

			button = new Button(context);
			buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

		}
		// Margins are raw pixels, not passed through adapterWidth, so they do not scale with the
		// screen.
		buttonParams.setMargins(0, 20, 0, 20);
		button.setLayoutParams(buttonParams);

		// Final tree: outer vertical layout holding the title bar (close icon right-centred, title
		// centred) above the content block. The content block holds the scroll view (mail title
		// and body) with the action button below it.
		relativeLayout.addView(ivClose);
		relativeLayout.addView(tvTitle);

		scrollViewLayout.addView(tvContentTitle);
		scrollViewLayout.addView(tvContent);

		scrollView.addView(scrollViewLayout);
		contetLayout.addView(scrollView);
		contetLayout.addView(button);

		linearLayout.addView(relativeLayout);
		linearLayout.addView(contetLayout);
		this.setContentView(linearLayout);
	}

	/**
	 * Needs initView to have run, since ivClose and button are dereferenced here.
	 */
	private void setFunction() {
		// Dialog Dismiss
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// The mail listener is optional; onClose fires for every dismissal, including the
				// ones that go on to reopen the mail list.
				if (SDKCallbacks.mMailListener != null) {
					SDKCallbacks.mMailListener.onClose();
				}
			}
		});
		// 返回按钮
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The close icon returns to the mail list: this dialog is dismissed, then the list
				// dialog is shown again with the same listener.
				MailDetailDialog.this.dismiss();
				// 返回
				GPSDK.showMailDialog(SDKCallbacks.mMailListener);
			}
		});

		// 按钮的功能
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action depends only on curMail.type. Most branches close the dialog when the
				// action is carried out, but empty values and uninstalled apps only show a toast
				// and leave it open.
				switch (MailDetailDialog.this.curMail.type) {
				// Same effect as the close icon: back to the mail list.
				case TYPE_CLOSE:
					MailDetailDialog.this.dismiss();
					GPSDK.showMailDialog(SDKCallbacks.mMailListener);
					break;
				// value is a key that UrlUtils resolves to a URL, which then opens in the external
				// browser.
				case TYPE_BROWER:
					if ("".equals(MailDetailDialog.this.curMail.value)) {
						Toast.makeText(MailDetailDialog.this.context,
								Res.getString(MailDetailDialog.this.context, "lab_page_null"), Toast.LENGTH_SHORT).show();
					} else {
						String url = UrlUtils.getInstance(MailDetailDialog.this.context)
								.getUrlConfig(MailDetailDialog.this.curMail.value);
						Tools.callWebBrowser(MailDetailDialog.this.context, url);
						MailDetailDialog.this.dismiss();
					}
					break;
				// Opens the resolved page in an in-app web view, posting encrypted game data with
				// it.
				case TYPE_WEBPAGE:
					if ("".equals(MailDetailDialog.this.curMail.value)) {
						Toast.makeText(MailDetailDialog.this.context,
								Res.getString(MailDetailDialog.this.context, "lab_page_null"), Toast.LENGTH_SHORT).show();
					} else {
						try {
							String url = UrlUtils.getInstance(MailDetailDialog.this.context)
									.getUrlConfig(MailDetailDialog.this.curMail.value);
							// Web view parameters: isScore is fixed at "2", list holds the
							// encrypted empty string, and Scroe holds the encrypted activity JSON.
							HashMap<String, String> params = new HashMap<String, String>();
							// 是否有排行榜
							params.put("isScore", "2");
							params.put("list", EncryptUtil.encrypt(""));
							// Prefers the JSON string from the game interface; only when it is
							// empty does it ask for an ActivityData object and serialise it.
							String scoreJson = SDKCallbacks.mInf.GetActivityNeedDataJson();
							if("".equals(scoreJson)){
								ActivityData item = SDKCallbacks.mInf.GetActivityNeedData();
								if(item!=null){
									scoreJson = item.toJson();
								}
							}
							// When neither source gives JSON, Scroe is sent as an empty string
							// without encryption.
							params.put("Scroe", !"".equals(scoreJson)?(EncryptUtil.encrypt(scoreJson)):"");
							Tools.showWebViewByDialog(url, params);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs even when building the parameters or opening the web view threw, so
						// the dialog closes either way.
						MailDetailDialog.this.dismiss();
					}
					break;
				case TYPE_LINGQU:
					// 领取按钮
					if (MailDetailDialog.this.curMail.isReward == 1) {
						Toast.makeText(context, Res.getString(context, "lab_has_get_reward"), Toast.LENGTH_SHORT).show();
					} else {
						if (curMail != null) {
							// isReward is set before the reward is handed out, so this mail shows
							// the already-claimed toast on any later press.
							curMail.isReward = 1;
						}
						SDKCallbacks.giveUserReward(MailDetailDialog.this.curMail.value);
						MailDetailDialog.this.dismiss();
					}
					break;
				case TYPE_MARKET:
					if ("".equals(MailDetailDialog.this.curMail.value)) {
						Toast.makeText(MailDetailDialog.this.context,
								Res.getString(MailDetailDialog.this.context, "lab_package_null"), Toast.LENGTH_SHORT).show();
					} else {
						// goToMarket shows its own toast for bad input; the dialog is dismissed
						// here in every case.
						MailDetailDialog.this.goToMarket(MailDetailDialog.this.curMail.value);
						MailDetailDialog.this.dismiss();
					}
					break;
				// Sending a message and sharing only close the dialog.
				case TYPE_SEND_MESSAGE:
					MailDetailDialog.this.dismiss();
					break;
				case TYPE_OPEN_APP:
					if ("".equals(MailDetailDialog.this.curMail.value)) {
						Toast.makeText(MailDetailDialog.this.context,
								Res.getString(MailDetailDialog.this.context, "lab_package_null"), Toast.LENGTH_SHORT).show();
					} else {
						// value is the package to launch; the dialog stays open with a toast when
						// it is not installed.
						if (Tools.isInstall(MailDetailDialog.this.context, MailDetailDialog.this.curMail.value)) {
							Tools.openApp(MailDetailDialog.this.curMail.value, MailDetailDialog.this.context);
							MailDetailDialog.this.dismiss();
						}else{
							Toast.makeText(MailDetailDialog.this.context,
									Res.getString(MailDetailDialog.this.context, "lab_not_install_app"), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case TYPE_SHARE:
					MailDetailDialog.this.dismiss();
					break;
				case JUMP_TYPE:
					// Asks the game to open the page named GoLuckyPanel, then closes.
					SDKCallbacks.jumpPage("GoLuckyPanel");
					MailDetailDialog.this.dismiss();
					break;
				// TYPE_PAY and TYPE_GAME_PAGE reach here: the button has a picture but pressing it
				// does nothing.
				default:
					break;
				}
			}
		});
	}

	private void showData() {
		// Mail title and content are rendered as HTML, so tags in them are shown as formatting.
		tvContent.setText(Html.fromHtml(curMail.content));
		tvContentTitle.setText(Html.fromHtml(curMail.title));
		String url = "";
		// Picks the button image by type. Both page types share the details image, and five types
		// share the join image. A type not listed here keeps url as initialised.
		switch (curMail.type) {
		case TYPE_CLOSE:
			url = "assets/mail/draw_mail_detail_close_btn.png";
			break;
		case TYPE_LINGQU:
			url = "assets/mail/draw_mail_detail_lingqu_btn.png";
			break;
		case TYPE_WEBPAGE:
		case TYPE_BROWER:
			url = "assets/mail/draw_mail_detail_xiangqing_btn.png";
			break;
		case TYPE_MARKET:
			url = "assets/mail/draw_mail_detail_chakan_btn.png";
			break;
		case TYPE_PAY:
			url = "assets/mail/draw_mail_detail_goumai_btn.png";
			break;
		case TYPE_GAME_PAGE:
		case TYPE_SEND_MESSAGE:
		case TYPE_OPEN_APP:
		case TYPE_SHARE:
		case JUMP_TYPE:
			url = "assets/mail/draw_mail_detail_canyu_btn.png";
			break;
		default:
			break;
		}
		// The picture is set as the button's background, and the button has no text of its own.
		button.setBackgroundDrawable(util.getDrawable(url, scale));
	}
}
