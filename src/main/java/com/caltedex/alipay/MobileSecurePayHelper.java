/*
 * Checks whether Alipay's plugin app is installed, and offers to install the copy shipped in the
 * assets when it is not. detectMobile_sp first asks the package manager for the plugin package. If
 * that fails, it copies the asset APK into the cache directory and makes the copy readable by
 * other apps. It then shows a confirm dialog whose positive button hands the file to the package
 * installer. The method returns false whenever the plugin is missing, even after the dialog is
 * shown, so callers must not go on to pay in that case.
 */
package com.caltedex.alipay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

import com.caltedex.xlch.ycgd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 检测支付宝安全支付服务（插件应用）是否已安装，未安装时提示安装随应用带的插件
 */
public class MobileSecurePayHelper {

	static final String TAG = "MobileSecurePayHelper";

	public static final String PLUGIN_PACKAGE = "com.alipay.android.app";

	Context mContext;

	public MobileSecurePayHelper(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns true only when getPackageInfo finds the plugin package. A NameNotFoundException
	 * falls through to the install offer.
	 */
	public boolean detectMobile_sp() {
		try {
			mContext.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
			return true;
		} catch (NameNotFoundException e) {
			BaseHelper.log(TAG, "plugin not installed");
		}
		// The same name is used for the asset and for the cache file, so the installer sees the
		// shipped file name.
		final File apk = new File(mContext.getCacheDir(), PartnerConfig.ALIPAY_PLUGIN_NAME());
		// The dialog appears only when both the copy and setReadable succeeded.
		if (retrieveApkFromAssets(apk)) {
			showInstallConfirmDialog(apk);
		}
		return false;
	}

	private boolean retrieveApkFromAssets(File apk) {
		try (InputStream is = mContext.getAssets().open(PartnerConfig.ALIPAY_PLUGIN_NAME());
				FileOutputStream fos = new FileOutputStream(apk)) {
			// Copies in 1024-byte chunks. read returns -1 at the end of the stream, and the loop
			// stops there.
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
			// Closing explicitly makes sure all bytes are written before the file is made
			// readable. The second close from try-with-resources has no further effect on a
			// FileOutputStream.
			fos.close();
			// 安装程序在另一个进程中读取该文件
			return apk.setReadable(true, false);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void showInstallConfirmDialog(final File apk) {
		new AlertDialog.Builder(mContext).setIcon(R.drawable.info)
				.setTitle(mContext.getString(R.string.confirm_install_hint))
				.setMessage(mContext.getString(R.string.confirm_install))
				.setPositiveButton(R.string.Ensure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						// NEW_TASK is needed because mContext may be a non-Activity context, which
						// cannot start an activity otherwise.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				}).setNegativeButton(R.string.Cancel, null).show();
	}
}
