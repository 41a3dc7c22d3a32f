/*
 * Test helpers that start the local GameServer behind the JVM's HTTP proxy settings, and that
 * drive the main looper while waiting for background work.
 */
package com.caltedex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import example.GameServer;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The device's part in tests: the stand-in server behind the proxy setting, and waiting. */
public class Device {

	public static GameServer startServer(File folder) throws Exception {
		GameServer server = new GameServer(folder);
		// Pointing the http.proxy properties at the local server lets it answer requests addressed
		// to any host, such as updates.example.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** Runs the main looper until the condition holds, ten seconds at most. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 tries with a 20 ms sleep each add up to the ten-second limit, not counting time
		// spent idling the looper.
		for (int i = 0; i < 500; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			// Idling the main looper runs handler messages, dialogs and broadcasts that background
			// threads have posted, so the condition can become true.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return false;
	}
}
