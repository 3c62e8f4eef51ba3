/*
 * Loads images bundled on the classpath as bitmaps or screen-density drawables, trying an "_en"
 * variant of the file first when the device language is not Chinese. getBitmapDrawable calls
 * getBitmap, which picks the paths for _getBitmap, which opens them through getInputStream;
 * exceptions at each step are logged and turn into null.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;

import java.io.InputStream;
import java.util.Locale;

public class JarResLoader {
	 
	/**
	 * Yields null when the resource is absent or when BitmapFactory cannot decode the stream.
	 */
	private final static Bitmap _getBitmap(Context context, String path) {
	  Bitmap bp = null;
	  try { 
		  InputStream is = getInputStream(context, path);
		  if (is == null) {
			  return null;
		  }
		  bp = BitmapFactory.decodeStream(is);
		  if (is != null) {
			  is.close(); 
		  }
	  } catch (Exception e) {
		  Logger.printStackTrace(e);
		  bp = null;
	  }
	  return bp;
	}
	
	// 增加对于大陆以外地区的图片自适应功能
	public final static Bitmap getBitmap(Context context, String path){
		try {
			String language = Locale.getDefault().getLanguage();
			if(language.toLowerCase().equals("zh")) {
				return _getBitmap(context, path);
			}else {
				// Inserts "_en" before the first dot: for "img/logo.png" the slash is at 3 and the
				// dot at 8, giving "img" + "/logo" + "_en" + ".png" = "img/logo_en.png". A path
				// with no "/" throws in substring and returns null from the catch below.
				int fileNameStart = path.lastIndexOf("/");
				int fileNameEnd = path.indexOf(".");
				StringBuilder builder = new StringBuilder();
				String newPath = builder.append(path.substring(0,fileNameStart)).append(path.substring(fileNameStart,fileNameEnd))
						.append("_en").append(path.substring(fileNameEnd)).toString();
				
				// The variant is tried first, and the original path is only the fallback when it
				// yields no bitmap.
				Bitmap bitmap = _getBitmap(context, newPath);
				if(bitmap != null) {
					return bitmap;
				}else {
					return _getBitmap(context, path);
				}
			}
		}catch(Exception e) {
			Logger.printStackTrace(e);
		}
		return null;
	}
	
	public final static BitmapDrawable getBitmapDrawable(Context context, String path) {
		try {
			BitmapDrawable bd = new BitmapDrawable(getBitmap(context, path));
			bd.setTargetDensity(Sysgetter.getDisplayMetrics());
			return bd;
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return null;
		}
	}
	
	public final static InputStream getInputStream(Context context, String path) {
		try {
			return JarResLoader.class.getClassLoader().getResourceAsStream(path);
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return null;
		}
	}
}
