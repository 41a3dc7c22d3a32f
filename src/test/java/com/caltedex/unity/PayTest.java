package com.caltedex.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.PayServiceStandIn;
import com.caltedex.Device;
import com.caltedex.xlch.XlchNativeActivity;
import com.caltedex.xlch.ycgd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The game's payment calls on its activity, with Alipay's plugin app stood in for. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/**
	 * Matches MobileSecurePayHelper.PLUGIN_PACKAGE, so the helper's package check and
	 * MobileSecurePayer's binding both find it.
	 */
	static final String PLUGIN = "com.alipay.android.app";
	Application app = RuntimeEnvironment.getApplication();

	/** Installs the plugin app as the device would: its package and its payment service. */
	void installPlugin() {
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = PLUGIN;
		// With the package present, getPackageInfo succeeds and detectMobile_sp returns true.
		shadowOf(app.getPackageManager()).installPackage(plugin);
		// A bind intent equal to the one MobileSecurePayer builds (action IAlixPay, package
		// PLUGIN) is answered with PayServiceStandIn's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IAlixPay.class.getName()).setPackage(PLUGIN),
				new ComponentName(PLUGIN, PayServiceStandIn.class.getName()), new PayServiceStandIn());
	}

	UnityBaseActivity game() {
		// setup runs create, start and resume, so onCreate's PayProxy.iniPay has run before a test
		// pays.
		return Robolectric.buildActivity(XlchNativeActivity.class).setup().get();
	}

	boolean gameReceived(String message) throws Exception {
		// The game's callbacks appear as log lines under the UnityPlayer tag, in the form
		// object.method(result). The wait lets the worker thread and the main-thread handler
		// finish first.
		return Device.waitFor(() -> ShadowLog.getLogsForTag("UnityPlayer").stream().anyMatch(l -> l.msg.equals(message)));
	}

	@Test
	public void aliPayHandsThePluginsResultToTheGame() throws Exception {
		installPlugin();
		game().AliPay("order=1", "Shop", "OnPay");
		assertTrue(gameReceived("Shop.OnPay(resultStatus={6001};memo={未付款};result={})"));
	}

	@Test
	public void withoutPluginItOffersToInstallTheShippedOne() throws Exception {
		// No installPlugin here, so the package check fails and the helper copies the shipped APK
		// and shows its prompt.
		UnityBaseActivity game = game();
		game.AliPay("order=1", "Shop", "OnPay");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.confirm_install_hint), shadowOf(prompt).getTitle().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the click's startActivity be recorded before it is read back.
		ShadowLooper.idleMainLooper();

		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] shipped = app.getAssets().open(app.getString(R.string.ALIPAY_PLUGIN_NAME)).readAllBytes();
		// The file the install intent points at holds exactly the bytes of the asset named by
		// ALIPAY_PLUGIN_NAME.
		assertArrayEquals(shipped, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void payTwiceWithinThreeSecondsPaysOnce() throws Exception {
		installPlugin();
		UnityBaseActivity game = game();
		game.pay("order=2", "Shop", "OnPay");
		// The second pay comes right after the first and is refused with a toast.
		game.pay("order=3", "Shop", "OnPay");
		assertEquals("三秒内不能再次购买", ShadowToast.getTextOfLatestToast());
		assertTrue(gameReceived("Shop.OnPay(resultStatus={6001};memo={未付款};result={})"));
		assertEquals(1, ShadowLog.getLogsForTag("PayServiceStandIn").size());
		assertEquals("Pay order=2", ShadowLog.getLogsForTag("PayServiceStandIn").get(0).msg);
	}
}
