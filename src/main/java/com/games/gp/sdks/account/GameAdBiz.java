/*
 * Keeps the startup ads as one shared list for the whole process, mirrored as a JSON array string
 * under key init_ad in the private preferences file init_ad_file. loadNetData replaces both the
 * stored string and the in-memory list with server data and requests each image ahead of time,
 * while getLocalData rebuilds the list from the stored string when memory is empty. showInitAd
 * filters the list by days since registration and by spending, then opens GameAdNewDialog on the
 * ads that pass. isShowAd removes a shown ad and rewrites the stored string.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 对广告数据增删改查的操作
 * 
 * 
 */
public class GameAdBiz {
	/**
	 * Created by the first getInstance call; the Context passed then is kept for the life of the
	 * process and later arguments are ignored.
	 */
	private static GameAdBiz instance=null;
	private ArrayList<AdData> dataList=null;
	private Context context=null;
	private ImageDownloader downloader=null;
	private SharedPreferences spf=null;
	private ArrayList<AdData> toRemove=new ArrayList<AdData>();
	/**
	 * Set true once getLocalData or loadNetData has parsed a non-empty list; nothing here sets it
	 * back to false.
	 */
	private boolean isCheckEnd=false;
	private GameAdBiz(Context context) {
		this.context=context;
		spf=context.getSharedPreferences("init_ad_file", Context.MODE_PRIVATE);
	}
	public static GameAdBiz getInstance(Context context){
		if (null==instance) {
			instance=new GameAdBiz(context);
		}
		return instance;
	}

	/**
	 * Requests each ad's image so it is fetched before the dialog needs it; the returned bitmaps
	 * are not kept here.
	 */
	private void loadPic(){
		downloader=new ImageDownloader(context);
		for (AdData ad : dataList) {
			downloader.getPic(ad.getImage());
		}
	}
	public ArrayList<AdData> getDataList() {
		return dataList;
	}
	public void getLocalData(){
		try {
			String ads=spf.getString("init_ad", "");
			// With no stored string there are no ads, so the list is cleared rather than parsed.
			if ("".equals(ads)) {
				dataList=null;
				return;
			}
			JSONArray array=new JSONArray(ads);
			// An empty stored array leaves dataList as it was.
			if (array.length()>0) {
				dataList=new ArrayList<AdData>();
				for (int i = 0; i < array.length(); i++) {
					AdData ad=new AdData(i, array.getJSONObject(i));
					dataList.add(ad);
				}
				isCheckEnd=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			dataList=null;
		}
	}
	/**
	 * 检查当前和本地保存的广告数据是否有修改过的
	 */
	public void isShowAd(int id,boolean isRemove){
		// Acts only when isRemove is false. The ad with this id is queued in toRemove, and queued ads
		// are dropped and the shorter list saved only once isCheckEnd is true.
		synchronized (this) {
			if (isRemove==false) {
				if (dataList==null || dataList.size()==0 ) {
					getLocalData();
				}
				if (dataList!=null && dataList.size()>0) {
					for (AdData ad : dataList) {
						if (ad.getId()==id) {
							toRemove.add(ad);
							break;
						}
					}
					if (isCheckEnd) {
						if (toRemove!=null && toRemove.size()>0) {
							dataList.removeAll(toRemove);
							toRemove.clear();
							String ads=new AdData().adToJson(dataList);
							SharedPreferences.Editor editor=spf.edit();
							editor.putString("init_ad", ads);
							editor.commit();
						}
					}
				}
			}
		}
	}
	public void loadNetData(JSONArray array){
		try {
			// A null or empty server array also wipes the stored copy, so a later getLocalData
			// finds nothing.
			if (null==array || array.length()<=0) {
				SharedPreferences.Editor editor=spf.edit();
				editor.putString("init_ad", "");
				editor.commit();
				dataList=null;
				return;
			}
			dataList=new ArrayList<AdData>();
			// The raw array is stored before its elements are parsed, so if one element fails, the
			// stored string still holds it while dataList becomes null.
			SharedPreferences.Editor editor=spf.edit();
			editor.putString("init_ad", array.toString());
			editor.commit();
			for(int i=0;i<array.length();i++){
				AdData ad=new AdData(i, array.getJSONObject(i));
				dataList.add(ad);
			}
			isCheckEnd=true;
			if (dataList.size()>0) {
				loadPic();
			}
		} catch (Exception e) {
			e.printStackTrace();
			dataList=null;
		}
	}
	public void checkData() {
	}
	public void showInitAd(){
		try {
			// Seconds since registration. An ad qualifies once this reaches getPayTime days, so 3
			// days means 259200 s.
			long payTime=(System.currentTimeMillis()/1000)-Global.regTime;
			ArrayList<AdData> datas=getInstance(Global.gameContext).getDataList();
			// When memory is empty, the list is reloaded from preferences and filtered inside this
			// branch, which returns so the second block does not run again.
			if (null==datas || datas.size()<=0) {
				getInstance(Global.gameContext).getLocalData();
				datas=getInstance(Global.gameContext).getDataList();
				if (datas!=null && datas.size()>0) {
					
					ArrayList<AdData> eligible=new ArrayList<AdData>();
					for (AdData ad : datas) {
						// Spend rule: a negative getPay targets only users with totalPrice <= 0,
						// zero targets everyone, and a positive value needs totalPrice of at least
						// that much; with pay 6, a user at 10 passes and one at 5 does not.
						if (payTime>=(ad.getPayTime()*24*60*60) && 
								((ad.getPay()<0)?((Global.totalPrice<=0)?true:false):((ad.getPay()==0)?true:((Global.totalPrice>=ad.getPay())?true:false)))) {
							eligible.add(ad);
						}
					}
					if (eligible!=null && eligible.size()>0) {
						// Renumbers the passing ads 0..n-1 in list order; these are the same
						// AdData objects held in dataList, and GameAdNewDialog compares this index
						// with its page counter.
						for (int i = 0; i < eligible.size(); i++) {
							eligible.get(i).setIndex(i);
						}
						new GameAdNewDialog(Global.gameContext, eligible).show();
					}
					return;
				}
			}
			if (datas!=null && datas.size()>0) {
				ArrayList<AdData> eligible=new ArrayList<AdData>();
				for (AdData ad : datas) {
					if ((payTime>=ad.getPayTime()*24*60*60) && 
							((ad.getPay()<0)?((Global.totalPrice<=0)?true:false):((ad.getPay()==0)?true:((Global.totalPrice>=ad.getPay())?true:false)))) {
						eligible.add(ad);
					}
				}
				if (eligible!=null && eligible.size()>0) {
					for (int i=0;i<eligible.size();i++) {
						eligible.get(i).setIndex(i);
					}
					new GameAdNewDialog(Global.gameContext, eligible).show();
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
