/*
 * Common activity setup: full screen without a title bar, fixed landscape orientation, and a
 * network check each time the activity resumes.
 */
package com.caltedex.update;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;

public class BaseActivity extends Activity {

	protected String BASETAG = "BaseActivity";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before any content is attached, so this call comes
		// before super.onCreate and before any setContentView in subclasses.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);

		// From here on, BASETAG holds the fully qualified class name of the running subclass.
		BASETAG = this.getComponentName().getClassName();

	}

	@Override
	protected void onResume() {
		super.onResume();

		NetUtils.checkWAP(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 根据id获取字符串res/values/strings.xml中的文字
	public String findString(final int resourceId) {
		return getResources().getString(resourceId);
	}

	// 根据id获取图片res/drawable中的图片
	public Drawable findDrawable(final int resourceId) {
		return getResources().getDrawable(resourceId);
	}

}
