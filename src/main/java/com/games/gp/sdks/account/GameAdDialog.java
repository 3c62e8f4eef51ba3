/*
 * Shows a full-screen translucent dialog with a paged carousel of AdData items. Type 1 items
 * become scrolling text pages; other items become image pages whose bitmaps a background thread
 * downloads one by one. The constructor only reads the screen size, picks a drawable scale and
 * starts the home-key watcher; show then builds the layout, wires the listeners, creates the page
 * views and dots, attaches the adapter, starts the 5-second auto-advance when there is more than
 * one item, and finally starts image loading. The loader thread and the scheduler never touch
 * views: they post to mHandler, which runs on the looper of the thread that built the dialog. The
 * status array is shared by the load results and the scroll listener and holds each page's load
 * state: 0 pending, 1 ready, -1 failed.
 */
package com.games.gp.sdks.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.games.gp.sdks.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GameAdDialog extends Dialog
{
	
    private int currentItem;	//记录当前的页号
    /**
     * Created only by vpChangeTask, which show calls only for more than one item, so it stays null
     * for a single page; dismiss shuts it down.
     */
    private ScheduledExecutorService scheduledExecutorService;
        
	private Context context = null;
	private ViewPager viewPager = null;
	
	private ImageView ivClose = null;
	
	/**
	 * The order of this list is the page order: mListViews, pointViews and status are all indexed
	 * by the same positions.
	 */
	private ArrayList<AdData> dataList = null;
	
	protected SDKDrawableUtil util = null;
	
	private RelativeLayout root = null;
	private TextView tvTitle = null;
	private LinearLayout llPoint = null;
	
	
	private ImageView ivLoading = null;
	private TextView tvLoading = null;
	
	/**
	 * Pixel size of the default display, read once in init; nothing in this class refreshes it.
	 * The width/height comparison chooses portrait or landscape layouts and the size tiers.
	 */
	private int width;
	private int height;
	
	/**
	 * Used only from the loader thread started in loadPic.
	 */
	private ImageDownloader downloader = null;
	
	/**
	 * One page view per dataList entry, in the same order; the adapter serves these prebuilt views
	 * rather than creating new ones.
	 */
	private ArrayList<View> mListViews = new ArrayList<View>();
	
	/**
	 * One indicator dot per entry with id 100000 + i; show adds them to llPoint only when there
	 * are at least two pages.
	 */
	private ArrayList<ImageView> pointViews = new ArrayList<ImageView>();
	
	/**
	 * Allocated in loadPic, which show calls last, with one slot per entry starting at 0. The
	 * handler sets 1 or -1, and the loader sets 1 directly for notice items.
	 */
	private int[] status = null;
	
	/**
	 * Short aliases for the layout size constants used throughout the view building below.
	 */
	private int RL_MP = RelativeLayout.LayoutParams.MATCH_PARENT;
	private int RL_WP = RelativeLayout.LayoutParams.WRAP_CONTENT;
	private int LL_WP = LinearLayout.LayoutParams.WRAP_CONTENT;
	private int LL_MP = LinearLayout.LayoutParams.MATCH_PARENT;
	
	
	private HomeWatcher mHomeWatcher = null;
	/**
	 * Factor passed to SDKDrawableUtil when loading drawables, chosen in init from the screen's
	 * short edge.
	 */
	private float scale;
	
	/**
	 * Both labels are resolved once in init and reused by the handler and the scroll listener.
	 */
	private String labLoading = "";
	private String labLoadImageFail = "";
	
	/**
	 * Message codes for mHandler; for the two load results, arg1 carries the page position and obj
	 * the bitmap on success.
	 */
	private static final int LOAD_IMG_FAILED = 2;
    private static final int UPDATE_VIEWPAGE = 3;
    private static final int LOAD_IMG_SUCCESS = 4;

    
    
    //通告类型,1
    public static final int  NOTICE_TYPE= 1;
    //网址类型,3
    public static final int URL_TYPE = 3;
    //应用市场类型，5
    public static final int MARKET_TYPE= 5;
    //跳转类型
    public static final int JUMP_TYPE= 8;
    //webview类型
    public static final int WEBVIEW_TYPE = 9;
    
    /**
     * Runs on the looper of the thread that constructed the dialog, so the scheduler and the
     * loader thread reach the views only through it. Each case catches its own errors so that one
     * bad message leaves the handler running.
     */
    @SuppressLint("NewApi") 
	private Handler mHandler = new Handler()
    {

        public void handleMessage(Message msg)
        { 
        	
        	int what = msg.what;
        	try
        	{
        		switch (what)
        		{
        		case UPDATE_VIEWPAGE:
        			
        			try
        			{
        				// setCurrentItem fires onPageSelected, which restarts the scheduler and
        				// writes currentItem again, so one automatic advance also resets the 5
        				// second wait.
        				currentItem = (viewPager.getCurrentItem() + 1) % mListViews.size();
        				viewPager.setCurrentItem(currentItem);
        			} catch (Exception e)
        			{
        				e.printStackTrace();
        				// If anything fails while advancing, fall back to the first page.
        				viewPager.setCurrentItem(0);
        			}
        			break;
        		case LOAD_IMG_SUCCESS:
        			
        			try
    				{
        				// A list position: loadPic sends getIndex() here, or 0 when the list has
        				// one entry.
        				int index = msg.arg1;
        				
        				// The spinner and label belong to the visible page, so they are cleared
        				// only when the result is for that page; other pages pick up their state
        				// from status when scrolled to.
        				if(currentItem == index)
        				{
        					ivLoading.setImageDrawable(null);
    	    		    	tvLoading.setVisibility(View.GONE);
        				}
    	    		    
    	    		    // Recorded before the bitmap is set, so onPageScrolled hides the indicator
    	    		    // when the user later reaches this page.
    	    		    status[index] = 1;
    	    		    
    	    		    Bitmap bitmap = (Bitmap) msg.obj;
    	    		    
    	    		    ((ImageView)mListViews.get(index)).setImageBitmap(bitmap);
    				} catch (Exception e)
					{
    					e.printStackTrace();
    					break;
					}
        				break;
        		// The failure result keeps the image view empty and marks the page -1, which makes
        		// onPageScrolled show the failure label whenever the page is reached.
        		case LOAD_IMG_FAILED:
        			try
    				{
        				int index = msg.arg1;
        				
        				if(currentItem == index)
        				{
        					// Shows the failure label at once only when the failed image belongs
        					// to the visible page.
        					tvLoading.setText(labLoadImageFail);
        					tvLoading.setVisibility(View.VISIBLE);
        					
        					ivLoading.setImageDrawable(null);
        				}
        				
    	    		    status[index] = -1;
    				} catch (Exception e)
					{
    					e.printStackTrace();
    					break;
					}
    			
        		}
        	} catch (Exception e)
        	{
        		// Any failure outside the inner blocks is logged and the message dropped.
        		e.printStackTrace();
        		return;
        	}
        }
    };
    
    /**
     * Uses a full-screen translucent theme with no title bar; no views exist yet, because show
     * builds them.
     */
    public GameAdDialog(Context context,ArrayList<AdData> dataList)
    {
        super(context,  android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        init(context,dataList);
    }
    
  

	//点击事件处理
    private void click()
    {
        // The pager position is used directly as the dataList index, which relies on pages and
        // entries sharing the same order.
        int position = viewPager.getCurrentItem();
        
        AdData adData = dataList.get(position);
        Logger.i("click() + itemIndex = " + position);
        if(adData != null)
        {
	        int type = adData.getType();
	        
	        // Tapping a notice page acts as next: with 3 pages, a tap on page 0 moves to page 1,
	        // and a tap on page 2 (size - 1) closes the dialog.
	        if(type == NOTICE_TYPE)
	        {
	            int itemIndex = viewPager.getCurrentItem();
	
	            if (itemIndex == dataList.size() - 1) 
	            {
	                dismiss();
	            } else 
	            {
	                viewPager.setCurrentItem(itemIndex + 1);
	            }
	        }else if(type == URL_TYPE)
	        {
	            try
	            {
	                String value = adData.getValue();

					// A value with no "?" gets one appended, so formatUrl always receives a URL
					// that already has a query separator.
					if (!value.contains("?")) {
						value = value + "?";
					}
	                String formatUrl = UrlUtils.getInstance(context).formatUrl(value);

	                // Opens the formatted URL in an external browser through Tools; failures are
	                // only logged.
	                Tools.callWebBrowser(context, formatUrl);
	            } catch (Exception e)
	            {
	                e.printStackTrace();
	            }
	        }else if(type == MARKET_TYPE)
	        {
	            try
	            {
	                // An empty value shows the market failure toast at once; anything else is
	                // parsed by goToMarket.
	                if("".equals(adData.getValue()))
	                {
	                	Toast.makeText(context, Res.getString(Global.gameContext, "exit_game_market_failed"), Toast.LENGTH_SHORT).show();
	                }else
	                {
	                	 goToMarket(adData.getValue());
	                }
	            } catch (Exception e)
	            {
	                e.printStackTrace();
	                Toast.makeText(context, Res.getString(Global.gameContext, "exit_game_market_failed"), Toast.LENGTH_SHORT).show();
	            }
	        }else if(type == WEBVIEW_TYPE)
	        {
	        	try
	            {
	                String value = adData.getValue();
	                if (!value.contains("?")) {
	    				value = value + "?";
	    			}
	                String formatUrl = UrlUtils.getInstance(context).formatUrl(value);
	                
	                HashMap<String, String> params = new HashMap<String, String>();
	                
	                // Takes the JSON string from the callback interface first; only when it is
	                // empty does it build JSON from the ActivityData object, and a null object
	                // leaves it empty.
	                String json = SDKCallbacks.mInf.GetActivityNeedDataJson();
	    			
	    			if("".equals(json))
	    			{
	    				ActivityData data = SDKCallbacks.mInf.GetActivityNeedData();
	    				
	    				if(data != null)
	    				{
	    					json = data.toJson();
	    				}
	    				
	    			}
	    			// An empty JSON is sent as an empty "data" parameter; otherwise the JSON is
	    			// passed through EncryptUtil.encrypt.
	    			params.put("data", ("".equals(json))?"":EncryptUtil.encrypt(json));
	                
	                // The item id goes out as a decimal string next to the data parameter.
	                params.put("id", adData.getId()+"");
	                
	                
	                // The page opens in a WebView dialog with these two parameters.
	                Tools.showWebViewByDialog(formatUrl,params);
	                
	    				
	            } catch (Exception e)
	            {
	                e.printStackTrace();
	            }
	        	
	        }
        }

        
    }
    
    /**
     * Scales a base size by the screen's short edge: 1000 px or more keeps it, 720 to 999 px gives
     * 6/10 and smaller gives 5/10. For example, a 720x1280 screen gives getWidth(100) = 60 and
     * 480x800 gives 50. Unlike scale in init, the factors are the same in both orientations. The
     * starting value of 24 is always replaced.
     */
    private int getWidth(int width)
    {
    	int ret = 24;
    	if(this.width < this.height)
    	{
    		if(this.width < 1000)
        	{
        		if(this.width >=720 && this.width < 1000)
        		{
        			ret = width * 6 / 10;
        		}else
        		{
        			ret = width * 5 / 10;
        		}
        	}else
        	{
        		ret = width;
        	}
    	}else
    	{
    		if(this.height < 1000)
        	{
        		if(this.height >=720 && this.height < 1000)
        		{
        			ret = width * 6 / 10;
        		}else
        		{
        			ret = width * 5 / 10;
        		}
        	}else
        	{
        		ret = width;
        	}
    	}
    	
    	
    	return ret;
    	
    }
    
    /**
     * 跳转到应用市场
     */
    private void goToMarket(String value)
	{
    	// Expects "marketPackage;appPackage" with an ASCII or a full-width semicolon; the ASCII
    	// one is tried first. For example, "a;b" gives market "a" and package "b", and only the
    	// first two parts are used.
    	String strMarket = "";
    	String strPackage = "";
		String ret = "";
		
		// An empty value falls through to the final toast with the lab_package_null text.
		if("".equals(value))
		{
			ret = Res.getString(context, "lab_package_null");
		}else if(value.contains("；") || value.contains(";"))
		{
			
			if(value.contains(";"))
			{
				strMarket = value.split(";")[0];
				strPackage = value.split(";")[1];
			}else if(value.contains("；"))
			{
				strMarket = value.split("；")[0];
				strPackage = value.split("；")[1];
			}
			
			Logger.i("strMarket =" + strMarket);
			Logger.i("strPackage =" + strPackage);
			
			try
	    	{
				// If either part is empty, for example in ";b", the final toast shows the market
				// failure text.
				if("".equals(strMarket) || "".equals(strPackage))
				{
					ret = Res.getString(Global.gameContext, "exit_game_market_failed");
				}else
				{
					
					// If the named market app is installed, its details page for the package opens
					// and the method returns without a toast. Otherwise the download-failed toast
					// is shown and the method returns early.
					if (Tools.isInstall(context, strMarket))
	                {
	                    Uri uri = Uri.parse("market://details?id=" + strPackage);
	                    
	                    Tools.startIntent(context, uri, strMarket);
	                    return;
	                } else
	                {
	                    ret = Res.getString(Global.gameContext, "exit_game_download_failed");
	                    
	                    Toast.makeText(context, ret, Toast.LENGTH_SHORT).show();
	                    return;
	                }
				}
	    	} catch (Exception e)
	    	{
	    		e.printStackTrace();
	    		
	    		ret = Res.getString(Global.gameContext, "exit_game_market_failed");
	    	}
		}else
		{
			// A value with no separator at all is reported as a package error.
			ret = Res.getString(context, "lab_package_error");
		}
		
		// Each path that did not return above ends here with one toast of the chosen text.
		Toast.makeText(context, ret, Toast.LENGTH_SHORT).show();
	}
    
    private void init(Context context,ArrayList<AdData> dataList)
    {
    	
    	labLoading = Res.getString(context, "loading");
    	labLoadImageFail = Res.getString(context, "load_image_fail");
    	
	    this.context = context;
        
        // Only creates the helpers; views and image loading wait for show.
        downloader = new ImageDownloader(context);
        
        this.util = SDKDrawableUtil.getInstance(context);
        
        this.dataList = dataList;

        
        //get the screen width and height;
		WindowManager manage = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		// Metrics of the default display at construction time; they become the fixed width and
		// height for every size computed later.
		Display display = manage.getDefaultDisplay(); 
		DisplayMetrics disp = new DisplayMetrics();
		display.getMetrics(disp);  
		width = disp.widthPixels; 
		height = disp.heightPixels;
		
		// Uses the short edge: a 720x1280 portrait screen gives 0.6. In landscape the factors are
		// smaller: 1920x1080 gives 0.8 and 1280x720 gives 0.5.
		if(width < height)
		{
			if(width >=1000)
			{
				scale = 1;
			}else if(width >=720 && width <1000)
			{
				scale = 0.6f;
			}else
			{
				
				scale = 0.5f;
			}
		}else
		{
			if(height >=1000)
			{
				scale = 0.8f;
			}else if(height >=720 && height <1000)
			{
				scale = 0.5f;
			}else
			{
				
				scale = 0.3f;
			}
		}
		
		
		
		try
		{
			// Pressing home dismisses the dialog; dismiss stops the watcher. If setting it up
			// fails, the error is logged and the dialog works without it.
			mHomeWatcher = new HomeWatcher(context);
			
			mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

			    @Override
			    public void onHomePressed() {
			    	GameAdDialog.this.dismiss();
			    }

			    @Override
			    public void onHomeLongPressed() {
			    }
			});
			
			mHomeWatcher.startWatch();
		} catch (Exception e)
		{
			e.printStackTrace();
		} 
    }
    
    @SuppressLint("NewApi") 
	private void initUI()
    {
    	// Two layouts. In portrait, a square ad box sized 437/480 of the screen width sits in the
    	// middle, with the title bar placed ABOVE it and the dot strip BELOW it. The numeric ids
    	// only link these RelativeLayout rules.
    	if(height > width)
    	{
        	RelativeLayout.LayoutParams params;
            //根布局
            root = new RelativeLayout(context);
            // Example for a 1080 px wide screen: 1080 * 437 / 480 = 983 after integer division,
            // plus 10 gives 993 px.
            params = new RelativeLayout.LayoutParams(width * 437 / 480 + 10,RL_WP);
        	root.setLayoutParams(params);
            
            //根布局中的ad content
            RelativeLayout llAd =  new RelativeLayout(context);
            llAd.setId(16396);
            params = new RelativeLayout.LayoutParams(width * 437 / 480 + 10,width * 437 /480);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            llAd.setLayoutParams(params);
            
            
            
            llAd.setBackgroundDrawable(util.getDrawable("assets/adImg/ad_new_bg.png"));
            
            //根布局中的ad content中的titleContent
            RelativeLayout rlTitle = new RelativeLayout(context);
            rlTitle.setId(4119);
            params = new RelativeLayout.LayoutParams(width * 437 /480 + 10,RL_WP);
            params.addRule(RelativeLayout.ABOVE, 16396);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlTitle.setLayoutParams(params);
    	    
    	    rlTitle.setBackgroundDrawable(util.getNineDrawable("assets/adImg/ad_top.9.png"));
    		
    	    tvTitle = new TextView(context);
    	    params = new RelativeLayout.LayoutParams(RL_WP,RL_WP);
    		params.addRule(RelativeLayout.CENTER_IN_PARENT);
    		tvTitle.setLayoutParams(params);
    		tvTitle.setTextSize(24);
    		tvTitle.setTextColor(Color.WHITE);
    		tvTitle.getPaint().setFakeBoldText(true);
    		
    		
    		ivClose = new ImageView(context);
    		
    		params = new RelativeLayout.LayoutParams(RL_WP,RL_WP);
    		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		params.addRule(RelativeLayout.CENTER_VERTICAL);
    		params.setMargins(0, 5, 5, 5);
    		ivClose.setLayoutParams(params);
	    	
	    	ivClose.setBackgroundDrawable(util.getDrawable("assets/adImg/chacha.png"));
    		
    		viewPager = new ViewPager(context);
    		// The pager is 10 px narrower than its box and fills its height; loadView gives notice
    		// pages the same 437/480 width.
    		params = new RelativeLayout.LayoutParams(width * 437 /480,LL_MP);
    		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    		viewPager.setLayoutParams(params);
    		
    		
    		RelativeLayout rlPoint = new RelativeLayout(context);
    		rlPoint.setId(1033);
    		params = new RelativeLayout.LayoutParams(width * 437 / 480  + 10,RL_WP);
    		params.addRule(RelativeLayout.BELOW, 16396);
    		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    		rlPoint.setLayoutParams(params);
    		
    		// Not added to root here; show adds it only for two or more pages, where ABOVE 1033
    		// puts the dots just over the strip below the box.
    		llPoint = new LinearLayout(context);
    		
    		params = new RelativeLayout.LayoutParams(RL_WP,RL_WP);
    		params.addRule(RelativeLayout.ABOVE, 1033);
    		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    		params.setMargins(0, 0, 0, 10);
    		llPoint.setLayoutParams(params);
    		llPoint.setOrientation(LinearLayout.HORIZONTAL);
    		
    		
    		RelativeLayout rlLoading =  new RelativeLayout(context);
            params = new RelativeLayout.LayoutParams(RL_WP,RL_WP);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlLoading.setLayoutParams(params);

            
            ivLoading = new ImageView(context);
            ivLoading.setId(0x5010); 
            // The spinner's side is getWidth(100), so it shrinks on smaller screens.
            params = new RelativeLayout.LayoutParams(getWidth(100),getWidth(100));
            
            ivLoading.setImageDrawable(util.getDrawable("assets/adImg/ad_loading.png",scale));
            ivLoading.setLayoutParams(params);
            
            tvLoading = new TextView(context);
            tvLoading.setText(labLoading);
            tvLoading.setTextColor(Color.WHITE);
            tvLoading.setTextSize(16);
            
            params = new RelativeLayout.LayoutParams(RL_WP,RL_WP);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // Places the loading label to the right of the spinner through the spinner's id.
            params.addRule(RelativeLayout.RIGHT_OF, 0x5010);
            tvLoading.setLayoutParams(params);
            
            
            rlTitle.addView(tvTitle);
            rlTitle.addView(ivClose);
            
            llAd.addView(viewPager);
            
            
            
            rlLoading.addView(ivLoading);
            rlLoading.addView(tvLoading);
            
            // Children are drawn in the order they are added, so rlLoading, added last and
            // centered, sits on top of the ad box.
            root.addView(rlTitle);
            root.addView(llAd);
            root.addView(rlPoint);
            root.addView(rlLoading);
          
            
            setContentView(root);
    		
            AnimationUtil.getInstance().rotateView(ivLoading, 0, 359, 1000 * 4, getWidth(100), getWidth(100), true);
    	}else
    	{
    		// In landscape, root is wrapped in tempRoot, a RelativeLayout parent that the
    		// CENTER_IN_PARENT rule on root needs. On a 1920x1080 screen the box is 1920 * 1020 /
    		// 1280 + 10 = 1540 px wide and 1080 * 400 / 480 = 900 px tall.
    		RelativeLayout tempRoot = new RelativeLayout(context);
        	tempRoot.setLayoutParams(new RelativeLayout.LayoutParams(width * 1020 / 1280 + 10,RL_WP));
        	
        	
        	RelativeLayout.LayoutParams params;
            //根布局
            root = new RelativeLayout(context);
            params = new RelativeLayout.LayoutParams(width * 1020 / 1280 + 10,RL_WP);
        	params.addRule(RelativeLayout.CENTER_IN_PARENT);
        	root.setLayoutParams(params);
            
            //根布局中的titleContent
            RelativeLayout rlTitle = new RelativeLayout(context);
            rlTitle.setId(4119);
            params = new RelativeLayout.LayoutParams(width * 1020 / 1280 + 10,RL_WP);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlTitle.setLayoutParams(params);
    	    
    	    rlTitle.setBackgroundDrawable(util.getDrawable("assets/adImg/ad_title_landscape.png",scale));
    		
    	    tvTitle = new TextView(context);
    	    params = new RelativeLayout.LayoutParams(RL_WP,RL_WP);
    		params.addRule(RelativeLayout.CENTER_IN_PARENT);
    		tvTitle.setLayoutParams(params);
    		tvTitle.setTextSize(24);
    		tvTitle.setTextColor(Color.WHITE);
    		
    		tvTitle.getPaint().setFakeBoldText(true);
    		
    		ivClose = new ImageView(context);
    		
    		params = new RelativeLayout.LayoutParams(RL_WP,RL_WP);
    		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		params.addRule(RelativeLayout.CENTER_VERTICAL);
    		params.setMargins(0, 5, 5, 5);
    		ivClose.setLayoutParams(params);
	    	
	    	ivClose.setBackgroundDrawable(util.getDrawable("assets/adImg/ad_close_landscape.png",scale));
    		
    		//根布局中的content
            RelativeLayout llAd =  new RelativeLayout(context);
            llAd.setId(16396);
            params = new RelativeLayout.LayoutParams(width * 1020 / 1280  + 10,height * 400 / 480);
            // In landscape the box is placed BELOW the title, whereas in portrait the title is
            // placed ABOVE the box.
            params.addRule(RelativeLayout.BELOW, 4119);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            llAd.setLayoutParams(params);
            
            llAd.setBackgroundDrawable(util.getDrawable("assets/adImg/ad_content_landscape.png",scale));
            
    		viewPager = new ViewPager(context);
    		params = new RelativeLayout.LayoutParams(width * 1020 /1280,height * 400 / 480);
    		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    		
    		viewPager.setLayoutParams(params);
    		
    		
    		RelativeLayout rlPoint = new RelativeLayout(context);
    		rlPoint.setId(1033);
    		params = new RelativeLayout.LayoutParams(width * 1020 / 1280  + 10,RL_WP);
    		params.addRule(RelativeLayout.BELOW, 16396);
    		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    		rlPoint.setLayoutParams(params);
    		
    		llPoint = new LinearLayout(context);
    		
    		params = new RelativeLayout.LayoutParams(RL_WP,RL_WP);
    		params.addRule(RelativeLayout.ABOVE, 1033);
    		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    		params.setMargins(0, 0, 0, 10);
    		llPoint.setLayoutParams(params);
    		llPoint.setOrientation(LinearLayout.HORIZONTAL);
    		
    		
    		RelativeLayout rlLoading =  new RelativeLayout(context);
            params = new RelativeLayout.LayoutParams(RL_WP,RL_WP);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlLoading.setLayoutParams(params);

            
            ivLoading = new ImageView(context);
            ivLoading.setId(0x5010); 
            params = new RelativeLayout.LayoutParams(getWidth(100),getWidth(100));
            
            ivLoading.setImageDrawable(util.getDrawable("assets/adImg/ad_loading.png",scale));
            ivLoading.setLayoutParams(params);
            
            tvLoading = new TextView(context);
            tvLoading.setText(labLoading);
            tvLoading.setTextColor(Color.WHITE);
            tvLoading.setTextSize(16);
            
            params = new RelativeLayout.LayoutParams(RL_WP,RL_WP);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.RIGHT_OF, 0x5010);
            tvLoading.setLayoutParams(params);
            
            
            rlTitle.addView(tvTitle);
            rlTitle.addView(ivClose);
            llAd.addView(viewPager);
            
            rlLoading.addView(ivLoading);
            rlLoading.addView(tvLoading);
            
            root.addView(rlTitle);
            root.addView(llAd);
            root.addView(rlPoint);
            root.addView(rlLoading);
    		
            tempRoot.addView(root);
    		setContentView(tempRoot);
    		
            AnimationUtil.getInstance().rotateView(ivLoading, 0, 359, 1000 * 4, getWidth(100), getWidth(100), true);
    	}
    	
        
    }
    
    /**
     * 加载图片
     */
    private void loadPic()
    {
    	
		// The size is captured and status allocated before the thread starts, so every handler
		// message finds its slot. The thread downloads entries one after another, in list order.
		final int length = dataList.size();
	   
    	status = new int[length];
    	
    	new Thread()
    	{
    		public void run()
    		{
    			for(int i = 0;i < length;i++)
    			{
    				AdData data = dataList.get(i);
    				
    				// Notice pages have no image, so they are marked ready directly on this thread
    				// and no message is sent.
    				if(data.getType() == NOTICE_TYPE)
    				{
    					status[i] = 1;
    				}else
    				{
    					try
    					{
        				// The download runs on this background thread; a null bitmap is reported
        				// as a failure.
        				Bitmap bitmap = downloader.getPic(data.getImage());
        				
            			if(bitmap != null)
            			{
            			    Message msg = new Message();
            			    // With a single entry the result always goes to position 0, whatever
            			    // getIndex returns; otherwise the handler uses getIndex as the list
            			    // position, so it must match the entry's place in dataList.
            			    if (dataList.size() == 1) 
            			    {
            				    msg.arg1 = 0;
            				} else {
            				    msg.arg1 = data.getIndex();
            				}
            			    msg.obj = bitmap;
            			    msg.what = LOAD_IMG_SUCCESS;
            			    
            			    mHandler.sendMessage(msg);
            			   
                        } else 
                        {
                            Message msg = new Message();
                            if (dataList.size() == 1) 
            			    {
            				    msg.arg1 = 0;
            				} else {
            				    msg.arg1 = data.getIndex();
            				}
                            
                            msg.what = LOAD_IMG_FAILED;
                            
                            mHandler.sendMessage(msg);
                        }
				} catch (Exception e)
				{
					// An exception for one entry is only logged; that page's status stays 0, so it
					// keeps showing the loading label, and the loop goes on to the next entry.
					e.printStackTrace();
				}
        				
    		    }
    			}
    		}
    	}.start();
    	
        
    }
    
    @SuppressLint("NewApi") 
	private void loadView()
    {
    	LinearLayout.LayoutParams paramsPoint;
        RelativeLayout.LayoutParams params;
      
        // One LayoutParams object is shared by every dot, and another by every notice page's
        // content layout.
        paramsPoint = new LinearLayout.LayoutParams(LL_WP, LL_WP);
    	if(width < height)
    	{
    		params = new RelativeLayout.LayoutParams(width * 437 / 480,RL_MP);
    	}else
    	{
    		params = new RelativeLayout.LayoutParams(width * 1020 / 1280,RL_MP);
    	}
    	
    	View view = null;
    	RelativeLayout.LayoutParams p;
    	
    	for (int i = 0; i < dataList.size(); i++) 
        {
            AdData adData = dataList.get(i);
            
            if (adData.getType() == NOTICE_TYPE) {
                
                view = new ScrollView(context);
                
                RelativeLayout rlContent = new RelativeLayout(context);
                rlContent.setLayoutParams(params);
                // Padding grows with the screen width, even in landscape: 1080 gives 60 px, 800
                // gives 40 px and 480 gives 20 px on each side.
                int padding ;
                if(width >= 1000)
	        	{
	        		padding = 60;
	        	}else if(width >= 720 && width < 1000)
	        	{
	        		padding = 40;
	        	}else
	        	{
	        		padding = 20;
	        	}
                rlContent.setPadding(padding,0, padding, 0);
                
                
                TextView tvTitle = new TextView(context);
                // Every notice title gets the same id; this works because each id only needs to be
                // unique inside its own rlContent for the BELOW rule.
                tvTitle.setId(0x3020);
                
                p = new RelativeLayout.LayoutParams(RL_WP,RL_WP);
                p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tvTitle.setLayoutParams(p);
                
                
                tvTitle.setTextColor(Color.WHITE);
                tvTitle.setTextSize(22);
                // For notice items the image field holds the heading text and the value field
                // holds the body.
                tvTitle.setText(adData.getImage());
                
                TextView tvContent = new TextView(context);
                
                p = new RelativeLayout.LayoutParams(RL_WP,RL_WP);
                p.addRule(RelativeLayout.CENTER_VERTICAL);
                p.addRule(RelativeLayout.BELOW, 0x3020);
                tvContent.setLayoutParams(p);
                
                tvContent.setTextColor(Color.WHITE);
                tvContent.setTextSize(16);
                tvContent.setText(adData.getValue());
                
                rlContent.addView(tvTitle);
                rlContent.addView(tvContent);
                
                ((ScrollView) view).addView(rlContent);
                
            } else 
            {
                // Image pages start empty; the handler sets the bitmap when it arrives.
                p = new RelativeLayout.LayoutParams(RL_WP,RL_WP);
                view = new ImageView(context);
                view.setLayoutParams(p);
            }

            // The page view's id is the item's getIndex.
            view.setId(adData.getIndex());
            mListViews.add(view);

            ImageView ivPoint = new ImageView(context);
            ivPoint.setId(100000 + i);
            ivPoint.setLayoutParams(paramsPoint);
            ivPoint.setPadding(10, 0, 0, 0);
            
           
            // The first dot starts in the selected look because the pager opens on page 0;
            // onPageSelected redraws all dots the same way afterwards.
            if (i == 0) {
            	
                ivPoint.setImageDrawable(util.getDrawable("assets/adImg/ad_baidian.png"));
            } else 
            {
            	ivPoint.setImageDrawable(util.getDrawable("assets/adImg/ad_heidian.png"));
            }
            
            pointViews.add(ivPoint);
        }

    }
    
    /**
     * 监听事件
     */
    private void setFunction()
    {
    	// The close button dismisses the dialog, which also stops the watcher and the scheduler.
    	ivClose.setOnClickListener(new View.OnClickListener()
    	{
			
			
			@Override
			public void onClick(View v)
			{
				GameAdDialog.this.dismiss();
			}
		});
    	
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) 
            {

            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
            {
            	
            	// Called repeatedly while a swipe is in progress, with position being the leftmost
            	// page on screen; the indicator shows that page's status: 0 for loading, 1 for
            	// hidden, anything else for the failure label.
            	if(status[position] == 0)
            	{
            		tvLoading.setText(labLoading);
                	tvLoading.setVisibility(View.VISIBLE);
                	
                	ivLoading.setImageDrawable(util.getDrawable("assets/adImg/ad_loading.png",scale));
            	}else if(status[position] == 1)
            	{
            		tvLoading.setVisibility(View.GONE);
                	
					ivLoading.setImageDrawable(null);
            	}else
            	{
            		tvLoading.setVisibility(View.VISIBLE);
            		LocalizeUtil.getInstance(context).getValueByKey("");
            		tvLoading.setText(labLoadImageFail);
            		
            		ivLoading.setImageDrawable(null);
            	}
            	
            }
            @Override
            public void onPageSelected(int position) 
            {
            	try
            	{
            		// The list entry for the new page decides the title text below.
            		AdData adData = dataList.get(position); 
            	
            		try
                	{
                		// A scheduler exists only when there is more than one page. Replacing it
                		// restarts the 5 second delay, so a manual swipe is not followed at once
                		// by an automatic advance. Once dismiss has shut it down, a page change
                		// still waiting in mHandler doesn't start it again.
                		if(scheduledExecutorService != null && !scheduledExecutorService.isShutdown())
                		{
                			scheduledExecutorService.shutdown();
                			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();  
                            scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 5, 5, TimeUnit.SECONDS);
                		}
                	} catch (Exception e)
                	{
                		e.printStackTrace();
                	}
            		// The title shows the notice label for type 1 items and the activity label for
            		// all others, as in show.
            		if(adData.getType() == NOTICE_TYPE)
            		{
            			tvTitle.setText(Res.getString(Global.gameContext, "game_ad_notice"));
            		}else
            		{
            			tvTitle.setText(Res.getString(Global.gameContext, "game_ad_activity"));
            		}
            		
            		
            		// Redraws every dot so that only the selected position has the ad_baidian
            		// image.
            		for(int i = 0;i < pointViews.size();i++)
                	{
                		pointViews.get(i).setImageDrawable(	(i == position)?util.getDrawable("assets/adImg/ad_baidian.png"):util.getDrawable("assets/adImg/ad_heidian.png"));
                	}
                	
                	// currentItem is also written by mHandler's turn. The image handlers compare
                	// against it to decide whether the indicator belongs to the visible page.
                	currentItem = position;
            	} catch (Exception e)
            	{
            		e.printStackTrace();
            	}
            	
                
                
            }
        });
    }
    //轮播线程
    private class ViewPagerTask implements Runnable{  

        @Override  
        public void run() {  
            // Asks for the next page, wrapping from the last page to the first. With 3 pages, page
            // 2 gives (2+1)%3 = 0. This runs on the scheduler thread, so it leaves the reading of
            // the pager and the page change to mHandler on the UI thread.
            mHandler.sendEmptyMessage(UPDATE_VIEWPAGE);
        }  
    }
    
    /**
     * Serves the prebuilt views in mListViews, so getCount equals their number. Each view is
     * reattached when it comes into range and detached in destroyItem, and it keeps its bitmap
     * between uses.
     */
    private class AwesomePagerAdapter extends PagerAdapter {  
        
        @Override  
        public void destroyItem(View container, int position, Object object) {  
            ((ViewPager) container).removeView(mListViews.get(position));  
        }  
  
        @Override  
        public int getCount() {  
            return mListViews.size();  
        }  
        
        
        @Override
        public Object instantiateItem(View container, final int position) {  
            ((ViewPager) container).addView(mListViews.get(position), 0);
            
            (mListViews.get(position)).setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					GameAdDialog.this.click();
				}
			});
            
            // The view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return mListViews.get(position);  
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

    }

    
    //vp轮播效果
    private void vpChangeTask()
    {
        // The first advance comes 5 seconds after start, and each later one 5 seconds after the
        // previous run finishes.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();  
        scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 5, 5, TimeUnit.SECONDS);
    }
    
    @Override
	public void dismiss()
	{
		
		// Stopping the watcher comes first; a failure there is logged and does not stop the
		// dismissal.
		try
		{
			if(mHomeWatcher != null)
			{
				mHomeWatcher.stopWatch();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// The carousel stops with the dialog.
		if(scheduledExecutorService != null)
		{
			scheduledExecutorService.shutdown();
		}
		// The base class then closes the window.
		super.dismiss();
	}
    
    @Override
    public void show() 
    {
    	// The window is shown first and its content built afterwards. The order below matters:
    	// initUI creates the views that setFunction wires, loadView fills mListViews before the
    	// adapter reads its count, and loadPic runs last, once the pages exist to receive bitmaps.
    	// Any exception closes the dialog.
    	super.show();
    	
    	try
    	{
    		getWindow().setBackgroundDrawable(util.getDrawable("assets/adImg/translate.png"));
    		
    		initUI();
    		
            setFunction();
            
            loadView();
            
            AwesomePagerAdapter adapter = new AwesomePagerAdapter();
            viewPager.setAdapter(adapter);
            
            // An empty list leaves the title blank, starts no scheduler and gives loadPic an empty
            // status array.
            if(dataList.size() >= 1)
        	{
	            AdData data = dataList.get(0);
	            
	            if(data.getType() == NOTICE_TYPE)
	            {
	            	tvTitle.setText(Res.getString(Global.gameContext, "game_ad_notice"));
	            }else
	            {
	            	tvTitle.setText(Res.getString(Global.gameContext, "game_ad_activity"));
	            }
	            
	            // Auto-advance and the dot row appear only with two or more pages.
	            if(dataList.size() > 1)
	        	{
	            	vpChangeTask();
	            	
	            	for(ImageView view : pointViews)
	            	{
	            	    llPoint.addView(view);
	            	}

	            	// llPoint is added to root last, so it is drawn above the other children.
	            	root.addView(llPoint);
	        	}
        	}
            
            loadPic();
    		
    	} catch (Exception e)
    	{
    		e.printStackTrace();
    		dismiss();
    	}
        
    }

    
    
}
