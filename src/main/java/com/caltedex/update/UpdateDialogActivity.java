/*
 * Shows one confirmation dialog for a step of the update flow and forwards the user's choice to
 * VersionService. The launching intent supplies dialog_type, which picks the message and button
 * pair, and for type 1 also the release notes to show. onCreate reads the extras and builds every
 * button listener, onResume then shows the matching dialog, and onPause dismisses it. Each button
 * dismisses the dialog and finishes the activity. Most buttons also stop VersionService or start,
 * cancel or restart its download, while the install button opens the package installer on the
 * downloaded file.
 */
package com.caltedex.update;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;

import com.caltedex.xlch.ycgd.R;

import java.io.File;

/**
 * 升级  弹出对话框
 * 
 *
 */
public class UpdateDialogActivity extends BaseActivity {
	private final String TAG = "UpdateDialogActivity";
	private int dialog_type = -1;
	/**
	 * Static so that a dialog left open by any instance is dismissed before a new one is shown,
	 * keeping at most one on screen.
	 */
	private static AlertDialog alertDialog = null;
	/** 
	 * SDCARD下的路径
	 */
	public static final String PATH_SDCARD = Environment.getExternalStorageDirectory().toString();	

	public static final String PATH_UPDATE = PATH_SDCARD + "/caltedex/xlch/update";
	
	 /**
	 * 新版本文件
	 */
    public static File newVersionFile = null;

	private DialogInterface.OnClickListener ok_event_is_download = null;
	private DialogInterface.OnClickListener cancel_event_is_download = null;
	private DialogInterface.OnClickListener ok_event_cancel_download = null;
	private DialogInterface.OnClickListener ok_event_re_download = null;
	private DialogInterface.OnClickListener ok_event_install =null;
	private DialogInterface.OnClickListener ok_event_cancel_install = null;
	private String newVersionInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);		

		// Every new instance starts at -1, so the extras are read and the listeners built once in
		// onCreate; a missing extra keeps -1, and then no dialog is shown.
		if (dialog_type == -1) {
			dialog_type = getIntent().getIntExtra(
					"dialog_type", -1);
			newVersionInfo = getIntent().getStringExtra("newVersionInfo");
			initEvent();
		}
		LogUtil.d(TAG, "---22  --msg_type ="+String.valueOf(dialog_type));
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
				// Back closes the screen without stopping VersionService, unlike the cancel
				// buttons.
				case KeyEvent.KEYCODE_BACK: {					
					finish();
					result = true;
					break;
				}
		}
		if (!result)
			result = super.onKeyDown(keyCode, event);

		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();		

		// Dismissing first stops a second dialog from stacking when the activity resumes again.
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		
		// Types 1 to 4 show the new-version prompt and the cancel-update, download-failed and
		// download-finished messages; any other value shows nothing.
		if (dialog_type == 1)
			showDialog("检测到新版本：" + "\n\n" + newVersionInfo + "\n\n"
					+ "是否现在升级?",
					ok_event_is_download,
					cancel_event_is_download);
		else if (dialog_type == 2)
			showDialog(findString(R.string.dialog_cancel_update),
					ok_event_cancel_download, cancel_event_is_download);
		else if (dialog_type == 3)
			showDialog(findString(R.string.dialog_download_version_fail),
					ok_event_re_download, cancel_event_is_download);
		
		else if(dialog_type == 4)
			showDialog(findString(R.string.dialog_download_finish),
					ok_event_install,ok_event_cancel_install);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Dismissing here keeps the dialog window from outliving the paused screen; onResume shows
		// it again.
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}
	
	
	private void initEvent() {		

		ok_event_is_download = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The download is started through a static call on VersionService, so this screen
				// holds no reference to the service.
				VersionService.startDownloadNewVersion();
				finish();
			}
		};

		cancel_event_is_download = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Declining stops VersionService and so ends this update attempt.
				stopService(new Intent(UpdateDialogActivity.this,
						VersionService.class));
				finish();
				
			}
		};

		ok_event_cancel_download = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The running download is cancelled before the service is stopped.
				VersionService.cancelDownloadNewVersion();
				stopService(new Intent(UpdateDialogActivity.this,
						VersionService.class));
				finish();
			}
		};

		ok_event_re_download = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				VersionService.restartDownloadNewVersion();
				finish();
			}
		};

		ok_event_install = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				stopService(new Intent(UpdateDialogActivity.this,
						VersionService.class));
				finish();
				
				Uri uri;
				if(dialog_type==6){
					uri = Uri.fromFile(newVersionFile);
				}else{
					uri = Uri.fromFile(VersionService.newVersionFile);
				}
				
				Intent intent = new Intent("android.intent.action.VIEW");
		        intent.setDataAndType(uri, "application/vnd.android.package-archive");
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.addCategory(Intent.CATEGORY_DEFAULT);
		        // The package installer activity is targeted directly; if it does not resolve, the
		        // component is cleared so any activity that handles the APK MIME type can open the
		        // file.
		        intent.setComponent(new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity"));
		        intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
		        if (getPackageManager().resolveActivity(intent, 0) == null)
		        	intent.setComponent(null);
		        
				// finish only schedules the end of the activity, so this context can still start
				// the installer.
				startActivity(intent);
			}
		};

		ok_event_cancel_install = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				stopService(new Intent(UpdateDialogActivity.this,
						VersionService.class));
				finish();
			}
		};		
	}
	
	private void showDialog(String msg,
			DialogInterface.OnClickListener ok_event,
			DialogInterface.OnClickListener cancel_event) {

		// The title is always the app name; the positive button runs ok_event and the negative
		// runs cancel_event, and each listener dismisses the dialog and finishes the activity
		// itself.
		alertDialog = new AlertDialog.Builder(this).setTitle(R.string.app_name)
				.setMessage(msg)
				.setPositiveButton(findString(R.string.dialog_btn_confirm),
						ok_event)
				.setNegativeButton(findString(R.string.dialog_btn_cancel),
						cancel_event).create();
		alertDialog.show();
	}	

	
}
