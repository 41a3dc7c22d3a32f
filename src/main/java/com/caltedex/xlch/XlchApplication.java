/*
 * Hands the application instance to PayProxy at process start, before any activity is created.
 */
package com.caltedex.xlch;

import android.app.Application;
import android.util.Log;

import com.caltedex.unity.PayProxy;

public class XlchApplication extends Application
{

	@Override
	public void onCreate()
	{
		Log.d("XlchApplication", "onCreate");
		PayProxy.iniApplication(this);
	}
}
