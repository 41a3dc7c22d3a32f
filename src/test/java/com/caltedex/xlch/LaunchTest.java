/*
 * Checks that XlchProxyActivity forwards the launch to XlchNativeActivity with the launch extras
 * and starts VersionService. It also checks that the game activity becomes the static target of
 * the game's calls. A second test checks that copyPlayerPrefs merges legacy preference files into
 * the package-named file only once.
 */
package com.caltedex.xlch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.caltedex.unity.UnityBaseActivity;
import com.caltedex.update.VersionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchStartsGameActivityWithExtrasAndUpdateService() {
		// The "level" extra is there to show that the launch intent's extras carry over to the
		// game activity.
		Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("level", 3);
		XlchProxyActivity proxy = Robolectric.buildActivity(XlchProxyActivity.class, launch).setup().get();

		Intent started = shadowOf(proxy).getNextStartedActivity();
		assertEquals(XlchNativeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(3, started.getIntExtra("level", 0));
		// The proxy finishes itself once it has started the game activity.
		assertTrue(proxy.isFinishing());
		assertEquals(VersionService.class.getName(),
				shadowOf(proxy).getNextStartedService().getComponent().getClassName());

		// The game activity is the one the game's calls land on, and it reports the sessions.
		XlchNativeActivity game = Robolectric.buildActivity(XlchNativeActivity.class, started).setup().pause().get();
		assertSame(game, UnityBaseActivity.currentActivity);
		assertSame(game, UnityBaseActivity.context);
		// GetPayType reports "alipay" for this build.
		assertEquals("alipay", game.GetPayType());
		// Two StatService lines come from the resume and pause hooks that the game activity calls
		// on XlchProxyActivity.
		assertEquals(2, ShadowLog.getLogsForTag("StatService").size());
		// A user event is sent through the proxy. The test passes as long as the call does not
		// throw.
		proxy.addUserEvent("level_up", "3");
	}

	@Test
	public void copyPlayerPrefsCopiesLegacyValuesOnce() {
		Context context = RuntimeEnvironment.getApplication();
		String[] names = { "com.caltedex.xlch.XlchActivity", "com.caltedex.xlch.XlchNativeActivity" };
		// commit writes synchronously, so the legacy values are in place before the copy runs.
		context.getSharedPreferences(names[0], 0).edit().putInt("coins", 7).putBoolean("sound", true).commit();
		context.getSharedPreferences(names[1], 0).edit().putFloat("volume", 0.5f).putString("name", "hero").commit();

		XlchProxyActivity.copyPlayerPrefs(context, names);
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
		assertEquals(7, prefs.getInt("coins", 0));
		assertEquals(0.5f, prefs.getFloat("volume", 0), 0);
		assertEquals("hero", prefs.getString("name", null));
		// The int, float and string values are copied, but the boolean "sound" is not.
		assertTrue(!prefs.contains("sound"));

		context.getSharedPreferences(names[0], 0).edit().putInt("gems", 1).commit();
		// A second call after a legacy file changes copies nothing more, so "gems" never appears.
		XlchProxyActivity.copyPlayerPrefs(context, names);
		assertNull(prefs.getAll().get("gems"));
	}
}
