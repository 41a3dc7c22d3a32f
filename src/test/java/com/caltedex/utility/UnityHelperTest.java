/*
 * Checks UnityHelper's device readings before and after the app is launched, and its text
 * conversions. Before launch, with no context, it gives fixed fallbacks. After launch it follows
 * battery broadcasts and the telephony signal strength.
 */
package com.caltedex.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import com.caltedex.unity.UnityBaseActivity;
import com.caltedex.xlch.XlchProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityHelperTest {

	@Test
	public void deviceStatusFollowsTheDeviceAfterLaunch() {
		Context app = RuntimeEnvironment.getApplication();
		// A sticky broadcast is kept and delivered to receivers that register later, so the
		// launched app sees level 40.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40));
		// A null context stands for the state before launch, when the channel name and signal give
		// their fallback values.
		UnityBaseActivity.context = null;
		assertEquals("caltedex", UnityHelper.GetChannelName());
		assertEquals(100, UnityHelper.getCurrentSignal());

		// Launching registers the battery and signal listeners. Idling the looper delivers the
		// sticky broadcast.
		Robolectric.buildActivity(XlchProxyActivity.class).setup();
		ShadowLooper.idleMainLooper();
		assertEquals(40, UnityHelper.getPower());
		// A battery broadcast with no level extra makes getPower report 100.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		ShadowLooper.idleMainLooper();
		assertEquals(100, UnityHelper.getPower());

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.<CellSignalStrength>asList(
				CellSignalStrengthGsmBuilder.newBuilder().setRssi(-95).build())).build());
		// The new signal strength reaches the listener only after the main looper is idled.
		ShadowLooper.idleMainLooper();
		// The level is turned into a percentage out of 100, so level 3 gives 75.
		assertEquals(75, UnityHelper.getCurrentSignal()); // -95 dBm is level 3 of 4
		assertEquals(app.getString(com.caltedex.xlch.ycgd.R.string.channelName), UnityHelper.GetChannelName());
	}

	@Test
	public void textHelpers() {
		// Decoding stops at the first zero byte, so 'c' and the zero bytes after it are dropped.
		assertEquals("ab", UnityHelper.Byte2Utf8(new byte[] { 'a', 'b', 0, 'c', 0 }));
		// This multibyte non-ASCII input must come back as exactly these two characters.
		assertEquals("游戏", UnityHelper.Byte2Utf8(new byte[] { (byte) 0xD3, (byte) 0xCE, (byte) 0xCF, (byte) 0xB7 }));
		// A string that is already decoded comes back unchanged, including its ASCII tail.
		assertEquals("游戏abc", UnityHelper.Gbk2Utf8("游戏abc"));
	}
}
