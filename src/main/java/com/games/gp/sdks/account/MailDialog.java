/*
 * Shows a full-screen translucent dialog that lists mail items and adapts its sizes to the
 * screen's orientation and pixel size. The constructor reads labels, the "mail_file" preferences
 * and display metrics once, picks an image scale, and starts a Home watcher that closes the
 * dialog. Each show() restarts the watcher, reloads the list from MailBiz, rebuilds the whole view
 * tree, wires the buttons and fills the list unless it is empty. Clearing merges the stored
 * deleted entries with the current mails into the preferences, empties the shared list and
 * notifies SDKCallbacks; tapping a row opens MailDetailDialog and closes this one.
 */
package com.games.gp.sdks.account;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.games.gp.sdks.Sysgetter;

import java.util.ArrayList;

import org.json.JSONArray;

public class MailDialog extends Dialog {

	/**全屏包裹**/
	private int RL_MP = LinearLayout.LayoutParams.MATCH_PARENT;
	/**自适应**/
	private int RL_WP = LinearLayout.LayoutParams.WRAP_CONTENT;
	/**线性竖向包裹**/
	private int LL_WP = LinearLayout.LayoutParams.WRAP_CONTENT;
	/**线性横向铺满**/
	private int LL_MP = LinearLayout.LayoutParams.MATCH_PARENT;

	/**列表控件**/
	private ListView listView=null;
	/**清空按钮**/
	private Button clearBtn=null;
	/**关闭按钮**/
	private Button closeBtn=null;
	/** 获取图片 **/
	protected SDKDrawableUtil util = null;

	/**本地缓存对象**/
	private SharedPreferences spf=null;
	/**上下文**/
	private Context context=null;
	/**数据源**/
	private ArrayList<Mail> mailList=null;
	/**适配器**/
	private MailAdapter adapter=null;
	/**Home键监听器**/
	private HomeWatcher mHomeWatcher=null;
	/**提示字样控件**/
	private TextView tvNoMail=null;
	/**屏幕宽和高**/
	private int width,height;
	/**缩放比**/
	private float scale;
	/**电子邮件字样**/
	private String labMailTitle="";
	/**无邮件字样**/
	private String labNoMail="";

	public MailDialog(Context context) {
		// The translucent full-screen theme with no title bar lets the panel float over the game,
		// while the window background is set in show().
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.context=context;
		init();
	}

	/**
	 * 界面宽度适配
	 */
	private int adapterWidth(int pading){
		// Scales a padding value by screen width, using integer division: at width 1080 the value
		// is returned as is (20 stays 20), at 720 to 999 it becomes 6/10 (20 gives 12), and below
		// 720 it becomes 4/10 (30 gives 120/10 = 12).
		if(width>=1000){
			return pading;
		}else if(width>=720){
			pading=pading*6;
		}else{
			pading=pading*4;
		}
		return pading/10;
	}

