/*
 * Drives an in-app update of the game package: a dialog offers the update, a background thread
 * downloads the file over HTTP, and a main-looper Handler turns the thread's messages into UI,
 * notification and install steps. updateGame stores the URL and type and posts START_DOWNLOAD_QZ,
 * which opens showUpdateDialog. Depending on Sysgetter.getNetType(), the user reaches
 * startDownload directly or through show3GPage. startDownload either installs an already
 * downloaded file straight away, or builds the status-bar notification and starts UpdateRunnable,
 * which reports progress and its result back through updateHandler. All steps share the instance
 * fields for the files, notification, dialog and the textView used for status text.
 */
package com.games.gp.sdks.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class GameUpdateUtil {
	/**
	 * Message codes for updateHandler; DOWNLOAD_COMPLETE (0) is also the only notification id
	 * passed to notify, so every progress, success and failure update replaces the same status-bar
	 * entry.
	 */
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private static final int START_INSTALL = 3;
	private static final int START_DOWNLOAD_QZ = 4;
	private static final int REFRESH_DOWNLOAD = 5;
	private static final int START_DOWNLOAD = 6;

	/**
	 * Shared by getInstance; the Context passed on the first call is kept for every later call.
	 */
	private static GameUpdateUtil instance = null;
	/**
	 * updateFile is the final package path, and updateTempFile is the same name prefixed with
	 * "temp" in the same directory; bytes go to the temp file, which is renamed only on success,
	 * so a partial download never satisfies the exists check in startDownload.
	 */
	private File updateFile = null;
	private File updateTempFile = null;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Context context = null;
	private String mDownloadUrl = null;
	private String appName = null;

	private String labFreeGet = "";
	private String labUpdateContent = "";
	private String labUpdateNotice = "";
	private String labDownloadContinue = "";
	private String labDownloadCancel = "";
	private String labDownloadFinish = "";
	private String labCancel = "";
	private String labDownloadStart = "";
	private String labDownloadSpeed = "";
	private String labDownloadProcess = "";
	private String labNotice = "";
	private String labNoticeWifi = "";
	private String labDownloadFail = "";

	/**
	 * Set by updateGame; any value above 0 makes both dialogs use a custom layout with an
	 * in-dialog status line, otherwise the standard positive and negative dialog buttons are used.
	 */
	private int curDownloadType = -1;
	/**
	 * Status line inside whichever custom-layout dialog was built last; progress and completion
	 * messages write to it only when it is non-null, which happens only after a custom-layout
	 * dialog has been shown.
	 */
	private TextView textView = null;
	private TextView tvMessage = null;
	private AlertDialog dialog = null;

	/**
	 * Reads every label once from string resources by name, and loads the application label that
	 * later serves as the notification title.
	 */
	public GameUpdateUtil(Context context) {
		this.context = context;

		labFreeGet = Res.getString(context, "lab_free_get");
		labUpdateContent = Res.getString(context, "lab_update_content");
		labUpdateNotice = Res.getString(context, "lab_update_notice");
		labDownloadContinue = Res.getString(context, "lab_download_continue");
		labDownloadCancel = Res.getString(context, "lab_download_cancel");
		labDownloadFinish = Res.getString(context, "lab_download_finish");
		labCancel = Res.getString(context, "lab_cancel");
		labDownloadStart = Res.getString(context, "lab_download_start");
		labDownloadSpeed = Res.getString(context, "lab_download_speed");
		labDownloadProcess = Res.getString(context, "lab_download_process");
		labNotice = Res.getString(context, "lab_notice");
		labNoticeWifi = Res.getString(context, "notice_wifi");
		labDownloadFail = Res.getString(context, "lab_download_failed");

		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		appName = applicationInfo.loadLabel(packageManager).toString();
	}

	/**
	 * Bound to the main looper so that messages sent from the download thread update views, show
	 * toasts and start activities on the UI thread.
	 */
	private Handler updateHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				if (textView != null) {
					textView.setVisibility(View.VISIBLE);
					textView.setText(labDownloadFinish);
				}
				// Moves the finished temp file to its final name before it is handed to the
				// installer, since both the install intent and the notification point at
				// updateFile.
				updateTempFile.renameTo(updateFile);

				Uri uri = Uri.fromFile(updateFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				// Notification tap target that reopens the installer for the downloaded file,
				// while the startActivity call below opens the installer immediately.
				PendingIntent pending = PendingIntent.getActivity(context, 0,
						intent, 0);

				Intent intentQZ = new Intent();
				intentQZ.setAction(Intent.ACTION_VIEW);
				intentQZ.setDataAndType(Uri.fromFile(updateFile),
						"application/vnd.android.package-archive");
				if (context != null) {
					context.startActivity(intentQZ);
				}
				updateNotification.setLatestEventInfo(context, appName,
						labDownloadFinish, pending);
				updateNotificationManager.notify(DOWNLOAD_COMPLETE,
						updateNotification);
				break;
			// Replaces the progress notification with the failure text and sets no tap target.
			case DOWNLOAD_FAIL:
				updateNotification.setLatestEventInfo(context, appName,
						labDownloadFail, null);
				updateNotificationManager.notify(DOWNLOAD_COMPLETE,
						updateNotification);
				break;
			case START_DOWNLOAD:
				Toast.makeText(context, labDownloadStart, Toast.LENGTH_SHORT)
						.show();
				break;
			// Reached from startDownload when the package file already exists, so only the
			// installer is opened and nothing is downloaded.
			case START_INSTALL:
				if (textView != null) {
					textView.setVisibility(View.VISIBLE);
					textView.setText(labDownloadFinish);
				}

				Intent installIntent = new Intent();
				installIntent.setAction(Intent.ACTION_VIEW);
				installIntent.setDataAndType(Uri.fromFile(updateFile),
						"application/vnd.android.package-archive");
				if (context != null) {
					context.startActivity(installIntent);
				}
				break;
			case START_DOWNLOAD_QZ:
				showUpdateDialog();
				break;
			// msg.obj carries the speed text formatted in downloadUpdateFile.
			case REFRESH_DOWNLOAD:
				if (textView != null) {
					textView.setVisibility(View.VISIBLE);
					textView.setText((String) msg.obj);
				}
				break;
			}
		}
	};

	/**
	 * Runs the download on a worker thread and posts one result message: DOWNLOAD_COMPLETE when
	 * more than zero bytes were written, or DOWNLOAD_FAIL for a zero result or any exception.
	 */
	class UpdateRunnable implements Runnable {
		/**
		 * The message is obtained when the runnable is constructed, before run starts, and is sent
		 * exactly once on either path.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				long downloadSize = downloadUpdateFile(mDownloadUrl,
						updateTempFile);
				if (downloadSize <= 0) {
					message.what = DOWNLOAD_FAIL;
				}
				updateHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Streams the response body into saveFile in 4096-byte chunks, overwriting earlier content,
	 * and returns the number of bytes written. A non-200 status throws, which UpdateRunnable
	 * reports as a failure. While reading, progress goes to the notification and speed text goes
	 * to updateHandler.
	 */
	private long downloadUpdateFile(String downloadUrl, File saveFile)
			throws Exception {
		int downloadCount = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		int responseCode;

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			// The URL passes through HttpClientUtil.rewriteUrl before the connection opens; the
			// timeouts are 10 s to connect and 20 s per read.
			URL url = new URL(HttpClientUtil.rewriteUrl(downloadUrl));
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// The content length is read before the status check; it is the divisor for progress
			// and the total shown in the speed text.
			updateTotalSize = httpConnection.getContentLength();

			responseCode = httpConnection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			fos = new FileOutputStream(saveFile, false);
			byte[] buffer = new byte[4096];
			int readsize = 0;

			DecimalFormat df = new DecimalFormat("0.00");

			// Bytes are divided by 1024 and formatted with two decimals, e.g. 2097152 bytes gives
			// 2048.00.
			double updateTotalMB = (double) updateTotalSize / 1024;
			String updateTotalSize_str = df.format(updateTotalMB);
			int notificationCount = 0;// 通知栏显示进度

			while ((readsize = is.read(buffer)) > 0) {
				downloadCount++;

				fos.write(buffer, 0, readsize);
				totalSize += readsize;

				// Percent complete minus one; notificationCount then climbs toward it by at most
				// one per chunk. For a 100000-byte total, the first 4096-byte read gives progress
				// 4-1=3 and a shown value of 1; after the second read (8192 bytes), progress is 7
				// and the shown value becomes 2.
				int progress = (int) ((totalSize * 100) / updateTotalSize);
				progress--;

				// The zero check forces a notification update on the very first chunk, even while
				// progress is still below 1.
				if (notificationCount == 0 || progress > notificationCount) {
					notificationCount++;
					String notificationContext = String.format(
							labDownloadProcess, notificationCount);
					updateNotification.setLatestEventInfo(context,
							notificationContext, "", null);
					updateNotificationManager.notify(DOWNLOAD_COMPLETE,
							updateNotification);
				}
				// 每6次刷新一下界面
				if (downloadCount % 6 == 0) {
					// On every sixth chunk (24576 bytes when each read fills the buffer), the
					// running byte count over 1024 and the total are posted as REFRESH_DOWNLOAD. A
					// fresh Message is built each time, because a Message that has been sent
					// cannot be sent again.
					double speedMB = (double) totalSize / 1024;
					String speedStr = df.format(speedMB);
					Message message = new Message();
					message.what = REFRESH_DOWNLOAD;
					message.obj = String.format(labDownloadSpeed,
							speedStr, updateTotalSize_str);
					updateHandler.sendMessage(message);
				}
			}
		} finally {
			// Runs on both success and failure, so the connection, input stream and file are
			// released before any exception propagates.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}

	/**
	 * Lazy, unsynchronized singleton; the context argument is ignored once an instance exists.
	 */
	public static GameUpdateUtil getInstance(Context context) {
		if (instance == null) {
			instance = new GameUpdateUtil(context);
		}
		return instance;
	}

	/**
	 * Shown before downloading when getNetType() does not return 1. In the custom layout, continue
	 * starts the download and hides only the buttons, so the status line below stays visible, and
	 * cancel ends the app.
	 */
	private void show3GPage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(labNotice);
		builder.setMessage(labNoticeWifi);
		if (curDownloadType > 0) {
			final LinearLayout btnLayout = new LinearLayout(context);
			LinearLayout.LayoutParams btnLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			btnLayout.setGravity(Gravity.CENTER);
			btnLayout.setOrientation(LinearLayout.HORIZONTAL);
			btnLayout.setLayoutParams(btnLayoutParam);

			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			btnParams.setMargins(0, 40, 0, 0);
			btnParams.weight = 1;
			final Button continueBtn = new Button(context);
			continueBtn.setLayoutParams(btnParams);
			continueBtn.setText(labDownloadContinue);
			Button cancelBtn = new Button(context);
			cancelBtn.setLayoutParams(btnParams);
			cancelBtn.setText(labDownloadCancel);

			textView = new TextView(context);
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textViewParams.setMargins(0, 40, 0, 0);
			textView.setLayoutParams(textViewParams);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(16);
			textView.setVisibility(View.GONE);

			LinearLayout layout = new LinearLayout(context);
			layout.setGravity(Gravity.CENTER);
			layout.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layoutParams);
			btnLayout.addView(continueBtn);
			btnLayout.addView(cancelBtn);
			layout.addView(btnLayout);

			layout.addView(textView);
			builder.setView(layout);

			continueBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					startDownload();
					btnLayout.setVisibility(View.GONE);

				}
			});

			// Requires context to be an Activity: it is cast so it can be finished before the
			// process exits via System.exit(0).
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					((Activity) context).finish();
					System.exit(0);
				}
			});

		} else {
			builder.setPositiveButton(labDownloadContinue,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							startDownload();
							dialog.dismiss();

						}
					});
			builder.setNegativeButton(labCancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					});
		}
		// Neither back nor an outside touch can close the dialog, so only its buttons do; the
		// field keeps it so showUpdateDialog's button can dismiss it.
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Builds the first prompt. In the custom layout, tapping the button when getNetType() returns
	 * 1 swaps the message, starts the download and hides the button; otherwise it dismisses this
	 * dialog and opens show3GPage.
	 */
	private void showUpdateDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(labNotice);
		if (curDownloadType > 0) {
			final Button btn = new Button(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 40, 0, 0);
			btn.setLayoutParams(params);
			btn.setText(labFreeGet);

			tvMessage = new TextView(context);
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tvParams.setMargins(40, 0, 40, 0);
			tvMessage.setLayoutParams(tvParams);
			tvMessage.setTextColor(Color.WHITE);
			tvMessage.setTextSize(16);
			tvMessage.setText(labUpdateContent);

			textView = new TextView(context);
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textViewParams.setMargins(0, 40, 0, 0);
			textView.setLayoutParams(textViewParams);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(16);
			textView.setVisibility(View.GONE);

			LinearLayout layout = new LinearLayout(context);
			layout.setGravity(Gravity.CENTER);
			layout.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layoutParams);
			layout.addView(tvMessage);
			layout.addView(btn);
			layout.addView(textView);
			builder.setView(layout);

			btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (Sysgetter.getNetType() == 1) {
						tvMessage.setText(labUpdateNotice);
						startDownload();
						btn.setVisibility(View.GONE);
					} else {
						// At this point the dialog field still holds this dialog, because it is
						// assigned below before show is called.
						dialog.dismiss();
						show3GPage();
					}

				}
			});

		} else {
			builder.setMessage(labUpdateNotice);
			builder.setPositiveButton(labFreeGet,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (Sysgetter.getNetType() == 1) {
								startDownload();
								dialog.dismiss();
							} else {
								dialog.dismiss();
								show3GPage();
							}
						}
					});
			builder.setNegativeButton(labCancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					});
		}
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Derives both file paths from the download URL inside the Sysgetter download directory,
	 * creating that directory if it is missing.
	 */
	private void startDownload() {
		String path = Sysgetter.getPath(Constants.PATH_DOWNLOAD);
		FileUtil.sureDirExists(path);
		String fileName = FileUtil.getFileNameFromDownloadUrl(mDownloadUrl);
		updateFile = new File(path + fileName);
		updateTempFile = new File(path + "temp" + fileName);
		if (updateFile.exists()) {
			updateHandler.sendEmptyMessage(START_INSTALL);
		} else {
			updateHandler.sendEmptyMessage(START_DOWNLOAD);

			// The notification manager and notification must exist before the worker thread
			// starts, because downloadUpdateFile and the completion handler both use them.
			updateNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			updateNotification = new Notification();
			// 设置下载过程中，状态栏的图标
			updateNotification.icon = getId(context, "icon", "drawable");
			updateNotification.tickerText = labDownloadStart;// 顶部横幅
			updateNotification.setLatestEventInfo(context, appName, "0%", null);
			updateNotificationManager
					.notify(DOWNLOAD_COMPLETE, updateNotification);

			new Thread(new UpdateRunnable()).start();// 这个是下载的重点，是下载的过程
		}
	}

	// ID的获取
	public int getId(Context context, String name, String deftype) {
		// Resolves a resource id by name and type in the app's own package at runtime.
		int id = context.getResources().getIdentifier(name, deftype,
				context.getPackageName());
		return id;

	}

	/**
	 * May be called from any thread, because the dialog is built only when the handler processes
	 * START_DOWNLOAD_QZ on the main looper.
	 */
	public void updateGame(String downloadUrl, int type) {
		Logger.i("downloadUrl=" + downloadUrl + " type=" + type);
		curDownloadType = type;
		mDownloadUrl = downloadUrl;
		updateHandler.sendEmptyMessage(START_DOWNLOAD_QZ);
	}
}
