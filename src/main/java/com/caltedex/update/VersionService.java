/*
 * Runs a background loop that checks a server for a newer app version, downloads the package file
 * and reports progress and results through notifications and dialog activities. Other code drives
 * the loop only through static volatile flags: the static methods set do_download or
 * download_cancel, and the worker thread started in onCreate polls the flags once per sleep_time.
 * The update check goes out through ServiceHttpHelper, which answers back through doHttpResponse.
 * That callback either starts an update dialog or stops the service when no newer version exists.
 * downloadNewVersion writes the file and sets download_finished, which the next loop pass turns
 * into a finish or failure notification.
 */
package com.caltedex.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.caltedex.xlch.XlchProxyActivity;
import com.caltedex.xlch.ycgd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionService extends Service implements ServiceHttpInterface {

	protected static final String TAG = "VersionService";
	/**
	 * One notification id is shared by the progress, failure and cancel paths, so each new
	 * notification replaces the previous one.
	 */
	private static final int notice_id = 11;
	public static final String PATH_SDCARD = Environment
			.getExternalStorageDirectory().toString();
	public static final String PATH_UPDATE = PATH_SDCARD
			+ "/caltedex/xlch/update";

	/**
	 * Cleared by onDestroy, which ends the worker loop after its current sleep.
	 */
	public static volatile boolean isrun = true;

	/**
	 * Consumed by the worker on its next pass and set back to true in onDestroy, so each new
	 * service instance checks once.
	 */
	public static volatile boolean is_check_new_version = true;

	/**
	 * Holds the running instance; the worker compares it with its own service, so a thread left
	 * from an older instance exits once a newer onCreate replaces it.
	 */
	protected static Context mContext = null;

	protected static NotificationManager notificationManager = null;

	/**
	 * In milliseconds; a flag set from outside can wait up to this long before the worker acts on
	 * it.
	 */
	protected long sleep_time = 60000;

	private static volatile boolean do_download = false;

	private static volatile boolean download_ing = false;

	private static volatile boolean download_finished = false;

	private static volatile boolean download_success = false;

	private static volatile boolean download_cancel = false;

	protected static volatile boolean is_notified = false;


	public static String newDownloadURL = null;

	public static File newVersionFile = null;

	@Override
	public void onCreate() {
		Log.e("Tag", "checkUpdate 1");
		LogUtil.d(TAG, "onCreate");
		super.onCreate();
		isrun = true;
		is_notified = false;
		mContext = this;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		new Thread(new UpDateThread()).start();
		Log.e("Tag", "checkUpdate 2");
	}

	private class UpDateThread implements Runnable {

		@Override
		public void run() {
			// The flags are checked in a fixed order, so a download requested and finished inside
			// one pass is reported in that same pass.
			while (VersionService.isrun && mContext == VersionService.this) {
				try {
					if (is_check_new_version) {
						is_check_new_version = false;
						LogUtil.d(TAG,
								"start to request new version info....!!!!!!!!!!!!!!!!!!!.."
										+ PATH_SDCARD);
						sendVersionUpdateRequest();
					}

					if (do_download) {
						do_download = false;
						showDownloadingNotification(0);
						download_ing = true;
						// Runs on this worker thread and blocks it, so no version check or other
						// flag is handled until the download returns.
						downloadNewVersion();
					}

					if (download_finished) {
						if (!download_cancel) {
							if (download_success) {
								showDownloadFinishNotification();
							} else {
								showDownloadFailNotification();
							}
						} else {
							// A cancelled download gets no result notification; clearing the flag
							// here lets the next download write again.
							download_cancel = false;
						}
						download_finished = false;
						download_success = false;
					}

					Thread.sleep(sleep_time);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.d(TAG, "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "onDestroy"
				+ "---------Service is closed ! ");
		super.onDestroy();
		isrun = false;
		is_notified = false;
		is_check_new_version = true;

		notificationManager.cancelAll();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void excute() {

	}

	private final IBinder binder = new MyBinder();

	public class MyBinder extends Binder {

		public VersionService getService() {
			return VersionService.this;

		}

	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void doHttpResponse(Object... params) {
		// Params are used by position: index 1 is the request type, 2 the new version code, 3 the
		// download URL and 5 the update text.
		int cur_version_code = VersionUtils.getVersionCode(this);
		int new_version_code = 0;

		if (params[2] != null) {
			// A missing code leaves 0, which is never newer than the installed code, so the
			// service stops; a non-numeric value throws NumberFormatException.
			new_version_code = Integer.parseInt(params[2].toString());
		}
		LogUtil.d(TAG, "old version info: ---cur_version_code=" + cur_version_code);
		LogUtil.d(TAG, "new version info:---new_version_code= " + new_version_code);
		String updateInfo = params[5].toString();
		int requestType;
		if (params[1].toString() == null || params[1].toString().equals("")) {
			requestType = -1;
		} else {
			requestType = Integer.parseInt(params[1].toString());
		}

		switch (requestType) {
		case 0:
			if (new_version_code > cur_version_code) {
				newDownloadURL = params[3].toString();
				// is_notified keeps repeated responses from opening the dialog twice while this
				// service instance lives.
				if (!is_notified) {
					showNotification(getResources().getString(
							R.string.notification_tickerText_version),
							getResources().getString(
									R.string.notification_contentTitle_version),
							getResources().getString(
									R.string.notification_contentText_version),
							updateInfo, params);
					is_notified = true;
				}
			} else {
				// No newer version means nothing to do, so the service stops itself, and onDestroy
				// ends the loop.
				stopService(new Intent(this, VersionService.class));
			}
			break;
		default:
			break;
		}
	}

	private boolean CheckForceUpdate(int cur_version, int new_version_code) {
		boolean b_result = false;
		// A gap of at least 100 counts as forced; for example installed 205 and new 310 gives 105,
		// which is forced, while 205 and 290 gives 85, which is a normal update.
		if (new_version_code - cur_version >= 100) {
			b_result = true;
			// Records the target code on the current activity as a side effect of the check.
			XlchProxyActivity.currentActivity.newVersionCode = new_version_code;
		}
		return b_result;
	}

	private void showNotification(String TickerTitle, String title,
			String NotificationContentText, String updateInfo,
			Object[] httpParams) {

		Intent notificationIntent = null;

		if (CheckForceUpdate(VersionUtils.getVersionCode(this),
				Integer.parseInt(httpParams[2].toString()))) {
			LogUtil.d(TAG, "CheckVersionName == true");
			// A forced update opens the download dialog with the URL already attached; otherwise
			// the update dialog is opened with type 1 and no URL.
			notificationIntent = new Intent(XlchProxyActivity.currentActivity,
					DownloadDialogActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.putExtra("dialog_type", 5);
			notificationIntent.putExtra("newDownloadURL", httpParams[3]
					.toString());
		} else {
			notificationIntent = new Intent(XlchProxyActivity.currentActivity,
					UpdateDialogActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.putExtra("dialog_type", 1);
		}
		notificationIntent.putExtra("newVersionInfo", updateInfo);
		startActivity(notificationIntent);
	}

	private void showDownloadFinishNotification() {

		Intent notificationIntent = new Intent(
				XlchProxyActivity.currentActivity, UpdateDialogActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra("dialog_type", 4);
		startActivity(notificationIntent);
	}

	private static void showDownloadingNotification(int percent) {
		Notification notification = new Notification(R.drawable.icon,
				mContext.getResources().getString(
						R.string.notification_new_version_downloading),
				System.currentTimeMillis());

		Intent notificationIntent = new Intent(mContext, UpdateDialogActivity.class);
		// The dialog type tells UpdateDialogActivity whether the download is still running (2) or
		// complete (0).
		if (percent < 100) {
			notificationIntent.putExtra("dialog_type", 2);
		} else {
			notificationIntent.putExtra("dialog_type", 0);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(
				mContext,
				mContext.getResources().getString(
						R.string.notification_new_version_download_percent)
						+ percent + "%", "", contentIntent);
		notificationManager.notify(notice_id, notification);
	}

	private void showDownloadFailNotification() {
		Notification notification = new Notification(
				R.drawable.icon,
				getResources().getString(
						R.string.notification_new_version_download_fail),
				System.currentTimeMillis());
		playSound(notification);
		doVibrator();

		// Only the failure notification cancels itself when tapped; the progress one stays until
		// replaced or cancelled.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent notificationIntent = new Intent(this, UpdateDialogActivity.class);
		notificationIntent.putExtra("dialog_type", 3);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(
				this,
				getResources().getString(
						R.string.notification_new_version_download_fail_retry),
				"", contentIntent);

		notificationManager.notify(notice_id, notification);

	}

	public static void cancelDownloadNewVersion() {
		// Has no effect once the download has finished, so a completed result is never hidden.
		if (!download_finished) {
			download_cancel = true;
			notificationManager.cancel(notice_id);
		}
	}

	private void sendVersionUpdateRequest() {
		String postfix = getCustomPostfix();
		String version_update_url = "http://updates.example/data/game_version/xlch"
				+ postfix + ".html";
		ServiceHttpHelper.sendVersionRequest(this, version_update_url, 0);
	}

	private String getCustomPostfix() {
		String postfix = "";

		String app_package_name = getApplication().getPackageName();
		String[] name_items = app_package_name.split("\\.");

		// Only names with more than three parts get a suffix: a.b.c.d gives "_d", while a.b.c
		// gives an empty suffix.
		if (name_items.length > 3) {
			postfix = "_" + name_items[name_items.length - 1];
		}

		return postfix;
	}

	private void doVibrator() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(130);
	}

	private void playSound(Notification notification) {
		notification.defaults = Notification.DEFAULT_SOUND;
	}

	public static void startDownloadNewVersion() {
		do_download = true;
	}

	/**
	 * Clears the finish and cancel state and deletes any earlier file before the worker picks up
	 * do_download again.
	 */
	public static void restartDownloadNewVersion() {
		do_download = true;
		download_finished = false;
		download_cancel = false;
		if (newVersionFile != null) {
			newVersionFile.delete();
		}
		startDownloadNewVersion();
	}

	public static boolean isCheckAndNotificatedNewVersion() {
		return is_notified;
	}

	public static void doDownloadNewVersion(String download_url) {
		newDownloadURL = download_url;
		do_download = true;
	}

	public static boolean isDownloading() {
		return download_ing;
	}

	public static boolean downloadNewVersion() {
		long updateFileSize = 0;

		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;

		boolean streamOpened = false;
		boolean connectionOpened = false;

		int percent = 0;
		int updateTotalSize = 0;
		showDownloadingNotification(percent);

		try {

			// With no URL nothing is fetched; updateFileSize stays 0, so the method returns false
			// and the finally block still marks the download finished.
			if (newDownloadURL == null || newDownloadURL.equals("")) {
				LogUtil.e(TAG, "the new version download url is null or blank.");
			} else {
				URL url = new URL(newDownloadURL);
				conn = (HttpURLConnection) url.openConnection();
				connectionOpened = true;
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(20 * 1000);

				// getContentLength returns -1 when the length is unknown; percent then stays 0 and
				// any non-empty body counts as success.
				updateTotalSize = conn.getContentLength();
				is = conn.getInputStream();
				streamOpened = true;

				byte[] buf = new byte[1024];

				File file = new File(PATH_UPDATE);
				if (!file.exists()) {
					file.mkdirs();
				}

				LogUtil.d(TAG, file.getAbsolutePath());

				newVersionFile = new File(PATH_UPDATE + "/xlch.apk");

				if (newVersionFile.exists()) {
					newVersionFile.delete();
				}

				fos = new FileOutputStream(newVersionFile);
				int readLength = 0;

				// Once cancelled, the rest of the stream is still read but no longer written.
				while ((readLength = is.read(buf)) > 0) {

					if (download_ing && !download_cancel) {
						fos.write(buf, 0, readLength);

						updateFileSize += readLength;
						// The multiply comes before the divide so that long arithmetic keeps the
						// fraction; 120 of 1000 bytes gives 12.
						int per = updateTotalSize > 0 ? (int) (100 * updateFileSize / updateTotalSize) : 0;
						// percent rises by at most 5 per chunk: at per 12 it goes 0 to 5 and then
						// to 10 on the next chunk, so the shown value can trail the real one.
						if (per - 5 >= percent) {
							percent += 5;
							showDownloadingNotification(percent);
						}
					}

				}

				// A short body counts as a failure; after a cancel the writes stop, so the count
				// falls short and the download is reported as failed.
				if (updateFileSize <= 0 || updateFileSize < updateTotalSize) {
					download_success = false;
				} else {
					download_success = true;
				}

				fos.flush();
				fos.close();

			}

		} catch (Exception e) {
			// Zeroing the count makes the method return false after any exception, even when some
			// bytes were written.
			updateFileSize = 0;
			e.printStackTrace();
		} finally {
			// Set in finally so the worker always sees a finished download, whatever the outcome;
			// download_success keeps the value from this run or false.
			download_ing = false;
			download_finished = true;
			try {
				if (streamOpened) {
					is.close();
				}
				if (fos != null) {
					// fos may already be closed on the normal path; closing a FileOutputStream
					// twice has no effect.
					fos.close();
				}
				if (connectionOpened) {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (updateFileSize > 0) {
			return true;
		}

		return false;
	}

	public static class RemoveUpdateUtil {
		public static final boolean REMOVE_UPDATE = false;

		public static final int UPDATE_INDEX = 2;

		/**
		 * Returns the position unchanged.
		 */
		public static int converPositionIfRemoveUpdate(int position) {
			return position;
		}
	}

}