	private void init(){

		labMailTitle=Res.getString(context, "lab_email");
		labNoMail=Res.getString(context, "lab_no_email");

		this.util = SDKDrawableUtil.getInstance(context);
		// The private "mail_file" preferences hold the "delete_mail_id" and "mail" entries that
		// the clear button rewrites.
		spf=context.getSharedPreferences("mail_file", Context.MODE_PRIVATE);

		// Width and height are read only here, so rotating the device after construction does not
		// change the layout sizes or the scale.
		DisplayMetrics dm = Sysgetter.getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;

		// Portrait tiers use the width and landscape tiers use the height, with a smaller factor
		// in landscape: 1080x1920 gives 1f, while 1280x720 takes the 720 tier and gives 0.5f.
		if(width<height){
			if (width >= 1000) {
				scale = 1f;
			} else if (width >= 720 && width < 1000) {
				scale = 0.6f;
			} else {
				scale = 0.4f;
			}
		}else{
			if (height >= 1000) {
				scale = 0.8f;
			} else if (height >= 720 && height < 1000) {
				scale = 0.5f;
			} else {
				scale = 0.3f;
			}
		}


		/** 设置监听Home键的监听器 **/
		try {
			// A failure while setting up the Home watcher is only printed, so the dialog can still
			// be built without it.
			mHomeWatcher = new HomeWatcher(context);
			mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
				@Override
				public void onHomePressed() {
					dismiss();//关闭自身
				}

				@Override
				public void onHomeLongPressed() {
				}
			});
			mHomeWatcher.startWatch();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a new view tree on every call; show() calls it each time, so setContentView replaces
	 * any earlier tree and the list, label and button fields point at fresh views.
	 */
	private void initView(){

		RelativeLayout container =null; //容器
		//主内容容器
		RelativeLayout panel=null;
		/**标题栏区域**/
		RelativeLayout aeraTitle=null;
		/**标题文字**/
		TextView tvTitle=null;
		/**列表区域**/
		RelativeLayout areaList=null;
		/**底部区域**/
		LinearLayout areaBottom=null;

		/**清空按钮容器**/
		RelativeLayout clearLayout=null;
		/**关闭按钮容器**/
		RelativeLayout closeLayout=null;

		/**按钮容器参数**/
		RelativeLayout.LayoutParams btnParam=null;

		// Portrait wraps the outer container and centres a panel of 437/480 of the width by 3/4 of
		// the height, so 1080x1920 gives 982x1440; landscape gives both container and panel
		// 1020/1280 of the width, so 1280x720 gives 1020x540.
		if(width<height){
			/**竖屏**/
			/********************竖屏逻辑*******************/
			//最外层容器
			container = new RelativeLayout(context);
			container.setLayoutParams(
					new RelativeLayout.LayoutParams(RL_WP, RL_WP));
			//主内容容器
			panel= new RelativeLayout(context);
			panel.setLayoutParams(
					new RelativeLayout.LayoutParams(width*437/480,height*3/4));
			((RelativeLayout.LayoutParams)panel.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
			panel.setPadding(0, 0, 0, 0);
			panel.setBackgroundDrawable(this.util.getDrawable("assets/mail/draw_mail_bg.png"));

			//标题栏区域
			aeraTitle=new RelativeLayout(context);
			aeraTitle.setPadding(0, adapterWidth(20), 0, adapterWidth(20));
			// Id 4119 is the title bar that the list area is placed BELOW, and id 1033 is the
			// bottom bar it sits ABOVE; these rules place the children by id, not by the order
			// they are added to the panel.
			aeraTitle.setId(4119);
			aeraTitle.setLayoutParams(
					new RelativeLayout.LayoutParams(RL_MP, RL_WP));
			((RelativeLayout.LayoutParams)aeraTitle.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
			aeraTitle.setBackgroundDrawable(this.util.getDrawable("assets/mail/draw_mail_title.png",scale));

			//标题文字
			tvTitle= new TextView(context);
			tvTitle.setText(labMailTitle);
			tvTitle.setTextSize(20);
			tvTitle.getPaint().setFakeBoldText(true);
			tvTitle.setTextColor(Color.WHITE);
			tvTitle.setLayoutParams(new RelativeLayout.LayoutParams(RL_WP, RL_WP));
			((RelativeLayout.LayoutParams)tvTitle.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);

			//列表区域
			areaList=new RelativeLayout(context);
			areaList.setLayoutParams(new RelativeLayout.LayoutParams(RL_MP, RL_MP));
			((RelativeLayout.LayoutParams)areaList.getLayoutParams()).addRule(RelativeLayout.ABOVE,1033);
			((RelativeLayout.LayoutParams)areaList.getLayoutParams()).addRule(RelativeLayout.BELOW,4119);
			((RelativeLayout.LayoutParams)areaList.getLayoutParams()).setMargins(adapterWidth(40), 0, 0, 0);
			areaList.setId(4107);

			tvNoMail=new TextView(context);
			tvNoMail.setLayoutParams(new RelativeLayout.LayoutParams(RL_WP, RL_WP));
			((RelativeLayout.LayoutParams)tvNoMail.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
			tvNoMail.setText(labNoMail);
			tvNoMail.setTextColor(Color.WHITE);
			tvNoMail.setTextSize(20);

			//列表
			listView=new ListView(context);
			listView.setCacheColorHint(0);//设置透明假底色，使滑动过程无背景
			listView.setSelector(android.R.color.transparent);//设置透明点击底色，使点击时无背景
			listView.setDivider(null);
			// The divider is removed first because setting a divider resets the divider height, so
			// this order leaves a blank 5-pixel gap between rows.
			listView.setDividerHeight(5);
			listView.setLayoutParams(new RelativeLayout.LayoutParams(RL_MP, RL_MP));


			//底部区域
			areaBottom=new LinearLayout(context);
			areaBottom.setId(1033);
			areaBottom.setLayoutParams(
					new RelativeLayout.LayoutParams(RL_MP, RL_WP));
			((RelativeLayout.LayoutParams)areaBottom.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			areaBottom.setOrientation(LinearLayout.HORIZONTAL);
			areaBottom.setBackgroundDrawable(this.util.getDrawable("assets/mail/draw_mail_bottom_bg.png",scale));

			//清空容器参数
			LinearLayout.LayoutParams clearLayoutParam=
					new LinearLayout.LayoutParams(0, LL_MP);
			clearLayoutParam.setMargins(0, adapterWidth(30), 0, adapterWidth(30));
			clearLayoutParam.weight=1;

			//清空容器
			clearLayout=new RelativeLayout(context);
			clearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			clearLayout.setLayoutParams(clearLayoutParam);

			//关闭容器
			closeLayout=new RelativeLayout(context);
			closeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			closeLayout.setLayoutParams(clearLayoutParam);

			//按钮容器
			btnParam=new RelativeLayout.LayoutParams(LL_WP, LL_WP);
			btnParam.addRule(RelativeLayout.CENTER_IN_PARENT);

			//清空按钮
			clearBtn=new Button(context);
			clearBtn.setLayoutParams(btnParam);
			clearBtn.setBackgroundDrawable(this.util.getDrawable("assets/mail/draw_mail_clear_btn.png",scale));

			//关闭按钮
			closeBtn=new Button(context);
			/********************竖屏逻辑*******************/
		}else{
			/**横屏**/
			/********************横屏逻辑*******************/
			//最外层容器
			container = new RelativeLayout(context);
			container.setLayoutParams(
					new RelativeLayout.LayoutParams(
							width*1020/1280,height*3/4));
			//主内容容器
			panel= new RelativeLayout(context);
			panel.setLayoutParams(
					new RelativeLayout.LayoutParams(width*1020/1280,height*3/4));
			((RelativeLayout.LayoutParams)panel.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
			panel.setPadding(0, 0, 0, 0);
			panel.setBackgroundDrawable(this.util.getDrawable("assets/mail/draw_mail_bg_landscape.png"));

			//标题栏区域
			aeraTitle=new RelativeLayout(context);
			aeraTitle.setPadding(0, adapterWidth(20), 0, adapterWidth(20));
			aeraTitle.setId(4119);
			aeraTitle.setLayoutParams(
					new RelativeLayout.LayoutParams(RL_MP, RL_WP));
			((RelativeLayout.LayoutParams)aeraTitle.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
			aeraTitle.setBackgroundDrawable(this.util.getDrawable("assets/adImg/ad_title_landscape.png",scale));

			//标题文字
			tvTitle= new TextView(context);
			tvTitle.setText(labMailTitle);
			tvTitle.setTextSize(20);
			tvTitle.getPaint().setFakeBoldText(true);
			tvTitle.setTextColor(Color.WHITE);
			tvTitle.setLayoutParams(new RelativeLayout.LayoutParams(RL_WP, RL_WP));
			((RelativeLayout.LayoutParams)tvTitle.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);

			//列表区域
			areaList=new RelativeLayout(context);
			areaList.setLayoutParams(new RelativeLayout.LayoutParams(RL_MP, RL_MP));
			((RelativeLayout.LayoutParams)areaList.getLayoutParams()).addRule(RelativeLayout.ABOVE,1033);
			((RelativeLayout.LayoutParams)areaList.getLayoutParams()).addRule(RelativeLayout.BELOW,4119);
			((RelativeLayout.LayoutParams)areaList.getLayoutParams()).setMargins(adapterWidth(40), 0, 0, 0);
			areaList.setId(4107);

			tvNoMail=new TextView(context);
			tvNoMail.setLayoutParams(new RelativeLayout.LayoutParams(RL_WP, RL_WP));
			((RelativeLayout.LayoutParams)tvNoMail.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
			tvNoMail.setTextColor(Color.WHITE);
			tvNoMail.setTextSize(20);
			tvNoMail.setText(labNoMail);

			//列表
			listView=new ListView(context);
			listView.setCacheColorHint(0);//设置透明假底色，使滑动过程无背景
			listView.setSelector(android.R.color.transparent);//设置透明点击底色，使点击时无背景
			listView.setDivider(null);
			listView.setDividerHeight(5);
			listView.setLayoutParams(new RelativeLayout.LayoutParams(RL_MP, RL_MP));


			//底部区域
			areaBottom=new LinearLayout(context);
			areaBottom.setId(1033);
			areaBottom.setLayoutParams(
					new RelativeLayout.LayoutParams(RL_MP, RL_WP));
			((RelativeLayout.LayoutParams)areaBottom.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			areaBottom.setOrientation(LinearLayout.HORIZONTAL);
			areaBottom.setBackgroundDrawable(this.util.getDrawable("assets/mail/draw_mail_bottom_bg_landscape.png",scale));

			//清空容器参数
			LinearLayout.LayoutParams clearLayoutParam=
					new LinearLayout.LayoutParams(0, LL_MP);
			clearLayoutParam.setMargins(0, adapterWidth(30), 0, adapterWidth(30));
			clearLayoutParam.weight=1;

			//清空容器
			clearLayout=new RelativeLayout(context);
			clearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			clearLayout.setLayoutParams(clearLayoutParam);

			//关闭容器
			closeLayout=new RelativeLayout(context);
			closeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			closeLayout.setLayoutParams(clearLayoutParam);

			//按钮容器
			btnParam=new RelativeLayout.LayoutParams(LL_WP, LL_WP);
			btnParam.addRule(RelativeLayout.CENTER_IN_PARENT);

			//清空按钮
			clearBtn=new Button(context);
			clearBtn.setLayoutParams(btnParam);
			clearBtn.setBackgroundDrawable(this.util.getDrawable("assets/mail/draw_mail_clear_btn.png",scale));

			//关闭按钮
			closeBtn=new Button(context);
			/********************横屏逻辑*******************/
		}

		// The close button is set up after the branch because both orientations give it the same
		// params and image.
		closeBtn.setLayoutParams(btnParam);
		closeBtn.setBackgroundDrawable(this.util.getDrawable("assets/mail/draw_mail_close_btn.png",scale));

		/////装填组件/////
		aeraTitle.addView(tvTitle);

		clearLayout.addView(clearBtn);
		closeLayout.addView(closeBtn);

		areaBottom.addView(clearLayout);//添加清空按钮
		areaBottom.addView(closeLayout);//添加关闭按钮

		// The no-mail label is added before the list so the list draws over it; showData() hides
		// the label when there are rows.
		areaList.addView(tvNoMail);//添加无邮件显示
		areaList.addView(listView);//添加列表

		panel.addView(areaList);//添加主图层中的列表层
		panel.addView(aeraTitle);//标题栏区域
		panel.addView(areaBottom);//添加动作按钮


		container.addView(panel);//添加主层
		// Replaces the dialog content, so earlier views from a previous show() are dropped.
		setContentView(container);
	}


	/**
	 * 载入数据
	 */
	private void loadData(){
		// MailBiz reloads first and its list is taken by reference, so clearing this list also
		// empties the list MailBiz holds.
		MailBiz.getInstance().loadData();
		this.mailList=MailBiz.getInstance().mailList;
	}

	/**
	 * 设置事件
	 */
	private void setFunction(){
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();//关闭自身

			}
		});

		// With preferences present, the stored "delete_mail_id" JSON array is parsed into Mail
		// objects, the current mails are appended, and MailBiz.getDelIds turns the merged list
		// into the new stored value; the cached "mail" entry is removed and commit writes it at
		// once. A parse error is printed and keeps only the entries read before it.
		clearBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(spf!=null){
					String ids=spf.getString("delete_mail_id", "");

					ArrayList<Mail> deletedList=new ArrayList<Mail>();

					//放入已删除的组件
					if(!"".equals(ids)){
						JSONArray delJsonArray=null;
						try {
							delJsonArray=new JSONArray(ids);
							for(int i=0;i<delJsonArray.length();i++){
								deletedList.add(new Mail(delJsonArray.getJSONObject(i)));
							}
						}  catch (Exception e) {
							e.printStackTrace();
						}
					}

					deletedList.addAll(mailList);

					/**本地已删除邮件id设置**/
					SharedPreferences.Editor edit=spf.edit();
					edit.putString("delete_mail_id", MailBiz.getInstance().getDelIds(deletedList));
					edit.remove("mail");//删除全局缓存邮件
					edit.commit();
				}


				/**清空**/
				mailList.clear();		//列表中删除
				// The list is empty by now, so showData() adds nothing; the next lines drop the
				// adapter and show the no-mail label.
				showData();
				listView.setAdapter(null);	//刷新列表
				tvNoMail.setVisibility(View.VISIBLE);

				// MailBiz's list is nulled after being cleared, so its next loadData() call sets
				// the list anew.
				MailBiz.getInstance().mailList=null;//重设数据源

				SDKCallbacks.OnMailCountChanged();//通知主界面刷新
			}
		});

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes mailList directly, and the detail dialog is shown before
				// this one is dismissed.
				new MailDetailDialog(context, mailList.get(position)).show();

				dismiss();//关闭自身
			}
		});

	}

	/**
	 * 显示数据信息
	 */
	private void showData(){
		// A null or empty list leaves the no-mail label visible and sets no adapter; otherwise a
		// new adapter and load-more scroll listener are built each time and linked to each other
		// through setUser before the adapter is attached.
		if(mailList!=null&&mailList.size()>0){
			if(tvNoMail!=null){
				tvNoMail.setVisibility(View.GONE);
			}
			adapter = new MailAdapter(context,mailList);
			LoadMoreScrollListener loadMore=new LoadMoreScrollListener(null, adapter);
			listView.setOnScrollListener(loadMore);
			adapter.setUser(listView, loadMore);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void dismiss() {
		try {
			if(mHomeWatcher!=null){
				mHomeWatcher.stopWatch();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		super.dismiss();
	}

	@Override
	public void show() {
		// The dialog is shown first so its window exists before the background is set and the
		// views are built; any exception in the steps below dismisses the dialog.
		super.show();
		try {
			// dismiss() stops the Home watcher, so it is started again for each show.
			if(mHomeWatcher!=null){
				mHomeWatcher.startWatch();
			}

			this.getWindow().setBackgroundDrawable(this.util.getDrawable("assets/adImg/translate.png"));

			//载入数据
			loadData();

			//初始化画面
			initView();

			//设置事件
			setFunction();

			// An empty list returns early and keeps the no-mail label; a null list goes on to
			// showData(), which also adds nothing.
			if(this.mailList!=null&&this.mailList.size()==0){
				return;
			}

			//显示数据
			showData();

		} catch (Exception e) {
			dismiss();
		}

	}

}
