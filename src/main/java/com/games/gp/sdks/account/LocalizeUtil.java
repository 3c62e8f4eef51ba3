/*
 * Loads localized strings from the asset localize.xml, or from a supplied stream, into one table
 * per "language_country" key, held by a process-wide singleton. Lookups use the locale set through
 * setDefaultLocale, or the device default. If no table matches that key, they fall back to the
 * en_US table.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.util.Xml;

import com.games.gp.sdks.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

/**
 * <p>本地化工具
 */
public class LocalizeUtil {
	
	/**
	 * Created by the first getInstance call; later calls return it and ignore their context and
	 * stream.
	 */
	private static LocalizeUtil mInstance;
	private Context mContext = null;
	/**
	 * Maps a key such as "en_US" to that language's key-to-text table.
	 */
	private HashMap<String, HashMap<String, String>> values = new HashMap<String, HashMap<String, String>>();
	private String defaultLanguageKey = null;
	
	/**
	 * 构造函数
	 * @param context
	 */
	private LocalizeUtil(Context context) {
		mContext = context;
		try {
			InputStream input = mContext.getAssets().open("localize.xml");
			init(input);
			// The stream is closed here only after parsing. A stream passed to the second
			// constructor is left open for its caller.
			input.close();
		} catch (IOException e) {
			Logger.printStackTrace(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * 构造函数
	 * @param context
	 * @param input
	 */
	private LocalizeUtil(Context context, InputStream input) {
		mContext = context;
		init(input);
	}
	
	/**
	 * 获取实例
	 * @param context
	 * @return
	 */
	public static LocalizeUtil getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new LocalizeUtil(context);
		}
		return mInstance;
	}
	
	/**
	 * 获取实例并指定input流
	 * @param context
	 * @param input
	 * @return
	 */
	public static LocalizeUtil getInstance(Context context, InputStream input) {
		if (mInstance == null) {
			mInstance = new LocalizeUtil(context, input);
		}
		return mInstance;
	}
	
	/**
	 * 初始化XML
	 * @param input
	 */
	private void init(InputStream input) {
		XmlPullParser parser = Xml.newPullParser();
        try {
        	parser.setInput(input, "UTF-8");

            int event = parser.getEventType();
            HashMap<String, String> key_value = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                    	if (parser.getName().equals("language")) {
                    		key_value = new HashMap<String, String>();
                    		// Attributes are read by position, not name: the first is the language
                    		// and the second the country. For example, <language a="en" b="US"> is
                    		// stored under "en_US".
                    		String language = parser.getAttributeValue(0);
                    		String country = parser.getAttributeValue(1);
                    		values.put(language + "_" + country, key_value);
                    	} else if (parser.getName().equals("key")) {
                    		String key = parser.getAttributeValue(0);
                    		// Moves onto the element's text so the value can be read. The loop's
                    		// own next() then moves past it.
                    		event = parser.next();
                    		String value = parser.getText();
                    		key_value.put(key, value);
                    	}
                        break;

                    case XmlPullParser.END_TAG:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
        	Logger.printStackTrace(e);
        	e.printStackTrace();
        }
	}
	
	/**
	 * 获取当前语言KEY
	 * @return
	 */
	public String getCurrentLanguageKey() {
		String deKey = "";
		if (defaultLanguageKey != null) {
			deKey = defaultLanguageKey;
		} else {
			// A device locale without a country gives a key like "en_".
			deKey = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
		}
		return deKey;
	}
	
	/**
	 * 根据键值获取对应内容
	 * @param key
	 * @return
	 */
	public String getValueByKey(String key) {
		String deKey = "";
		if (defaultLanguageKey != null) {
			deKey = defaultLanguageKey;
		} else {
			deKey = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
		}
		
		if (!values.containsKey(deKey)) {
			// Locale.US.toString() is "en_US".
			deKey = Locale.US.toString();
		}
		
		HashMap<String, String> map = values.get(deKey);
		
		String value = map.get(key);
		
		return value;
	}
	
	/**
	 * 设置默认语言
	 * @param locale
	 */
	public void setDefaultLocale(Locale locale) {
		// Stores locale.toString(). Locale.CHINA gives "zh_CN"; Locale.ENGLISH gives "en", which
		// matches no "language_country" key, so lookups fall back to en_US.
		defaultLanguageKey = locale.toString();
	}
	
}
