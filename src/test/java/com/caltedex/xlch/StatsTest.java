/*
 * Sends the stats reports through XlchProxyActivity's methods and reads them back as form maps
 * from the local server's posts queue. Each test launches a proxy activity with fixed device and
 * subscriber IDs. It then expects one report with exactly the listed fields, or none at all.
 */
package com.caltedex.xlch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.caltedex.Device;

import example.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The stats reports, started from XlchProxyActivity as the game starts them. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	GameServer server;
	XlchProxyActivity proxy;

	@Before
	public void launch() throws Exception {
		server = Device.startServer(folder.getRoot());
		Context app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// These IDs come back in the reports as machine_no and card_no.
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460000000000002");
		proxy = Robolectric.buildActivity(XlchProxyActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	Map<String, String> nextReport() throws InterruptedException {
		// Waits up to ten seconds and returns null if the server received no post.
		return server.posts.poll(10, TimeUnit.SECONDS);
	}

	void addSensor() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The registration report is sent only when an accelerometer is present, as the no-sensor
		// test shows.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	@Test
	public void downloadReport() throws Exception {
		proxy.sendMessageToGetChannelInfo();
		assertEquals(Map.of("m", "game_stat", "a", "log_download", "game_id", "176", "machine_no", "860000000000001",
				"card_no", "460000000000002", "machine_type", "1", "channel_id", "caltedex", "version", "1.0"), nextReport());
	}

	@Test
	public void registrationReport() throws Exception {
		addSensor();
		proxy.sendMessageToSendReq_RegTimes(42);
		// The number passed in is sent as uid, for example 42 becomes "42".
		assertEquals(Map.of("m", "game_stat", "a", "log_register", "machine_no", "860000000000001", "uid", "42"), nextReport());
	}

	@Test
	public void noRegistrationReportOnEmulator() throws Exception {
		proxy.sendMessageToSendReq_RegTimes(42);
		proxy.sendMessageToGetChannelInfo();
		// With no sensor the registration report is skipped. The download report that follows is
		// the first and only post.
		assertEquals("log_download", nextReport().get("a"));
		// The queue is empty afterwards, so no registration post arrived late.
		assertEquals(0, server.posts.size());
	}

	@Test
	public void brandReport() throws Exception {
		proxy.sendRecordBrandRequest(proxy);
		assertEquals(Map.of("m", "game_stat", "a", "log_brand", "game_id", "176", "machine_no", "860000000000001",
				"brand", Build.MANUFACTURER + " " + Build.MODEL, "os", Build.VERSION.RELEASE, "type", "1"), nextReport());
		// The brand report goes through HttpTask with request ID 2003, whose log line shows the
		// server's 200 status.
		assertTrue(Device.waitFor(() -> ShadowLog.getLogsForTag("HttpTask").stream().anyMatch(l -> l.msg.startsWith("2003 HTTP/1.1 200"))));
	}
}
