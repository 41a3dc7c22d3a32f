/*
 * Stand-in for the payment service of Alipay's plugin app (a billing service, not rebuilt): it
 * answers unpaid for every order. A run or test installs it as the device would: the package
 * com.alipay.android.app in the package manager and this binder for the intent IAlixPay.
 */
package com.alipay.android.app;

import android.util.Log;

public class PayServiceStandIn extends IAlixPay.Stub {

	@Override
	public String Pay(String orderInfo) {
		Log.i("PayServiceStandIn", "Pay " + orderInfo);
		return "resultStatus={6001};memo={未付款};result={}";
	}
}
