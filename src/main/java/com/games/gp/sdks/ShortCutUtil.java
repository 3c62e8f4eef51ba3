/*
 * Offers once to put a home-screen shortcut to the app's shell activity. installShortCut() checks
 * a stored flag, shows a ConfirmDialog, and records the answer and analytics. On acceptance it
 * calls doLogic(), which stops when isInstallShortcut() finds a launcher entry with the app label.
 * Otherwise doLogic() uses the pin-shortcut API on Android O and later, or the install-shortcut
 * broadcast on older releases.
 */
package com.games.gp.sdks;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.analysis.Analystics;
import com.games.gp.sdks.share.OnResultListener;
import com.games.gp.sdks.ui.ConfirmDialog;

public class ShortCutUtil {
	/**
	 * This broadcast action is used before Android O; the launcher reads the name, intent and icon
	 * extras set in doLogic().
	 */
	String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private Intent addShortcutIntent;
	@SuppressLint("NewApi")
	private static void addShortCut(final Context context,String label) {
		ShortcutManager mShortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
		// If the launcher cannot pin shortcuts, nothing is requested and nothing is reported.
		if (mShortcutManager.isRequestPinShortcutSupported()) {	
			Intent shortcutInfoIntent = new Intent(Intent.ACTION_MAIN, null);
			shortcutInfoIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcutInfoIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			shortcutInfoIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			shortcutInfoIntent.setComponent(new ComponentName(context.getPackageName(), "com.games.gp.sdks.shell.ShellMainActivity"));
								
			// The package name serves as the shortcut id, and the icon is the drawable named icon,
			// found through getId().
			ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(context, context.getPackageName())
			        .setIcon(Icon.createWithResource(context, getId(context,"icon", "drawable")))
			        .setShortLabel(label)
			        .setIntent(shortcutInfoIntent) // 把动作添加到 intent
			        .build();
			
			Intent pinnedShortcutCallbackIntent = new Intent();
			// The PendingIntent wraps an empty intent with request code 0, and its sender is
			// passed as the pin callback.
			PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mShortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.getIntentSender());
						
		}
	}
	
	private void doLogic(final Context context) {
		String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		// This matches on the app label, the same title the new shortcut gets, so an existing
		// shortcut prevents a second one.
		if (isInstallShortcut(context,name)) {
			Logger.i("快捷方式存在");
			return;
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			addShortCut(context,name);
		} else {
			Intent shortcutInfoIntent = new Intent(Intent.ACTION_MAIN, null);
			shortcutInfoIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcutInfoIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			shortcutInfoIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			shortcutInfoIntent.setComponent(new ComponentName(context.getPackageName(), "com.games.gp.sdks.shell.ShellMainActivity"));
			addShortcutIntent = new Intent(ACTION_ADD_SHORTCUT);
			// Asks the launcher not to add a copy when a shortcut with this name already exists.
			addShortcutIntent.putExtra("duplicate", false);
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,name);
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutInfoIntent);
			Intent.ShortcutIconResource shortcutIconResource = Intent.ShortcutIconResource.fromContext(context,getId(context,"icon", "drawable"));
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIconResource);
			context.sendBroadcast(addShortcutIntent);
 		}
	}

	public static int getId(Context context, String idName,String typeName) {
		// Returns 0 when the app package has no resource with that name and type.
		return context.getResources().getIdentifier(idName, typeName, context.getPackageName());
	}
	
	public void installShortCut(final Context context,String des) {
		// Any exception from reading the flag or showing the dialog is swallowed, and then no
		// prompt appears.
		try {
			int created =  DataCenter.GetIntFromSp("short_cut_create____", 0);
			if (created == 1)
				return;
			Analystics.Send("Icon", "show", "");
			new ConfirmDialog(context, des, new OnResultListener() {
				@Override
				public void OnResult(boolean success, Object obj) {
					String result = "0";
					// The flag is set on both accept and deny, so declining also stops later
					// prompts; analytics records 1 or 0.
					DataCenter.SetIntToSp("short_cut_create____", 1);
					if (success) {
						result = "1";
						doLogic(context);
					}
					Analystics.Send("Icon", "Result", result);
				}
			}).show();
		} catch (Exception e) {}
	}
	
	public boolean isInstallShortcut(final Context context,String name) {
		boolean isInstallShortcut = false;
		final ContentResolver cr = context.getContentResolver();
        String AUTHORITY;
        // The authority is chosen by SDK level: below 8 it is launcher, below 19 launcher2,
        // otherwise launcher3.
        if(android.os.Build.VERSION.SDK_INT < 8) {
            AUTHORITY = "com.android.launcher.settings";
        }
        else if(android.os.Build.VERSION.SDK_INT < 19) {
            AUTHORITY = "com.android.launcher2.settings";
        } else {
            AUTHORITY = "com.android.launcher3.settings";
        }
        final Uri CONTENT_URI =   
        Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");  
        Cursor c = cr.query(CONTENT_URI, new String[] {
                        "title", "iconResource"
                }, "title=?", new String[] {
                        name
                }, null);
        
        // A null cursor or zero rows counts as not installed; the cursor is closed in both cases.
        if (c == null || c.getCount() <= 0) {
        	isInstallShortcut = false;  
        }else {
        	isInstallShortcut = true;  
        }
        if(c != null) {
                c.close();
        }
        return isInstallShortcut;
	}
}
