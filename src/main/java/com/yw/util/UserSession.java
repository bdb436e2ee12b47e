/*
 * Reads the login's values from the private session preferences, each getter giving a fixed
 * default when its key is absent; only the token is written here. getInstance builds a new wrapper
 * on each call, over the same preferences file.
 */
package com.yw.util;

import android.content.Context;
import android.content.SharedPreferences;

/** What the login leaves for the screens: the chosen device and the user's settings. */
public class UserSession {

	private final SharedPreferences	preferences;

	private UserSession(Context context) {
		preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
	}

	public static UserSession getInstance(Context context) {
		return new UserSession(context);
	}

	public int getDeviceId() {
		// Gives 0 when no device id was stored.
		return preferences.getInt("deviceId", 0);
	}

	public String getDeviceName() {
		return preferences.getString("deviceName", "");
	}

	/** The user's offset from UTC, such as "+08:00". */
	public String getTimeZone() {
		return preferences.getString("timeZone", "+00:00");
	}

	/** 0 for a user account, 1 for a login with one device. */
	public int getLoginType() {
		return preferences.getInt("loginType", 0);
	}

	public int getDeviceModel() {
		return preferences.getInt("deviceModel", 0);
	}

	public boolean isAudioEnabled() {
		return preferences.getBoolean("audioEnabled", false);
	}

	public void setToken(String token) {
		// apply writes in the background, so this returns before the write reaches the disk.
		preferences.edit().putString("token", token).apply();
	}
}
