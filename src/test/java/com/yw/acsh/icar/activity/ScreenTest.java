/*
 * Base class for Robolectric tests of the DeviceTracking screen. The first @Before starts one
 * in-process TrackingServer on the port of the serverUrl string, and every later test reuses it.
 * Each test writes a session with login, may feed positions with report or phoneAt, then calls
 * open, which keeps the controller so that close (@After) can tear the activity down and restore
 * the default Locale. waitFor runs the main looper between short real sleeps, so that messages
 * posted later from other threads are also run.
 */
package com.yw.acsh.icar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.yw.acsh.icar.R;
import com.yw.map.MapFragment;
import com.yw.server.TrackingServer;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** Opens DeviceTracking from the launcher as a login left it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	/**
	 * Static and never stopped, so one server on one port holds the devices of every test in the
	 * JVM.
	 */
	static TrackingServer					server;
	/**
	 * Only ever increases, so each login gets an id that no earlier test in this JVM has reported
	 * under.
	 */
	private static int						nextDeviceId	= 100;
	/**
	 * Captured when the test is constructed, because tests change the default Locale and close
	 * restores it.
	 */
	private final Locale					locale			= Locale.getDefault();
	Application								app;
	ActivityController<DeviceTracking>		controller;
	DeviceTracking							activity;

	@Before
	public void startServer() throws IOException {
		app = RuntimeEnvironment.getApplication();
		if (server == null) {
			// The port comes from the app's own serverUrl resource, so the app's requests reach
			// this server.
			server = TrackingServer.start(URI.create(app.getString(R.string.serverUrl)).getPort());
		}
	}

	@After
	public void close() {
		if (controller != null) {
			// Subclasses also call this partway through a test before opening again; open then
			// replaces the controller.
			controller.pause().stop().destroy();
		}
		Locale.setDefault(locale);
	}

	/** Leaves the session of a login: a new device id, named "Car" + id. */
	int login(int loginType, int model) {
		// The first call gives id 100 with the name "Car100", the next gives 101, and so on.
		int id = nextDeviceId++;
		// commit writes the session synchronously, so the values are in place before open reads
		// them.
		app.getSharedPreferences("session", 0).edit().putInt("deviceId", id).putString("deviceName", "Car" + id).putInt("loginType", loginType).putInt("deviceModel", model)
				.putString("timeZone", "+08:00").commit();
		return id;
	}

	/** What a tracker reports: key, value, key, value... */
	static void report(int id, String... keysAndValues) {
		Map<String, String> params = new HashMap<>();
		params.put("DeviceID", String.valueOf(id));
		// The varargs are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException.
		// For example, report(100, "lat", "31.2") sends {DeviceID=100, lat=31.2}.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		// Calls the server's answer directly rather than over HTTP; "0" is what a successful
		// Report returns.
		assertEquals("0", server.answer("Report", params));
	}

	/** A fix of the phone's own location, 2 s after the last one. */
	public static void phoneAt(double lat, double lng) {
		// Advancing the shadowed clock makes each fix newer than the last one.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
	}

	DeviceTracking open() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Checks that the launcher intent resolves to DeviceTracking, so the screen opens as the
		// launcher would open it.
		assertEquals(DeviceTracking.class.getName(), launch.getComponent().getClassName());
		// setup drives the activity through create, start, resume and visible.
		controller = Robolectric.buildActivity(DeviceTracking.class, launch).setup();
		activity = controller.get();
		return activity;
	}

	MapFragment map() {
		return (MapFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
	}

	String text(int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main thread's messages until the condition holds, for at most 10 s. */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs every message that is due on the main looper before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The short real sleep gives other threads time to post their results.
				Thread.sleep(20);
			}
			catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("waited in vain for " + what);
	}
}
