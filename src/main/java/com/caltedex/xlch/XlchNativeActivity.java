/*
 * Sets up payment when the game activity is created and reports resume and pause through
 * XlchProxyActivity's static hooks. Activity results go to PayProxy first, and only results it
 * does not handle reach the base class.
 */
package com.caltedex.xlch;

import android.content.Intent;
import android.os.Bundle;

import com.caltedex.unity.PayProxy;
import com.caltedex.unity.UnityBaseActivity;

/**
 * The game activity that XlchProxyActivity starts: the one the game calls AliPay, pay and
 * GetPayType on. The Unity engine's view is not part of this project.
 */
public class XlchNativeActivity extends UnityBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the base activity is set up before payment is initialised.
		PayProxy.iniPay(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		XlchProxyActivity.stateResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		XlchProxyActivity.statePause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PayProxy.onActivityResult returns true when it handled the result. Only unhandled
		// results reach super.
		if (!PayProxy.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
