/*
 * Adapts a list of Mail objects into list rows built in code. Each row shows a bold one-line title
 * and a two-line body, both parsed as HTML, plus a "read" label at the bottom right. The label and
 * the row's background image depend on the mail's isRead value. Rows reuse their views through an
 * Item holder stored in the row view's tag.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MailAdapter extends AbsBaseAdapter {
	
	/**
	 * Replaced by the constructor argument; getCount treats a null list as empty.
	 */
	private ArrayList<Mail> mailList = new ArrayList<Mail>();
	private final int RL_W = RelativeLayout.LayoutParams.WRAP_CONTENT;
	private final int RL_M = RelativeLayout.LayoutParams.MATCH_PARENT;
	
	/**
	 * Shared across getView calls, so it only ever holds the holder of the row bound last.
	 */
	private Item item = null;
	
	public class Item {
		public RelativeLayout rlContent;
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvRead;
	}
	
	/**
	 * Loaded once in the constructor under the key "lab_readied", and reused for every read row.
	 */
	private String labReaded = "";
	
	public MailAdapter(Context context, ArrayList<Mail> mailList) {
		super(context);
		
		labReaded = Res.getString(context, "lab_readied");
		
		this.mailList = mailList;
	}

	@Override
	public int getCount() {
		return mailList == null ? 0 : mailList.size();
	}

	@Override
	public Mail getItem(int position) {
		return mailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids follow list order rather than the mail itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Mail mail = mailList.get(position);
		
		// The new holder is used only when a row is built; for a recycled view it is replaced by
		// the stored tag.
		item = new Item();
		if (convertView == null) {
			RelativeLayout rlLayout = new RelativeLayout(mContext);
			convertView = rlLayout;
			
			item.rlContent = new RelativeLayout(mContext);
			item.rlContent.setPadding(adapterWidth(20), adapterWidth(20), adapterWidth(20), adapterWidth(20));
			RelativeLayout.LayoutParams paramsRlContent = new RelativeLayout.LayoutParams(RL_W, RL_W);
			item.rlContent.setLayoutParams(paramsRlContent);
			
			LinearLayout llText = new LinearLayout(mContext);
			RelativeLayout.LayoutParams paramsLlText = new RelativeLayout.LayoutParams(RL_M, RL_W);
			paramsLlText.setMargins(adapterWidth(40), adapterWidth(20), adapterWidth(20), 0);
			paramsLlText.addRule(RelativeLayout.CENTER_VERTICAL);
			llText.setLayoutParams(paramsLlText);
			llText.setOrientation(LinearLayout.VERTICAL);
			
			item.tvTitle = new TextView(mContext);
			item.tvTitle.setTextSize(14);
			item.tvTitle.setTextColor(Color.BLACK);
			item.tvTitle.getPaint().setFakeBoldText(true);
			item.tvTitle.setLines(1);
			RelativeLayout.LayoutParams paramsTvTitle = new RelativeLayout.LayoutParams(RL_M, RL_W);
			item.tvTitle.setLayoutParams(paramsTvTitle);
			
			item.tvContent = new TextView(mContext);
			item.tvContent.setTextSize(12);
			item.tvContent.setLines(2);
			item.tvContent.setTextColor(Color.BLACK);
			RelativeLayout.LayoutParams paramsTvContent = new RelativeLayout.LayoutParams(RL_M, RL_W);
			item.tvContent.setLayoutParams(paramsTvContent);
			
			item.tvRead = new TextView(mContext);
			item.tvRead.setTextSize(12);
			item.tvRead.setTextColor(Color.GRAY);
			RelativeLayout.LayoutParams paramsTvRead = new RelativeLayout.LayoutParams(RL_W, RL_W);
			paramsTvRead.setMargins(0, 0, adapterWidth(20), 0);
			paramsTvRead.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramsTvRead.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			item.tvRead.setLayoutParams(paramsTvRead);
			
			llText.addView(item.tvTitle);
			llText.addView(item.tvContent);
			item.rlContent.addView(llText);
			item.rlContent.addView(item.tvRead);
			rlLayout.addView(item.rlContent);
			
			// Storing the holder lets recycled rows skip building the view tree and rebind text
			// directly.
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		
		item.tvTitle.setText(Html.fromHtml(mail.title));
		item.tvContent.setText(Html.fromHtml(mail.content));
		
		// Only isRead == 1 shows the label, and only isRead == 0 gets the unread background. A
		// value of 2 would hide the label and still use the read background.
		if (mail.isRead == 1) {
			item.tvRead.setText(labReaded);
			item.tvRead.setVisibility(View.VISIBLE);
		} else {
			item.tvRead.setVisibility(View.GONE);
		}
		
		if (mail.isRead == 0) {
			item.rlContent.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_item_bg_landscape.png", scale));
		} else {
			item.rlContent.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_item_read_bg_landscape.png", scale));
		}
		
		return convertView;
	}

}
