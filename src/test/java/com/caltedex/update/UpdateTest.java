/*
 * Runs the update flow end to end under Robolectric. The test writes a version file under a
 * temporary folder, serves it from the local GameServer, launches XlchProxyActivity and builds the
 * VersionService it starts. Tests then follow the dialog activities the service opens by their
 * dialog_type extra: 1 offers an optional update, 5 a forced one, 4 reports a finished download,
 * and 3 appears in the retry notification. Buttons are clicked on dialogs built from those
 * intents. The final install intent must resolve to a registered package installer and point at a
 * file holding APK's bytes.
 */
package com.caltedex.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import com.caltedex.Device;
import com.caltedex.xlch.XlchProxyActivity;

import example.GameServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The update jobs through VersionService and its dialogs, against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * The content serveApk writes. A successful install must point at a file holding exactly these
	 * bytes.
	 */
	static final byte[] APK = "new version's bytes".getBytes();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Application app = RuntimeEnvironment.getApplication();
	ShadowApplication device = shadowOf(app);
	GameServer server;
	ServiceController<VersionService> service;
	Intent started;
	/**
	 * The path data/new.apk matches where serveApk writes under the folder root, so the proxied
	 * server answers it. A test can blank this value before launching.
	 */
	String downloadUrl = "http://updates.example/data/new.apk";

	/** The server's version file names versionCode and downloadUrl; the app is launched. */
	void launchWithVersionOnServer(int versionCode) throws Exception {
		// The server answers from this path under the folder root when the service asks for the
		// version file.
		File versionFile = new File(folder.getRoot(), "data/game_version/xlch_ycgd.html");
		versionFile.getParentFile().mkdirs();
		// info uses '#' between lines, which the dialogs show as newlines. versionCode decides the
		// path: 1 stops the service, 2 leads to the optional offer and 101 to the forced download.
		Files.writeString(versionFile.toPath(), "versionCode=" + versionCode + "\nversionName=9.0\n"
				+ "url=" + downloadUrl + "\ninfo=新增关卡#修复问题\n");
		server = Device.startServer(folder.getRoot());
		// Launching the proxy starts the game activity and VersionService. The game activity's
		// intent is taken off the queue first, so the next started activity is the one the service
		// opens.
		Robolectric.buildActivity(XlchProxyActivity.class).setup();
		device.getNextStartedActivity();
		service = Robolectric.buildService(VersionService.class, device.getNextStartedService());
		// sleep_time is set before create, so the value is already in place when the service
		// begins its work.
		service.get().sleep_time = 20;
		service.create();
	}

	void serveApk() throws Exception {
		File apk = new File(folder.getRoot(), "data/new.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), APK);
	}

	Intent nextActivity(String className) throws Exception {
		// The intent is kept in a field because the lambda cannot assign a local variable.
		assertTrue(Device.waitFor(() -> (started = device.getNextStartedActivity()) != null));
		assertEquals(className, started.getComponent().getClassName());
		return started;
	}

	AlertDialog dialogOf(Class<? extends BaseActivity> type, Intent intent) {
		Robolectric.buildActivity(type, intent).setup();
		// setup shows the activity's dialog, so the latest dialog is the one this activity just
		// opened.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** The device's package installer is in the given package; an activity that no app has can't start. */
	void installerOnDevice(String pkg) throws Exception {
		ComponentName installer = new ComponentName(pkg, "com.android.packageinstaller.PackageInstallerActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("application/vnd.android.package-archive");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
		// checkActivities(true) turns an intent no registered activity matches into a failed
		// start. The installer filter therefore has to be registered before the install click.
		device.checkActivities(true);
	}

	void assertInstallsServedApk(String installerPackage) throws Exception {
		assertTrue(Device.waitFor(() -> (started = device.getNextStartedActivity()) != null));
		Intent install = started;
		// The install intent must resolve to the installer registered for this test, which tells
		// the two installer packages apart.
		assertEquals(installerPackage, install.resolveActivity(app.getPackageManager()).getPackageName());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@After
	public void stop() throws Exception {
		// Only tests that launched have a service and server to stop. The parseString test
		// launches nothing.
		if (service != null) {
			service.destroy();
			server.stop();
			Thread.sleep(100);
		}
	}

	@Test
	public void parseStringGivesEmptyForAbsentField() {
		// The url value itself contains '=', and only the first '=' splits the line.
		assertEquals("12", StringUtils.parseString("versionCode=12\nurl=http://a/b?c=d", "versionCode"));
		assertEquals("http://a/b?c=d", StringUtils.parseString("versionCode=12\nurl=http://a/b?c=d", "url"));
		assertEquals("", StringUtils.parseString("versionCode=12", "size"));
	}

	@Test
	public void versionNotNewerStopsTheService() throws Exception {
		launchWithVersionOnServer(1);
		// Server versionCode 1 leads the service to stop itself, which shows up as a
		// stopped-service record.
		assertTrue(Device.waitFor(() -> device.getNextStoppedService() != null));
	}

	@Test
	public void optionalUpdateDownloadsAndInstalls() throws Exception {
		serveApk();
		launchWithVersionOnServer(2);
		Intent offer = nextActivity(UpdateDialogActivity.class.getName());
		// dialog_type 1 is the optional-update offer opened for server versionCode 2.
		assertEquals(1, offer.getIntExtra("dialog_type", -1));
		AlertDialog dialog = dialogOf(UpdateDialogActivity.class, offer);
		// The "#" in the version file's info field appears as a line break in the dialog message.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("新增关卡\n修复问题"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent finished = nextActivity(UpdateDialogActivity.class.getName());
		assertEquals(4, finished.getIntExtra("dialog_type", -1));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 11 is posted for the download and is present once the download has
		// finished.
		assertNotNull(shadowOf(nm).getNotification(11));
		// The installer is registered only after the download, just before the install button is
		// clicked.
		installerOnDevice("com.google.android.packageinstaller");
		dialogOf(UpdateDialogActivity.class, finished).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertInstallsServedApk("com.google.android.packageinstaller");
	}

	@Test
	public void forcedUpdateDownloadsWithProgressAndInstalls() throws Exception {
		serveApk();
		launchWithVersionOnServer(101);
		Intent force = nextActivity(DownloadDialogActivity.class.getName());
		assertEquals(5, force.getIntExtra("dialog_type", -1));
		// For versionCode 101 the activity records the server's version code, and the forced
		// dialog has dialog_type 5.
		assertEquals(101, XlchProxyActivity.currentActivity.getNewVersionCode());
		AlertDialog dialog = dialogOf(DownloadDialogActivity.class, force);
		assertTrue(shadowOf(dialog).getMessage().toString().contains("新增关卡\n修复问题"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AlertDialog done = dialogSaying(com.caltedex.xlch.ycgd.R.string.dialog_download_finish);
		// The progress dialog shown during the forced download is among the dialogs shown.
		assertTrue(ShadowDialog.getShownDialogs().contains(DownloadDialogActivity.progressDialog));
		installerOnDevice("com.android.packageinstaller");
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertInstallsServedApk("com.android.packageinstaller");
	}

	AlertDialog dialogSaying(int message) throws Exception {
		String text = app.getString(message);
		assertTrue(Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void forcedUpdateFailureOffersRetry() throws Exception {
		// Nothing is served at downloadUrl yet, so the forced download fails and a retry dialog
		// appears. The APK is served only after that, so the retry succeeds.
		launchWithVersionOnServer(101);
		dialogOf(DownloadDialogActivity.class, nextActivity(DownloadDialogActivity.class.getName()))
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog failed = dialogSaying(com.caltedex.xlch.ycgd.R.string.dialog_download_version_fail);
		serveApk();
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		dialogSaying(com.caltedex.xlch.ycgd.R.string.dialog_download_finish);
	}

	@Test
	public void failedDownloadOffersRetry() throws Exception {
		launchWithVersionOnServer(2);
		dialogOf(UpdateDialogActivity.class, nextActivity(UpdateDialogActivity.class.getName()))
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// After the failed optional download, notification 11 carries a dialog_type 3 intent, and
		// that intent opens the retry dialog.
		Intent retry = retryNotification();
		serveApk();
		dialogOf(UpdateDialogActivity.class, retry).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(4, nextActivity(UpdateDialogActivity.class.getName()).getIntExtra("dialog_type", -1));
	}

	Intent retryNotification() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent[] retry = new Intent[1];
		assertTrue(Device.waitFor(() -> {
			Notification n = shadowOf(nm).getNotification(11);
			// The saved intent inside the notification's PendingIntent is the one that would open
			// the retry dialog.
			retry[0] = n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
			return retry[0] != null && retry[0].getIntExtra("dialog_type", -1) == 3;
		}));
		return retry[0];
	}

	@Test
	public void blankDownloadUrlIsAFailedDownload() throws Exception {
		// With an empty url field, the download fails like a missing file and the download flag is
		// cleared afterwards.
		downloadUrl = "";
		launchWithVersionOnServer(2);
		dialogOf(UpdateDialogActivity.class, nextActivity(UpdateDialogActivity.class.getName()))
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		retryNotification();
		assertFalse(VersionService.isDownloading());
	}
}
