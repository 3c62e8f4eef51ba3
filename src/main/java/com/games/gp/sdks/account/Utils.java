/*
 * Static helpers for the account SDK: dp/px conversion, lookups of resources, manifest metadata
 * and packages, small preference stores, state-list backgrounds, and lazily cached identifiers.
 * The game id and channel id come from a bundled asset parsed by getProperties. When isTester
 * finds a non-empty marker file, getGameId takes the game id from preferences instead. getUuid
 * derives a device UUID once, stores it in the package-named preferences and keeps it in mUUID, so
 * later calls skip the derivation.
 */
package com.games.gp.sdks.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.ad.AdSDKApi;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.UUID;

public class Utils {
   /**
    * Cached device UUID; empty means it has not yet been loaded or derived.
    */
   private static String mUUID = "";
   /**
    * Cached game id, filled from the asset on first use; in tester mode getGameId overwrites it
    * from preferences on every call.
    */
   private static String gameid = "";
   /**
    * Cached channel id; while no channelId property has been found it stays empty and the asset is
    * read again on the next call.
    */
   private static String chanid = "";

   /**
    * Returned by getUuid when there is no context or the derivation throws; it is never written to
    * preferences.
    */
   public static String DEFAULT_UUID = "00000000-0000-0000-ffff-000000000000";

