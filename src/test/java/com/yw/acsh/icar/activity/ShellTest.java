/*
 * Tests the screen's shell: the back, more and pano buttons, the buttons that depend on the model,
 * the back-key quit dialog and the foreground Alert service. Each test writes a session with a
 * loginType and a model before it opens the screen.
 */
package com.yw.acsh.icar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.yw.acsh.icar.R;
import com.yw.acsh.icar.service.Alert;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ShellTest extends ScreenTest {

	/**
	 * getNextStartedActivity takes the intent off a queue, so each call returns the next activity
	 * started since the previous call; if none was started it is null and this line throws.
	 */
	private String nextStarted() {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void backOpensHomeAndMoreOpensSetting() {
		login(1, 0);
		open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.refresh).getVisibility());
		activity.findViewById(R.id.back).performClick();
		assertEquals(Home.class.getName(), nextStarted());
		activity.findViewById(R.id.more).performClick();
		assertEquals(Setting.class.getName(), nextStarted());
	}

	/**
	 * The pano view follows the default Locale: the default opens PanoViewG, while
	 * SIMPLIFIED_CHINESE, on a freshly built activity, opens PanoViewB.
	 */
	@Test
	public void panoOpensTheViewOfTheMapType() {
		login(1, 0);
		open().findViewById(R.id.pano).performClick();
		assertEquals(PanoViewG.class.getName(), nextStarted());
		close();
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		open().findViewById(R.id.pano).performClick();
		assertEquals(PanoViewB.class.getName(), nextStarted());
	}

	/**
	 * Model 7 hides the panoView button. Model 493 shows it, and a click on it opens Audio.
	 */
	@Test
	public void audioButtonShowsForItsModelsAndOpensAudio() {
		login(1, 7);
		assertEquals(View.GONE, open().findViewById(R.id.panoView).getVisibility());
		close();
		login(1, 493);
		open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.panoView).getVisibility());
		activity.findViewById(R.id.panoView).performClick();
		assertEquals(Audio.class.getName(), nextStarted());
	}

	@Test
	public void backKeyAsksBeforeQuitting() {
		login(1, 0);
		open();
		// The token is written after open, so the test checks only what the quit dialog does to
		// it.
		app.getSharedPreferences("session", 0).edit().putString("token", "t1").commit();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button must leave the screen running and the token unchanged.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("the dialog to close", () -> !dialog.isShowing());
		assertFalse(activity.isFinishing());
		assertEquals("t1", app.getSharedPreferences("session", 0).getString("token", null));

		// A second back press shows a new dialog, which getLatestDialog then returns.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the screen to finish", activity::isFinishing);
		// Quitting leaves an empty token rather than removing the key, and it stops the Alert
		// service.
		assertEquals("", app.getSharedPreferences("session", 0).getString("token", null));
		assertEquals(Alert.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void alertRunsInTheForeground() {
		login(1, 0);
		// Robolectric only records started services, so the test builds Alert from the recorded
		// intent, with flags 0 and start id 1.
		Intent started = shadowOf(open()).getNextStartedService();
		Alert alert = Robolectric.buildService(Alert.class, started).create().startCommand(0, 1).get();
		Notification notification = shadowOf(alert).getLastForegroundNotification();
		assertEquals(app.getString(R.string.alertRunning), notification.extras.getString(Notification.EXTRA_TEXT));
		assertFalse(shadowOf(alert).isForegroundStopped());
	}
}
