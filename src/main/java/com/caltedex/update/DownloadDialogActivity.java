/*
 * Drives the forced-update flow. The launching intent's dialog_type picks the prompt: 5 asks to
 * download a new version and 6 offers to install one already downloaded. Confirming the type 5
 * prompt starts DownloadFilesTask, which streams newDownloadURL into a fixed APK path under
 * external storage and advances the progress dialog in 5% steps. On success the activity switches
 * to type 6 and offers installation; on failure it re-shows a prompt whose button retries. The
 * dialogs, isDownLoading, percent and newVersionFile are static, so a new instance sees the state
 * of a download an earlier one started.
 */
package com.caltedex.update;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;

import com.caltedex.xlch.ycgd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadDialogActivity extends BaseActivity {

	private final String TAG = "DownloadDialogActivity";

	/**
	 * Evaluated once when the class loads; the update folder and the APK path are both built from
	 * it.
	 */
	public final static String PATH_SDCARD = Environment.getExternalStorageDirectory().toString();

	public final static String PATH_UPDATE = PATH_SDCARD + "/caltedex/xlch/update";

	private int dialog_type = -1;

	public static ProgressDialog progressDialog;
	public static  File newVersionFile = null;
	/**
	 * True from the moment the user confirms the download until the task reports success or
	 * failure. onResume checks it first, so a running download shows progress instead of any
	 * prompt.
	 */
	private static boolean isDownLoading = false;
	/**
	 * The last progress value shown, in steps of 5 from 0 to 100. It is kept so that a re-shown
	 * progress dialog starts where the previous one stopped.
	 */
	private static int percent = 0;
	private static AlertDialog dialog = null;
	private OnClickListener ok_event_install = null;
	private OnClickListener ok_event_cancel_install = null;
	private OnClickListener ok_event_update_force = null;
	private OnClickListener cancel_event_update_force = null;
	private String newVersionInfo = null;

	private String newDownloadURL = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (dialog_type == -1) {
			if (getIntent().getStringExtra("newDownloadURL") != null)
				newDownloadURL = getIntent().getStringExtra("newDownloadURL");
			dialog_type = getIntent().getIntExtra("dialog_type", -1);
			newVersionInfo = getIntent().getStringExtra("newVersionInfo");
			LogUtil.d(TAG, "------msg_type =" + String.valueOf(dialog_type));
			initEvent();
			// Each new instance replaces the static dialog with one attached to itself, so the
			// running task updates the newest window.
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("正在下载新版本");
			progressDialog.setCancelable(false);
			progressDialog.setProgress(100);
		}
		LogUtil.d(TAG, "------DownloadDialogActivity-------onCreate --- --------");
	}

	/**
	 * 监听返回
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back closes the activity without stopping VersionService, unlike the install button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG, "--" + TAG + "  ---- ---dialog_type -- -- " + dialog_type);
		if (isDownLoading) {
			showProgressDialog();
		} else if (dialog_type == 5) {
			// 强制升级
			showDialogWithOneButton("检测到新版本：\n\n" + newVersionInfo + "\n\n请升级后继续使用！",
					ok_event_update_force, cancel_event_update_force);
		} else if (dialog_type == 6) {
			// 下载完成
			showDialogWithOneButton(findString(R.string.dialog_download_finish), ok_event_install,
					ok_event_cancel_install);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both dialogs are dismissed when the activity leaves the foreground; onResume rebuilds
		// whichever one the current state calls for.
		if (dialog != null)
			dialog.dismiss();
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	private void initEvent() {
		ok_event_install = new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialogInterface, final int which) {
				dialogInterface.dismiss();
				stopService(new Intent(DownloadDialogActivity.this,VersionService.class));

				// Targets the system package installer explicitly. If no such activity resolves,
				// the component is cleared so that any app handling the APK MIME type for VIEW can
				// open the file.
				Uri uri = Uri.fromFile(newVersionFile);
				Intent installIntent = new Intent("android.intent.action.VIEW");
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installIntent.addCategory(Intent.CATEGORY_DEFAULT);
				installIntent.setComponent(new ComponentName("com.android.packageinstaller",
						"com.android.packageinstaller.PackageInstallerActivity"));
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				if (getPackageManager().resolveActivity(installIntent, 0) == null)
					installIntent.setComponent(null);
				
				startActivity(installIntent);
				finish();
			}
		};

		ok_event_cancel_install = new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialogInterface, final int which) {
				dialogInterface.dismiss();
				stopService(new Intent(DownloadDialogActivity.this,VersionService.class));
				finish();
			}
		};
		ok_event_update_force = new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				// Set before the progress is shown, so that a pause and resume during the download
				// restores the progress dialog rather than the prompt.
				isDownLoading = true;
				showProgressDialog();
				new DownloadFilesTask().execute(newDownloadURL);
			}
		};
		cancel_event_update_force = new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				stopService(new Intent(DownloadDialogActivity.this, VersionService.class));
				finish();
			}
		};
	}

	private void showProgressDialog() {
		if (progressDialog != null) {
			progressDialog.show();
			// Restores the last recorded percentage. Any prompt still on screen is then closed, so
			// only the progress is visible.
			progressDialog.setProgress(percent);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	private void showDialogWithOneButton(final String msg, final OnClickListener ok_event,
			final OnClickListener cancel_event) {

		// Not cancelable, so the dialog closes only through its confirm button. The result is kept
		// in the static dialog field so that onPause and showProgressDialog can dismiss it.
		Builder build = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(msg).setCancelable(false);
		build.setPositiveButton(findString(R.string.dialog_btn_confirm), ok_event);
		dialog = build.create();
		dialog.show();
	}

	private void showDownloadFinishNotification() {
		// Switching to type 6 makes a later onResume re-show the install prompt instead of the
		// download prompt.
		dialog_type = 6;
		isDownLoading = false;
		if (progressDialog != null)
			progressDialog.dismiss();

		showDialogWithOneButton(findString(R.string.dialog_download_finish), ok_event_install, ok_event_cancel_install);
	}

	/**
	 * 异步下载文件
	 */
	private class DownloadFilesTask extends AsyncTask<String, Integer, Long> {

		@Override
		protected Long doInBackground(final String... urls) {

			// 进度条刷新的粒度为percent，5％5％的刷新
			int percent = 0;
			int compare_index = 0;

			long total_read_size = 0;
			InputStream is = null;
			FileOutputStream fos = null;
			HttpURLConnection conn = null;
			try {
				// A missing or empty URL returns 0, which onPostExecute treats as a failed
				// download.
				if (urls[0] == null || urls[0].equals("")) {
					LogUtil.e(TAG, "the new version download url is null or blank.");
					return Long.valueOf(0);
				}
				URL url = new URL(urls[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				// This is -1 when the server sends no length. In that case the progress never
				// moves, and the final size check passes whenever any bytes arrived.
				int updateTotalSize = conn.getContentLength();
				is = conn.getInputStream();
				byte[] readBuf = new byte[1024];// 每次读1K的数据
				File file = new File(PATH_UPDATE);
				if (!file.exists()) {
					file.mkdirs();
				}
				LogUtil.d(TAG, file.getAbsolutePath());
				// Any earlier download at the fixed path is deleted and replaced.
				newVersionFile = new File(PATH_UPDATE + "/xlch.apk");
				if (newVersionFile.exists()) {
					newVersionFile.delete();
				}

				fos = new FileOutputStream(newVersionFile);
				int read_size = 0;
				while ((read_size = is.read(readBuf)) > 0) {
					fos.write(readBuf, 0, read_size);
					total_read_size += read_size;
					// Example: with 1,000,000 bytes declared and 120,000 read, compare_index is
					// 12. Since 12-5 >= 0, percent becomes 5, and the next chunk raises it to 10.
					// So percent climbs one 5% step per 1 KB read until it trails the true value
					// by less than 5.
					compare_index = updateTotalSize > 0 ? (int) (total_read_size * 100 / updateTotalSize) : 0;
					if (compare_index - 5 >= percent) {
						percent += 5;
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.setProgress(percent);
							// The shared value is only updated while the dialog is visible, so
							// after a pause it can lag behind the local percent.
							DownloadDialogActivity.percent = percent;
							LogUtil.d(TAG, "progressDialog.setProgress(downloadCount)   --1--");
						}
						LogUtil.d(TAG, "progressDialog.setProgress(downloadCount)   ---2-  " + progressDialog);

					}
				}
				fos.flush();
				fos.close();
				// Returns 0 when fewer bytes arrived than the server declared, for example 1,500
				// of 2,048, so a truncated file counts as a failure.
				return Long.valueOf(total_read_size < updateTotalSize ? 0 : total_read_size);
			} catch (Exception e) {
				e.printStackTrace();
				// Any error, including the 10 s connect timeout or the 20 s read timeout, also
				// reports 0.
				return Long.valueOf(0);
			} finally {
				try {
					if (is != null)
						is.close();
					if (fos != null)
						fos.close();
					if (conn != null)
						conn.disconnect();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		@Override
		protected void onPostExecute(final Long result) {
			// 待返回后发出下载完成通知，下载失败则提示重新下载
			if (result > 0) {
				showDownloadFinishNotification();
			} else {
				// A failed download shows the failure message with the same confirm listener as
				// the forced-update prompt, so pressing it starts the download again from the same
				// URL.
				isDownLoading = false;
				progressDialog.dismiss();
				showDialogWithOneButton(findString(R.string.dialog_download_version_fail), ok_event_update_force,
						cancel_event_update_force);
			}
		}
	}
}
