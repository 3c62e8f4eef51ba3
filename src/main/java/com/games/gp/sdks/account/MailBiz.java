/*
 * Builds a mailbox list of Mail records by merging incoming mail data with the copy saved in the
 * "mail_file" SharedPreferences. Both getMailList variants take the same path: read the deleted
 * ids saved under "delete_mail_id", drop incoming mails with those ids, copy the read and reward
 * flags from saved copies onto matching incoming mails, append saved mails the new data lacks,
 * prune, and write the list back under "mail". loadData reorders the list so unread mails come
 * first, and saveMailState persists it after flags change. timerGetMail repeats the ticket-based
 * fetch on a background thread.
 */
package com.games.gp.sdks.account;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailBiz {
	SharedPreferences spf;
	/**
	 * Stays null until getMailList or loadData runs, and each of them replaces it with a new list,
	 * so a reference held from before becomes stale.
	 */
	public ArrayList<Mail> mailList =null;
	public int neverReadNum = 0;
	private static MailBiz instance = null;
	/**
	 * Creates the shared instance on first use; Global.gameContext must already be set, because
	 * the constructor opens the preferences file.
	 */
	public static MailBiz getInstance() {
		if (instance == null) {
			instance = new MailBiz();
		}
		return instance;
	}
	public MailBiz() {
		spf=Global.gameContext.getSharedPreferences("mail_file",
				Activity.MODE_PRIVATE);
	}
	
	/**
	 * 将已删除的邮件id转为JSON字符串
	 */
	public String getDelIds(ArrayList<Mail> array){
		// Null, empty input and a JSON failure all return an empty string. For example, ids 3 and
		// 7 give [{"id":3},{"id":7}], the shape getMailList reads back from "delete_mail_id".
		if(array == null || array.size() == 0)return "";
		 try {
			 JSONArray jsonArray = new JSONArray();
			 for (int i = 0; i < array.size(); i++) {
				Mail mail=array.get(i);
				JSONObject obj = new JSONObject();
				obj.put("id", mail.id);
				jsonArray.put(obj);
			}
			return jsonArray.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return "";
	}
	/**
	 * 读取服务器邮件内容
	 */
	public void getMailList(String ticket) {
		try {
		mailList = new ArrayList<Mail>();
		ArrayList<Mail> newMailLists=new ArrayList<Mail>();
		String delIds=spf.getString("delete_mail_id", "");
		ArrayList<Integer> delArray=new ArrayList<Integer>();
		if(!"".equals(delIds)){
			// A malformed entry stops parsing but keeps the ids already read, so filtering goes on
			// with a partial set.
			try {
				JSONArray delJsonArray=new JSONArray(delIds);
				for (int i = 0; i < delJsonArray.length(); i++) {
					delArray.add(delJsonArray.getJSONObject(i).getInt("id"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		try {
			PlanNet net=new PlanNet(Global.gameContext);
			JSONObject object= net.getMailList(ticket);
			// Only a response with status 1 is used; anything else leaves newMailLists empty, so
			// the result holds only saved mails.
			if(object != null && object.has("status") && object.getInt("status") == 1){
				JSONArray jsonArray=object.getJSONArray("data");
				for(int i=0; i<jsonArray.length(); i++){
					JSONObject obj=jsonArray.getJSONObject(i);
					Mail mail=new Mail(obj);
					boolean isDel=false;
					for(int id:delArray){
						if(mail.id==id){
							isDel=true;
							break;
						}
					}
					if(!isDel)
						newMailLists.add(mail);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if(mailList!=null)
				mailList.addAll(newMailLists);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Collects saved mails that the new data no longer contains and that are marked read
		// (isRead non-zero); these are the only mails pruning may drop.
		ArrayList<Mail> mailReadList=new ArrayList<Mail>();
		try {
			String savedJson=spf.getString("mail", "");
			if(!"".equals(savedJson)){
				JSONArray savedArray=new JSONArray(savedJson);
				for(int i=0; i<savedArray.length(); i++){
					JSONObject obj=savedArray.getJSONObject(i);
					Mail mail=new Mail(obj);
					boolean isHave=false;
					// The incoming copy takes the saved flags, so fresh data never resets local
					// state; a saved mail with id 5 and isRead 1 marks incoming id 5 as read.
					for(int j=0; j<newMailLists.size(); j++){
						if(mail.id==newMailLists.get(j).id){
							isHave=true;
							newMailLists.get(j).isRead=mail.isRead;
							newMailLists.get(j).isReward=mail.isReward;
						}
					}
					if(!isHave){
						if(mail.isRead!=0)
							mailReadList.add(mail);
						// Saved mails missing from the new data are kept after the new ones.
						this.mailList.add(mail);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Pruning happens only at 10 or more mails. For example, 8 new mails plus 3 stale saved
		// mails, 2 of them read, make 11, so the 2 read ones are removed, leaving 9. Stale unread
		// mails are always kept.
		if(mailList.size()>=10){
			for(Mail m:mailReadList){
				mailList.remove(m);
			}
		}
		
		SharedPreferences.Editor editor=spf.edit();
		String mailJson=new Mail().toJson(mailList);
		editor.putString("mail", mailJson);
		editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs the same merge on a given array; with null or empty data, only saved mails remain.
	 */
	public void getMailList(JSONArray data) {
		try {
		mailList = new ArrayList<>();
		ArrayList<Mail> newMailLists=new ArrayList<>();
		String delIds=spf.getString("delete_mail_id", "");
		ArrayList<Integer> delArray=new ArrayList<>();
		if(!"".equals(delIds)){
			try {
				JSONArray delJsonArray=new JSONArray(delIds);
				for (int i = 0; i < delJsonArray.length(); i++) {
					delArray.add(delJsonArray.getJSONObject(i).getInt("id"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			if(data!=null && data.length()>0){
				for(int i=0; i<data.length(); i++){
					JSONObject obj=data.getJSONObject(i);
					Mail mail=new Mail(obj);
					boolean isDel=false;
					for(int id:delArray){
						if(mail.id==id){
							isDel=true;
							break;
						}
					}
					if(!isDel)
						newMailLists.add(mail);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if(mailList!=null)
				mailList.addAll(newMailLists);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ArrayList<Mail> mailReadList=new ArrayList<>();
		try {
			String savedJson=spf.getString("mail", "");
			if(!"".equals(savedJson)){
				JSONArray savedArray=new JSONArray(savedJson);
				for(int i=0; i<savedArray.length(); i++){
					JSONObject obj=savedArray.getJSONObject(i);
					Mail mail=new Mail(obj);
					boolean isHave=false;
					for(int j=0; j<newMailLists.size(); j++){
						if(mail.id==newMailLists.get(j).id){
							isHave=true;
							newMailLists.get(j).isRead=mail.isRead;
							newMailLists.get(j).isReward=mail.isReward;
						}
					}
					if(!isHave){
						if(mail.isRead!=0)
							mailReadList.add(mail);
						this.mailList.add(mail);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(mailList.size()>=10){
			for(Mail m:mailReadList){
				mailList.remove(m);
			}
		}
		
		SharedPreferences.Editor editor=spf.edit();
		String mailJson=new Mail().toJson(mailList);
		editor.putString("mail", mailJson);
		editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts only mails with isRead equal to 0, while loadData treats any value other than 1 as
	 * unread, so a value such as 2 is not counted here.
	 */
	public int getNeverReadMailNum(){
		int num=0;
		if(mailList!=null && mailList.size()!=0){
			for (Mail mail : mailList) {
				if(mail.isRead==0)
					num++;
			}
		}
		return num;
	}
	public void loadData(){
		ArrayList<Mail> mailRead=new ArrayList<Mail>();
		ArrayList<Mail> mailNewRead=new ArrayList<Mail>();
		// With nothing in memory, the list is rebuilt from the saved JSON; otherwise the current
		// list is regrouped.
		if (this.mailList == null || this.mailList.size() == 0) {
			String str = spf.getString("mail", "");
			if (!"".equals(str)) {
				try {
					JSONArray jsonArray = new JSONArray(str);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						Mail mail = new Mail(obj);
						if(mail.isRead!=1){
							mailNewRead.add(mail);
						}else{
							mailRead.add(mail);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(this.mailList!=null){
			for (Mail mail : mailList) {
				if(mail.isRead!=1){
					mailNewRead.add(mail);
				}else{
					mailRead.add(mail);
				}
				
			}
			
		}
		// Mails other than read ones come first, then read ones, each group keeping its original
		// order; a parse failure keeps whatever mails were read before it.
		this.mailList=new ArrayList<Mail>();
		this.mailList.addAll(mailNewRead);
		this.mailList.addAll(mailRead);
		
	}
	public void saveMailState(){
		String str=new Mail().toJson(mailList);
		if(spf!=null){
			SharedPreferences.Editor editor=spf.edit();
			editor.putString("mail", str);
			editor.commit();
		}
	}

	/**
	 * 每隔 10分钟 从服务器获取邮件数据
	 */
	public void timerGetMail(final String ticket) {
		// The Handler is bound to the calling thread's Looper; each call starts a separate
		// repeating chain. The request itself runs on a thread of its own, off that Looper.
		final Handler handler = new Handler();
		// The first fetch happens only after the first 600000 ms, and each run posts itself again;
		// nothing in this class cancels the chain.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread() {
					@Override
					public void run() {
						MailBiz.getInstance().getMailList(ticket);
					}
				}.start();
				// 重新排期下一次获取
				handler.postDelayed(this, 600000);
			}
		}, 600000);
	}
}
