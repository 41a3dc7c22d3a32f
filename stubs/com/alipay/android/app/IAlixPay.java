/*
 * Stand-in for the interface of Alipay's secure payment plugin app (a billing service, not
 * rebuilt), written from its one call: the plugin's payment service returns a binder of this
 * type. Stub is a local binder, enough for a service in the same process.
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAlixPay extends IInterface {

	String Pay(String orderInfo) throws RemoteException;

	abstract class Stub extends Binder implements IAlixPay {

		private static final String DESCRIPTOR = IAlixPay.class.getName();

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A remote binder gives null here, unlike a generated AIDL stub, which wraps it in a
		 * proxy.
		 */
		public static IAlixPay asInterface(IBinder binder) {
			return (IAlixPay) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
