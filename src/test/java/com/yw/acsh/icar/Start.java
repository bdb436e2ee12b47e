/*
 * Runs the tracking screen for a set time under Robolectric, configured by system properties:
 * locale, device id, name, login type, model, the phone's position and the seconds to run. It
 * stores a session as a login would, grants fine location and opens DeviceTracking with the launch
 * intent. It then runs the main looper every 100 ms and prints each shown value when it changes.
 * At the end it draws the whole window into target/screen.png.
 */
package com.yw.acsh.icar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.yw.acsh.icar.activity.DeviceTracking;
import com.yw.acsh.icar.activity.ScreenTest;
import com.yw.map.MapFragment;
import com.yw.map.MapState;
import com.yw.map.Marker;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start here: Robolectric hosts DeviceTracking as the launcher would open it after a login,
 * against the tracking server of the serverUrl setting. Kept out of the tests; see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws IOException, InterruptedException {
		if (System.getProperty("locale") != null) {
			// Underscores become hyphens, so a property such as zh_CN parses as the language tag
			// zh-CN.
			Locale.setDefault(Locale.forLanguageTag(System.getProperty("locale").replace('_', '-')));
		}
		Application app = RuntimeEnvironment.getApplication();
		// commit writes before the activity is built, so the screen finds these values when it
		// starts.
		app.getSharedPreferences("session", 0).edit().putInt("deviceId", Integer.getInteger("deviceId", 1)).putString("deviceName", System.getProperty("name", "Car"))
				.putInt("loginType", Integer.getInteger("loginType", 1)).putInt("deviceModel", Integer.getInteger("model", 0)).commit();
		// Granted before the activity starts, since MapFragment checks the permission in onResume.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(DeviceTracking.class, launch).setup().get();
		if (System.getProperty("phone") != null) {
			// The property is lat,lng; without a comma the second index throws
			// ArrayIndexOutOfBoundsException.
			String[] phone = System.getProperty("phone").split(",");
			ScreenTest.phoneAt(Double.parseDouble(phone[0]), Double.parseDouble(phone[1]));
		}
		MapFragment map = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
		Map<String, String> shown = new LinkedHashMap<>();
		// 30 seconds unless the seconds property says otherwise.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 30);
		while (System.currentTimeMillis() < end) {
			// idle runs the queued main-thread work, including the answers that NetRequest and
			// reverseGeocode post there.
			shadowOf(Looper.getMainLooper()).idle();
			Marker info = MapState.infoMarker(map);
			show(shown, "countdown", text(activity, R.id.refreshCountDownTime));
			show(shown, "address", text(activity, R.id.tv_GPRS));
			show(shown, "distance", activity.findViewById(R.id.distanceInfo).getVisibility() == View.VISIBLE ? text(activity, R.id.tvDistance) : "");
			show(shown, "info window", info == null ? "" : info.getInfo());
			show(shown, "toast", ShadowToast.getTextOfLatestToast());
			Thread.sleep(100);
		}
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the window's laid-out size; a zero size would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
	}

	private static String text(Activity activity, int id) {
		TextView view = activity.findViewById(id);
		// A hidden view counts as empty text, so a view that hides is printed as cleared.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	private static void show(Map<String, String> shown, String what, String now) {
		// put returns the previous value, so one call both stores and compares; null, such as no
		// toast yet, is neither stored nor printed.
		if (now != null && !now.equals(shown.put(what, now))) {
			// Continuation lines are indented so that multi-line text stays under its label.
			System.out.println(what + ": " + now.replace("\n", "\n    "));
		}
	}
}
