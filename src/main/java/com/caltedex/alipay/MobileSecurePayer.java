/*
 * Binds to the plugin's payment service and runs the blocking Pay call on a new thread. The result
 * string is posted to the caller's Handler. Exactly one message with what equal to myWhat reaches
 * the handler on every path: the plugin's result, or the remote_call_failed text when binding or
 * the call fails. The connection unbinds itself after the single call.
 */
package com.caltedex.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alipay.android.app.IAlixPay;
import com.caltedex.xlch.ycgd.R;

/**
 * 绑定支付宝插件的支付服务，在后台线程调用 Pay，把结果交给 handler
 */
public class MobileSecurePayer {

	static final String TAG = "MobileSecurePayer";

	public boolean pay(final String strOrderInfo, final Handler callback, final int myWhat,
			final Activity activity) {
		// Binding and unbinding both use the application context, because unbindService has to be
		// called on the same context that bound. The failure text is read from the Activity up
		// front, so the worker thread can use it without touching the Activity.
		final Context context = activity.getApplicationContext();
		final String failed = activity.getString(R.string.remote_call_failed);
		ServiceConnection connection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, final IBinder service) {
				final ServiceConnection self = this;
				// onServiceConnected runs on the main thread, and Pay blocks until the plugin
				// returns, so the call is moved to its own thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						String result;
						try {
							result = IAlixPay.Stub.asInterface(service).Pay(strOrderInfo);
						} catch (Exception e) {
							BaseHelper.log(TAG, e.toString());
							result = failed;
						}
						// Unbinds whether Pay succeeded or threw, and before posting, so the
						// connection does not outlive the one payment.
						context.unbindService(self);
						Message.obtain(callback, myWhat, result).sendToTarget();
					}
				}).start();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		// The action is the AIDL interface's class name, and setPackage limits the match to the
		// plugin package.
		Intent intent = new Intent(IAlixPay.class.getName()).setPackage(MobileSecurePayHelper.PLUGIN_PACKAGE);
		try {
			if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
				return true;
			}
		} catch (Exception e) {
			BaseHelper.log(TAG, e.toString());
		}
		// Reached when bindService returns false or throws. The caller still gets the failed text
		// through the handler, and pay returns false.
		Message.obtain(callback, myWhat, failed).sendToTarget();
		return false;
	}
}
