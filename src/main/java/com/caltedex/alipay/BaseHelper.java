/*
 * Thin wrappers the payment code uses to write debug log lines and to show either a one-button
 * alert or a progress dialog.
 */
package com.caltedex.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.caltedex.xlch.ycgd.R;

/**
 * 支付用到的日志和对话框
 */
public class BaseHelper {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void showDialog(Activity context, String strTitle, String strText, int icon) {
		// The positive button has a null listener, so tapping it only closes the alert. The
		// builder is given an Activity because an alert dialog needs a window to attach to.
		new AlertDialog.Builder(context).setIcon(icon).setTitle(strTitle).setMessage(strText)
				.setPositiveButton(R.string.Ensure, null).show();
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}
}