   /**
    * Shows a dialog with one OK button whose null listener just dismisses it; it needs a live
    * activity and the UI thread.
    */
   public static void Alert(Activity activity, String msg) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setMessage(msg);
      builder.setNeutralButton("OK", null);
      builder.create().show();
   }

   /**
    * Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5
    * = 5.0, so 5 px.
    */
   public static int dip2px(Context context, float dpValue) {
      final float scale = context.getResources().getDisplayMetrics().density;
      return (int) (dpValue * scale + 0.5f);
   }

   /**
    * Same as getGameId, but any exception, including one caused by an unreadable asset, is logged
    * and turned into null.
    */
   public static String getAppId(Context context) {
      try {
         return getGameId(context);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public static String getChannelId(Context context) {
      return getChannelId(context, "unknown");
   }

   /**
    * A missing channel, or any failure while reading it, yields defaultValue.
    */
   public static String getChannelId(Context context, String defaultValue) {
      try {
         String cid = getCid(context);
         return TextUtils.isEmpty(cid) ? defaultValue : cid;
      } catch (Exception e) {
         e.printStackTrace();
         return defaultValue;
      }
   }

   /**
    * Returns the cached id or reads channelId from the asset; if getProperties returned null, the
    * getProperty call throws, and getChannelId turns that into its default.
    */
   public static String getCid(Context context) {
      if (TextUtils.isEmpty(chanid)) {
         Properties props = getProperties(context);
         chanid = props.getProperty("channelId");
      }
      return chanid;
   }

   public static Drawable getDrawable(Context context, String resourceName, Drawable defaultResource) {
      Drawable drawable;
      int resId = getId(context, resourceName, "drawable");
      if (resId != 0) {
         drawable = context.getResources().getDrawable(resId);
      } else {
         drawable = defaultResource;
      }
      return drawable;
   }

   /**
    * In tester mode the appId value in the package-named preferences replaces the cache on every
    * call. An empty result there, or nothing cached yet, falls back to the asset's gameId. A
    * failed asset read makes this throw.
    */
   public static String getGameId(Context context) {
      if (isTester()) {
         SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
         gameid = preferences.getString("appId", "");
         Log.e("Unity", "当前使用非打包appId:" + gameid);
      }
      if (TextUtils.isEmpty(gameid)) {
         Properties props = getProperties(context);
         gameid = props.getProperty("gameId");
      }
      return gameid;
   }

   /**
    * getIdentifier returns 0 when the app's package has no resource of that name and type;
    * getDrawable and getString treat 0 as missing.
    */
   public static int getId(Context context, String name, String type) {
      return context.getResources().getIdentifier(name, type, context.getPackageName());
   }

   /**
    * Reads the file_infos preferences that saveInfo writes, returning in when the key is absent.
    */
   public static final String getInfo(Context context, String key, String in) {
      SharedPreferences sp = context.getSharedPreferences("file_infos", Context.MODE_PRIVATE);
      String value = sp.getString(key, in);
      return value;
   }

   public static String getLocalUrl(Context context, String webUrl, String url, boolean isUpdate) {
      String path = WebPageDownLoader.getWebPagePath(context);
      String localUrl = path + url;
      if (!new File(localUrl).exists() || isUpdate) {
         new ImageLoadBiz().removeWebPageRecord(context);
         FileUtil.unZip(context, webUrl, WebPageDownLoader.getWebPagePath(context));
      }
      return "file://" + localUrl;
   }

   /**
    * Returns the string metadata for nodeName from this app's manifest; no metadata, no such key
    * or any failure gives an empty string.
    */
   public static String getMetaData(Context context, String nodeName) {
      try {
         // Without GET_META_DATA, metaData would be null.
         ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
         if (appInfo == null) {
            return "";
         }
         Bundle bundle = appInfo.metaData;
         if (bundle == null) {
            return "";
         }
         boolean result = bundle.containsKey(nodeName);
         if (result) {
            return appInfo.metaData.getString(nodeName);
         }
         return "";
      } catch (Exception e) {
         e.printStackTrace();
         return "";
      }
   }

   /**
    * Only the requested keys that the package's metadata contains are put in the map, so absent
    * keys are left out rather than mapped to null. An unknown package yields an empty map.
    */
   public static HashMap<String, String> getMetaData(Context context, String packageName, ArrayList<String> keys) {
      HashMap<String, String> resultMap = new HashMap<>();
      PackageManager pm = context.getPackageManager();
      try {
         PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
         Bundle bundle = packageInfo.applicationInfo.metaData;
         if (bundle != null) {
            int size = keys.size();
            for (int i = 0; i < size; i++) {
               String key = keys.get(i);
               if (bundle.containsKey(key)) {
                  resultMap.put(key, bundle.getString(key));
               }
            }
         }
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }
      return resultMap;
   }

   /**
    * Maps the SIM operator code to a short label. 46001 gives CU, 46005 gives CT, and a code in
    * none of the lists, such as 46099, keeps the initial CM. A null or empty code, or any
    * exception, gives NOSIM.
    */
   public static String getOpName() {
      try {
         String providersName = "CM";
         String IMSI = Sysgetter.getSimOperator();
         if (IMSI == null || "".equals(IMSI)) {
            return "NOSIM";
         }
         if (!(IMSI.equals("46000") || IMSI.equals("46002") || IMSI.equals("46007"))) {
            if (IMSI.equals("46001") || IMSI.equals("46006")) {
               providersName = "CU";
            } else if (IMSI.equals("46003") || IMSI.equals("46005")) {
               providersName = "CT";
            }
         } else {
            providersName = "CM";
         }
         return providersName;
      } catch (Exception e) {
         e.printStackTrace();
         return "NOSIM";
      }
   }

   /**
    * Any lookup failure, including an Error, counts as not installed.
    */
   public static boolean getPackage(Context context, String pckName) {
      try {
         PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pckName, PackageManager.GET_ACTIVITIES);
         if (packageInfo == null) {
            return false;
         }
         return true;
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
         return false;
      } catch (Exception e) {
         return false;
      } catch (Error e) {
         return false;
      }
   }

   /**
    * Reads the cha.chg asset, drops its first five characters, passes the rest with a fixed key to
    * FileUtil.readEncrypt and loads the UTF-8 result as properties. On any failure it returns
    * null, which makes the getProperty calls in getCid and getGameId throw.
    */
   private static Properties getProperties(Context context) {
      try {
         InputStream raw = context.getAssets().open("cha.chg");
         Properties properties = new Properties();
         String encoded = FileUtil.read(raw).substring(5);
         InputStream inputStream = new ByteArrayInputStream(FileUtil.readEncrypt(encoded, -65537).getBytes("UTF-8"));
         properties.load(inputStream);
         inputStream.close();
         return properties;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * StateListDrawable uses the first state set the view matches, in the order added, and the
    * final empty set matches anything. So an enabled view shows pressed while pressed and normal
    * otherwise. focused appears only for a disabled, unfocused view whose window has focus.
    */
   public static Drawable getStateDrawable(Drawable normal, Drawable pressed, Drawable focused) {
      StateListDrawable drawable = new StateListDrawable();
      drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
      drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, normal);
      drawable.addState(new int[]{android.R.attr.state_enabled}, normal);
      drawable.addState(new int[]{android.R.attr.state_focused}, normal);
      drawable.addState(new int[]{android.R.attr.state_window_focused}, focused);
      drawable.addState(new int[0], normal);
      return drawable;
   }

   /**
    * A string resource looked up by name, or defStringValue when none exists.
    */
   public static String getString(Context context, String resouceName, String defStringValue) {
      String value;
      int id = getId(context, resouceName, "string");
      if (id != 0) {
         value = context.getResources().getString(id);
      } else {
         value = defStringValue;
      }
      return value;
   }

   /**
    * Looks in memory, then in the _game_uuid___ preference, and only otherwise derives a new id
    * and stores it in both. Without a context from AdSDKApi it returns DEFAULT_UUID and caches
    * nothing.
    */
   public static String getUuid() {
      if (!"".equals(mUUID)) {
         return mUUID;
      }
      Context context = AdSDKApi.GetContext();
      if (context == null) {
         return DEFAULT_UUID;
      }
      String packageName = context.getPackageName();
      SharedPreferences preferences = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
      mUUID = preferences.getString("_game_uuid___", "");
      if (!"".equals(mUUID)) {
         return mUUID;
      }
      // The spv_temp __type__ record fixes which derivation is used. The first run stores 1 if a
      // last-login record exists and 2 if not; later runs read it back, so the branch stays the
      // same even if the login record changes.
      long type = RecordUtil.readLong(context, "spv_temp", "__type__");
      boolean hadLoginRecord = false;
      if (type <= 0) {
         if (UserAPI.getLastLoginRecord(AdSDKApi.GetContext()) != null) {
            hadLoginRecord = true;
         }
         RecordUtil.writeRecord(context, "spv_temp", "__type__", hadLoginRecord ? 1L : 2L);
      } else {
         hadLoginRecord = type == 1;
      }
      try {
         long high = 0;
         long low = 0;
         if (hadLoginRecord) {
            // Prefixing with "" turns a null from any of these getters into the string "null", so
            // there is always a string to hash.
            String imei = "" + Sysgetter.getImei();
            // The int hash is sign-extended into the whole high half of the UUID.
            high = ("" + Settings.Secure.getString(AdSDKApi.GetContext().getContentResolver(), "android_id")).hashCode();
            // Each int hash is widened to long, and a shifted hash fills the upper 32 bits:
            // 0x12345678 << 32 = 0x1234567800000000. The lower hash is masked to 32 bits, so a
            // negative one doesn't fill the upper half with ones.
            low = (("" + Sysgetter.getSimSerialNumber()).hashCode() & 0xFFFFFFFFL) | (((long) imei.hashCode()) << 32);
         } else {
            // Without a login record, a random hex id is stored once in spv_temp under abc_124 and
            // reused by later derivations.
            String deviceid = RecordUtil.readRecord(context, "spv_temp", "abc_124");
            if (TextUtils.isEmpty(deviceid)) {
               deviceid = UUID.randomUUID().toString().replace("-", "");
               RecordUtil.writeRecord(context, "spv_temp", "abc_124", deviceid);
            }
            String channelid = GPSDK.getChannelId();
            high = ("" + Settings.Secure.getString(AdSDKApi.GetContext().getContentResolver(), "android_id")).hashCode();
            // The login branch with its halves swapped: the device id hash fills the upper 32
            // bits, and the masked channel hash fills the lower 32.
            low = (((long) deviceid.hashCode()) << 32) | (channelid.hashCode() & 0xFFFFFFFFL);
         }
         String uuid = new UUID(high, low).toString();
         // commit writes synchronously, so the id is on disk before it is returned.
         preferences.edit().putString("_game_uuid___", uuid).commit();
         mUUID = uuid;
         return uuid;
      } catch (Exception e) {
         // The failure result is not cached, so the next call tries again.
         return DEFAULT_UUID;
      }
   }

   /**
    * Returns versionName, or an empty string if the package lookup fails.
    */
   public static final String getVersion(Context context) {
      PackageInfo info;
      PackageManager manager = context.getPackageManager();
      try {
         info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
      } catch (Exception ex) {
         Logger.printStackTrace(ex);
         info = null;
      }
      if (info != null) {
         return info.versionName;
      }
      return "";
   }

   /**
    * Returns versionCode, or -1 if the package lookup fails.
    */
   public static final int getVersionCode(Context context) {
      PackageInfo info;
      PackageManager manager = context.getPackageManager();
      try {
         info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
      } catch (Exception ex) {
         Logger.printStackTrace(ex);
         info = null;
      }
      if (info != null) {
         return info.versionCode;
      }
      return -1;
   }

   public static boolean isInstallGooglePlay(Context context) {
      return Tools.isInstall(context, "com.android.vending");
   }

   /**
    * Tester mode is on when the file at that relative path under Sysgetter.getPath has non-empty
    * content; a missing file or any read error means off.
    */
   public static boolean isTester() {
      try {
         return !TextUtils.isEmpty(FileUtil.readFile(new File(Sysgetter.getPath(".aa/aa/aa/cc.txt"))));
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Inverse of dip2px with the same rounding: 5 px at density 1.5 gives 3.33 + 0.5, truncated to
    * 3 dp.
    */
   public static int px2dip(Context context, float pxValue) {
      final float scale = context.getResources().getDisplayMetrics().density;
      return (int) (pxValue / scale + 0.5f);
   }

   /**
    * commit blocks until the value is written, so getInfo sees it right away.
    */
   public static final void saveInfo(Context context, String key, String in) {
      SharedPreferences sp = context.getSharedPreferences("file_infos", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      editor.putString(key, in);
      editor.commit();
   }

   /**
    * Uses bg for the normal slot and one fixed opaque color for both the pressed and
    * window-focused slots of getStateDrawable; failures are only logged.
    */
   public static void setViewColorDrawable(View view, int bg) {
      try {
         view.setBackgroundDrawable(getStateDrawable(new ColorDrawable(bg), new ColorDrawable(Color.argb(255, 55, 120, 230)), new ColorDrawable(Color.argb(255, 55, 120, 230))));
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
