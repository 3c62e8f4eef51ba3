/*
 * Shows a full-screen consent dialog that cannot be cancelled. It reads its body text from the
 * asset gdpr/info.txt and reports the user's choice to an OnShareResult callback. show() shows the
 * base dialog, loads the text into showText, and only then calls initView(), which reads that
 * field, so the load must stay before the build. initView() stacks a title strip over a body
 * panel. The panel holds a scrolling text view and a bottom row of two buttons, and each button
 * calls its callback method and then dismisses the dialog.
 */
package com.games.gp.sdks;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.games.gp.sdks.account.BaseDialog;
import com.games.gp.sdks.account.FileUtil;
import com.games.gp.sdks.account.Utils;

import java.io.IOException;

public class ServerDialog extends BaseDialog {
	private static final String mBgPic           = "assets/gdpr/gdpr_bg.png";
	private static final String mTitlePic        = "assets/gdpr/gdpr_title.png";
	private static final String mBtnPic          = "assets/gdpr/gdpr_btn.png";
	private Context mContext                     = null;
	/**
	 * The shorter of width and height, set in initView(); the title, body and outer container are
	 * all seven eighths of it wide.
	 */
	private int curWidth                         = 0;
	/**
	 * Gets OnSuccess from the accept button or OnFailed from the deny button, always before
	 * dismiss() runs.
	 */
	private OnShareResult listener               = null;
	
	public ServerDialog(Context context,OnShareResult lis) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mContext      = context;
		listener      = lis;
	}
	
	/**
	 * Filled in show() before initView() runs; if reading fails it stays empty, so the scroll area
	 * is blank and no heading is enlarged.
	 */
	private String showText = "";
	private void initView() {
		// Example: with width 1080 and height 1920, curWidth is 1080, so the panels are 945 wide
		// and the body is 1440 tall (three quarters of height).
		curWidth = width > height ? height : width;
		RelativeLayout layout = new RelativeLayout(mContext);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		RelativeLayout title_layout = new RelativeLayout(mContext);
		// This id lets the body panel be placed BELOW the title strip.
		title_layout.setId(0x101F);
		RelativeLayout.LayoutParams title_lay = new RelativeLayout.LayoutParams(curWidth*7/8,RelativeLayout.LayoutParams.WRAP_CONTENT);
		title_lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		title_layout.setLayoutParams(title_lay);
		title_layout.setBackgroundDrawable(util.getDrawable(mTitlePic, scale));
		TextView tt = new TextView(mContext);
		RelativeLayout.LayoutParams tl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		tl.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tl.addRule(RelativeLayout.CENTER_VERTICAL);
		tl.setMargins(0, getWidth(20), 0, getWidth(20));
		tt.setLayoutParams(tl);
		tt.setText("User Information Privacy Policy Terms");
		tt.setTextSize(16);
		tt.getPaint().setFakeBoldText(true);
		tt.setTextColor(Color.BLACK);
		
		RelativeLayout b_layout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams b_lay = new RelativeLayout.LayoutParams(curWidth*7/8,height*3/4);
		b_lay.addRule(RelativeLayout.BELOW,0x101F);
		b_layout.setLayoutParams(b_lay);
		b_layout.setBackgroundDrawable(util.getDrawable(mBgPic, scale));
		
		ScrollView t_layout = new ScrollView(mContext);
		t_layout.setPadding(getWidth(50), getWidth(15),getWidth(50), getWidth(15));
		RelativeLayout.LayoutParams t_lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Keeps the scroll view above the button row (id 0x02), so long text scrolls in the space
		// left over instead of running under the buttons.
		t_lay.addRule(RelativeLayout.ABOVE, 0x02);
		t_layout.setId(0x01);
		t_lay.addRule(RelativeLayout.CENTER_HORIZONTAL);
		t_layout.setLayoutParams(t_lay);
		
		TextView tv     = new TextView(mContext);
		RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		tv.setTextSize(12);
		tv.getPaint().setFakeBoldText(true);
		tv.setTextColor(Color.BLACK);
		tv.setLayoutParams(tp);
		SpannableString style = new SpannableString(showText);
		// The searched phrase is exactly 40 characters long, so start + 40 ends the span on its
		// last character. The 1.3 times enlargement is applied only when indexOf returns a
		// positive index.
		int start = showText.indexOf("Privacy Policy of the Developer Services");
		if (start > 0)
			style.setSpan(new RelativeSizeSpan(1.3f), start, start + 40,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(style);
		
		title_layout.addView(tt);
		layout.addView(title_layout);
		
		LinearLayout linear  = new LinearLayout(mContext);
		linear.setId(0x02);
		// The weights total 9: three spacers of 1 and two buttons of 3. Each button takes a third
		// of the row and each gap a ninth, which keeps the buttons evenly spaced.
		linear.setWeightSum(9);
		linear.setGravity(Gravity.CENTER_VERTICAL);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams side_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		side_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		side_params.setMargins(0, 5, 0, 5);
		linear.setLayoutParams(side_params);
		TextView ddd = new TextView(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		ddd.setLayoutParams(lp);
		TextView ddd1 = new TextView(mContext);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.weight = 1;
		ddd1.setLayoutParams(lp1);
		TextView ddd2 = new TextView(mContext);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.weight = 1;
		ddd2.setLayoutParams(lp2);
		Button bt = new Button(mContext);
		bt.setText("Accpet");
		bt.setAllCaps(false);
		Utils.setViewColorDrawable(bt,Color.argb(255, 59, 130, 218));
		LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		pp.weight = 3;
		bt.setLayoutParams(pp);
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.OnSuccess();
				dismiss();
			}
		});
		Button bt1 = new Button(mContext);
		bt1.setText("Deny");
		bt1.setAllCaps(false);
		Utils.setViewColorDrawable(bt1,Color.argb(255, 148,148,148));
		LinearLayout.LayoutParams pp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		pp1.weight = 3;
		bt1.setLayoutParams(pp1);
		bt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.OnFailed();
				dismiss();
			}
		});
		linear.addView(ddd);
		linear.addView(bt);
		linear.addView(ddd1);
		linear.addView(bt1);
		linear.addView(ddd2);
		b_layout.addView(linear);
		
		t_layout.addView(tv);
		b_layout.addView(t_layout);
		layout.addView(b_layout);
		RelativeLayout result = new RelativeLayout(mContext);
		result.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(curWidth*7/8,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpp.addRule(RelativeLayout.CENTER_IN_PARENT);
		result.setLayoutParams(lpp);
		result.addView(layout);
		setContentView(result);
	}
	
	@Override
	public void show() {
		super.show();
		try {
			// An IOException is only printed, and showText keeps its previous value.
			showText = FileUtil.read(mContext.getAssets().open("gdpr/info.txt"));
		} catch (IOException e) {e.printStackTrace();}
		initView();
		// With cancel turned off, the back key cannot close the dialog, so the user leaves through
		// one of the two buttons and their callback.
		setCancelable(false);
	}
}
