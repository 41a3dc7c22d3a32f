/*
 * Routes Unity pay requests to AliPay and refuses repeat requests for three seconds after each
 * accepted one; the other entry points return fixed answers or do nothing.
 */
package com.caltedex.unity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.caltedex.alipay.AliPay;

import java.util.Timer;
import java.util.TimerTask;

public class PayProxy {

	private final static String TAG = PayProxy.class.getSimpleName();

	public static void iniPay(Activity activity) {
		
		dealing = false;
		
	}

	public static void iniApplication(Application application) {


	}

	public static String getPayType(Activity activity) {
		
		String payType = "alipay";
		return payType;
	}

	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
	
	/**
	 * Set by pay on the caller's thread and cleared by the Timer thread 3000 ms later, whatever
	 * the payment outcome. Example: for calls at 0 s and 1 s, the second only shows the toast,
	 * while a call at 3.1 s proceeds.
	 */
	private static boolean dealing = false;
	
	public static void pay(Activity activity, String data, String callObj, String callFunc) {
		
		if(dealing){
			Log.d(TAG, " pay dealing ");
			Toast.makeText(activity, "三秒内不能再次购买", Toast.LENGTH_SHORT).show();
			return;
		}
		
		dealing = true;
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				Log.d(TAG, " pay Timer cancel ");
				dealing = false;
				timer.cancel();
			}
		}, 3000);
		new AliPay(activity, data, callObj, callFunc).pay();
	}
}
