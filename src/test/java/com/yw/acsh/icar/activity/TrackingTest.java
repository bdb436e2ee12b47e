/*
 * Tests the tracking screen against the in-process server. Reports written into the server become
 * the device's marker, info text and movement lines, which are read back through MapState. The
 * tests also check the refresh countdown while paused, the commands that the refresh buttons
 * record on the server, the effect of the locale and model, and the eight direction names.
 */
package com.yw.acsh.icar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.yw.acsh.icar.R;
import com.yw.map.MapState;
import com.yw.util.Application;
import com.yw.util.MapIcons;

import java.time.Instant;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TrackingTest extends ScreenTest {

	/**
	 * Returns "" while the map has no marker, so waits can poll before the first tracking result
	 * arrives.
	 */
	private String info() {
		return MapState.markers(map()).isEmpty() ? "" : MapState.markers(map()).get(0).getInfo();
	}

	private void waitForToast(int text) {
		// Polls until the latest toast's text equals the string resource.
		waitFor("the toast " + app.getString(text), () -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void reportedDeviceShowsTicksAndMoves() throws InterruptedException {
		int id = login(1, 0);
		// Course 90 should read as East, and speed 42 as "42.0Km/h".
		report(id, "lat", "31.2", "lng", "121.4", "course", "90", "speed", "42", "isGPS", "1");
		open();
		waitFor("the device", () -> info().contains("Moving"));
		assertTrue(info(), info().startsWith("Car" + id + " GPS Moving\n"));
		assertTrue(info(), info().endsWith("\nSpeed:42.0Km/h  Direction:East"));
		waitFor("two ticks", () -> text(R.id.refreshCountDownTime).equals("Refresh in 13 s"));

		controller.pause();
		// The 200 ms sleep lets any tick already in flight land before the paused text is read as
		// a baseline.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		String paused = text(R.id.refreshCountDownTime);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(paused, text(R.id.refreshCountDownTime));
		// This moves the device from lng 121.4 to 121.5 while the screen is paused; after resume a
		// green line should join the two points.
		report(id, "lat", "31.2", "lng", "121.5", "course", "0", "speed", "42", "isGPS", "1");
		controller.resume();
		waitFor("the move line", () -> MapState.lines(map()).stream()
				.anyMatch(line -> line.getColor() == Color.rgb(0x00, 0xff, 0x33) && line.getPoints().get(0).getLng() == 121.4 && line.getPoints().get(1).getLng() == 121.5));

		activity.findViewById(R.id.refresh).performClick();
		// The server records each command as type, space, parameter, so "CR " is a CR command with
		// an empty parameter.
		waitFor("the CR command", () -> server.commands(String.valueOf(id)).contains("CR "));
	}

	@Test
	public void unknownDeviceHasNoConnection() {
		int id = login(1, 0);
		open();
		// The device never reported, so GetTracking answers state -1; the refresh click then
		// should show the sendCommandF1 toast.
		waitFor("no connection", () -> text(R.id.tv_GPRS).equals("Car" + id + ":No connection"));
		activity.findViewById(R.id.refresh).performClick();
		waitForToast(R.string.sendCommandF1);
	}

	@Test
	public void chineseAddressComesFromTheServer() {
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		int id = login(1, 0);
		report(id, "lat", "31.2", "lng", "121.4");
		open();
		// The server's GetAddressByLatlng formats with "%.5f, %.5f", so 31.2 and 121.4 become
		// "31.20000, 121.40000".
		waitFor("the address", () -> text(R.id.tv_GPRS).equals("Car" + id + ":31.20000, 121.40000"));
	}

	@Test
	public void refreshNewIsForModel493AndLocates() {
		login(1, 7);
		assertEquals(View.GONE, open().findViewById(R.id.refreshNew).getVisibility());
		close();
		int id = login(1, 493);
		report(id, "lat", "31.2", "lng", "121.4");
		open().findViewById(R.id.refreshNew).performClick();
		waitForToast(R.string.sendCommandF6);
		List<String> commands = server.commands(String.valueOf(id));
		assertTrue(commands.toString(), commands.contains("CR ") && commands.contains("TOUCHUAN DMSC#"));
	}

	@Test
	public void deviceSwitchClearsTheMapAndLooksUpTheModel() throws Exception {
		// With loginType 0 the model is taken from Application.cachedList by id: the first device
		// maps to 493, so refreshNew shows.
		int first = login(0, 0);
		Application.cachedList.clear();
		Application.cachedList.add(new JSONObject().put("id", first).put("model", 493));
		Application.cachedList.add(new JSONObject().put("id", first + 1).put("model", 7));
		report(first, "lat", "31.2", "lng", "121.4");
		open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.refreshNew).getVisibility());
		waitFor("the device", () -> !info().isEmpty());
		controller.pause();
		// The next login gets the id first + 1, which maps to model 7; on resume the markers
		// should be cleared and refreshNew hidden.
		login(0, 0);
		controller.resume();
		assertTrue(MapState.markers(map()).isEmpty());
		assertEquals(View.GONE, activity.findViewById(R.id.refreshNew).getVisibility());
	}

	@Test
	public void infoTextHoldsNoteWorkIccidAndStopTime() {
		int id = login(1, 0);
		// 1565 min 20 s is 26 h 5 min, which should read "1d2h5min". Being older than ten minutes
		// makes the server report status 1, shown as "Offline", and isGPS 2 is shown as WIFI.
		String stoppedAt = Instant.now().minusSeconds(1565 * 60 + 20).toString();
		report(id, "lat", "31.2", "lng", "121.4", "isGPS", "2", "speed", "0", "time", stoppedAt, "note", "sos", "work", "on duty", "iccid", "8986");
		open();
		waitFor("the device", () -> info().contains("Offline"));
		assertTrue(info(), info().startsWith("Car" + id + " WIFI Offline\nsos\non duty\niccid:8986\n"));
		assertTrue(info(), info().endsWith("\nStopped for:1d2h5min"));
	}

	@Test
	public void directionNamesCoverEightSectors() {
		// These courses sit on the sector edges: 22 is still north and 23 is northeast, 337 is
		// northwest and 338 is north again.
		int[] courses = { 0, 22, 23, 90, 180, 337, 338, 359 };
		int[] names = { R.string.north, R.string.north, R.string.northeast, R.string.east, R.string.south, R.string.northwest, R.string.north, R.string.north };
		for (int i = 0; i < courses.length; i++) {
			assertEquals("course " + courses[i], app.getString(names[i]), app.getString(MapIcons.getDirectionName(courses[i])));
		}
	}
}
