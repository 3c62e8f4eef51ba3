/*
 * Static helpers for the account code. They compute an MD5 hex digest, launch links, market links,
 * other apps and view intents, check for installed packages and mounted external storage, load an
 * unzipped local web page into a WebView, and open a URL in NewBrowserDialog. showWebViewByDialog
 * passes its first bundle to openUrlWithDialog. That method packs the URL, the non-null map pairs
 * and the bundle into an Intent and shows the dialog on the UI thread of Global.gameContext.
 * openWebPage uses WebPageDownLoader for the folder path and FileUtil to unzip into it.
 */
package com.games.gp.sdks.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebView;

import com.games.gp.sdks.Logger;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Tools {
    public static String MD5(String s) {
        MessageDigest mdTemp;
        try {
            mdTemp = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Each char is cast to byte, which keeps only its low 8 bits; for ASCII input this matches
        // the ASCII encoding.
        char[] c = s.toCharArray();
        byte[] tmp = new byte[c.length];
        for (int i = 0; i < c.length; i++) {
            tmp[i] = (byte) c[i];
        }
        byte[] md = mdTemp.digest(tmp);
        StringBuffer sb = new StringBuffer();
        for (byte b : md) {
            // Masking turns the signed byte into 0..255, and values under 16 get a leading zero,
            // so 0x0A becomes "0a" and the 16-byte digest always gives 32 hex characters.
            int a = b & 0xFF;
            if (a < 16)
                sb.append('0');
            sb.append(Integer.toHexString(a));
        }
        return sb.toString();
    }

    public static void callWebBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        // A market:// link is sent to the "com.android.vending" package when it is installed.
        // Any other link, and a market link without that store, may go to any handler.
        if ("market".equals(uri.getScheme()) && isInstall(context, "com.android.vending")) {
            intent.setPackage("com.android.vending");
        }
        context.startActivity(intent);
    }

    public static String getRealPackageName(String pkgName) {
        // Cuts at the first '&', so "com.a.b&x=1" gives "com.a.b"; a name without '&' is returned
        // unchanged.
        return pkgName.contains("&") ? pkgName.substring(0, pkgName.indexOf("&")) : pkgName;
    }

    public static final boolean hasSdCard(Context context) {
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            return true;
        }
        return false;
    }

    public static boolean isInstall(Context context, String pkgName) {
        try {
            // The name is trimmed at '&' first, so a name carrying extra query text still matches
            // the installed package.
            pkgName = Tools.getRealPackageName(pkgName);
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            // Any lookup failure, such as a package that is not found, falls through to false.
            if (packageInfo != null)
                return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static void openApp(String packageName, Context context) {
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
    }

    public static void openApp(String packageName, Context context, Bundle bundle) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The bundle's entries are copied into the launch intent as extras.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private static void openUrlWithDialog(final String url, HashMap<String, String> map, Bundle bundle,
                                          final boolean isNeedExitButton) {
        // The context comes from Global.gameContext, not from the caller.
        final Context context = Global.gameContext;
        final Intent intent = new Intent();
        if (map != null && !map.isEmpty()) {
            // Keys and values go into two parallel lists, so a key and its value share an index;
            // pairs with a null key or value are skipped.
            ArrayList<String> key = new ArrayList<String>();
            ArrayList<String> value = new ArrayList<String>();
            Iterator<String> iterator = map.keySet().iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    try {
                        String strKey = iterator.next();
                        String strValue = map.get(strKey);
                        if (strKey != null && strValue != null) {
                            key.add(strKey);
                            value.add(strValue);
                        }
                    } catch (Exception e) {
                        Logger.e(e.toString());
                    }
                }
            }
            // The lists are attached only when at least one pair was kept.
            if (key.size() > 0 && value.size() > 0) {
                intent.putStringArrayListExtra("param_key", key);
                intent.putStringArrayListExtra("param_values", value);
            }
        }

        intent.putExtra("home_page_url", url);
        if (bundle != null) {
            // The bundle is added after home_page_url, so a bundle entry with that key replaces
            // the URL.
            intent.putExtras(bundle);
        }

        // When the context is not an Activity, no dialog is shown.
        if (context instanceof Activity)
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    new NewBrowserDialog(context, intent, isNeedExitButton).show();
                }
            });
    }

    public static void openWebPage(Context context, WebView webView, String localHtml, String tempDir, boolean forceUnzip) {
        File file = new File(WebPageDownLoader.getWebPagePath(context) + tempDir);
        String url = "file:///";
        try {
            MD5Util.getFileMD5String(file);
        } catch (IOException e) {
            Logger.printStackTrace(e);
        }
        // Unzips again when the target folder is missing or when forceUnzip is true. The stored record is
        // removed before unzipping.
        if (!file.exists() || forceUnzip) {
            new ImageLoadBiz().removeWebPageRecord(context);
            FileUtil.unZip(context, localHtml, WebPageDownLoader.getWebPagePath(context));
            Logger.d("unpkg " + localHtml);
        }
        webView.loadUrl(url + WebPageDownLoader.getWebPagePath(context) + tempDir);
    }

    public static void showWebViewByDialog(String url, HashMap<String, String> map, Bundle... bundle) {
        // Only the first bundle passed is used, and no exit button is requested.
        openUrlWithDialog(url, map, bundle != null && bundle.length > 0 ? bundle[0] : null, false);
    }

    public static void startIntent(Context context, Uri uri, String pck) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // An empty pck leaves the intent open to any matching app; failures, such as having no
            // handler, are only printed.
            if (!pck.equals("")) {
                intent.setPackage(pck);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
