/*
 * Stand-in for Baidu's stats SDK (not served): the session calls this project makes, logged under
 * the tag "StatService".
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	/**
	 * Only logs; no session is timed or reported as the SDK does.
	 */
	public static void onResume(Context context) {
		Log.i("StatService", "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i("StatService", "onPause " + context.getClass().getName());
	}
}
