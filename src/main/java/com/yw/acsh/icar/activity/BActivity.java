/*
 * Ties each screen's life to Application's list: onCreate adds it and onDestroy removes it, so the
 * list holds only screens that are still alive.
 */
package com.yw.acsh.icar.activity;

import android.app.Activity;
import android.os.Bundle;

import com.yw.util.Application;

/** The base of every screen: it registers with Application so that exitApp can finish it. */
public class BActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The screen leaves the list before the platform tears it down, so exitApp never finishes
		// a screen already being destroyed.
		Application.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
