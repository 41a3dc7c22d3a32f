/*
 * Base activity that Unity calls into for payments. onCreate publishes the instance in static
 * fields before the superclass runs. Both payment methods hop onto the UI thread because AliPay
 * builds its Handler and dialogs there. AliPay starts a payment directly, while pay goes through
 * PayProxy and its three-second repeat guard.
 */
package com.caltedex.unity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.caltedex.alipay.AliPay;

public class UnityBaseActivity extends Activity {

	public static UnityBaseActivity currentActivity;
	public static Context context;
	public static String TAG = UnityBaseActivity.class.getSimpleName();

	protected void onCreate(Bundle savedInstanceState) {

		currentActivity = this;
		context = currentActivity;

		super.onCreate(savedInstanceState);
	}

	public void AliPay(final String orderInfo, final String callObj, final String callFunc) {
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				AliPay aliPay = new AliPay(context, orderInfo, callObj, callFunc);
				aliPay.pay();
				
			}
		});
	}

	public void pay(final String data, final String callObj, final String callFunc) {
		Log.d(TAG, " Pay " + data);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				PayProxy.pay(UnityBaseActivity.this, data, callObj, callFunc);
			}
		});
	}

	/**
	 * 获取当前支付类型
	 * 
	 * @return 支付类型字符串
	 */
	public String GetPayType() {

		String payType = PayProxy.getPayType(this);

		Log.d(TAG, " GetPayType " + payType);
		return payType;

	}
}
