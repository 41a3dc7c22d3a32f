package com.caltedex.xlch;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.caltedex.Device;
import com.caltedex.update.UpdateDialogActivity;

import example.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The start (README): launches the app on Robolectric's device, with the stand-in update server
 * serving stubs/data, and prints what a user would see. No test run includes it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

	Intent started;

	@Test
	public void start() throws Exception {
		GameServer server = Device.startServer(new File("stubs"));
		Application app = RuntimeEnvironment.getApplication();
		// A sticky battery broadcast gives the launched app a battery level to read.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
		System.out.println("application: " + app.getClass().getName());

		Robolectric.buildActivity(XlchProxyActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		Intent game = shadowOf(app).getNextStartedActivity();
		// The game activity is built from the intent the proxy started, so it gets the launch
		// extras.
		Robolectric.buildActivity(XlchNativeActivity.class, game).setup();
		System.out.println("activity started: " + game.getComponent().getClassName());

		// The service is built from the intent the proxy started. Calling create begins its
		// version check.
		Robolectric.buildService(com.caltedex.update.VersionService.class, shadowOf(app).getNextStartedService()).create();
		// If no activity starts within ten seconds, no update was offered.
		if (!Device.waitFor(() -> (started = shadowOf(app).getNextStartedActivity()) != null)) {
			System.out.println("no update offered");
		} else {
			Robolectric.buildActivity(UpdateDialogActivity.class, started).setup();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("dialog title: " + shadowOf(dialog).getTitle());
			System.out.println("dialog message: " + shadowOf(dialog).getMessage());
			System.out.println("buttons: [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
					+ dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
		}
		// Stops the server so its port and threads do not outlive the run.
		server.stop();
	}
}
