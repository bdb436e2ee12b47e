/*
 * Holds the app-wide singleton, set in onCreate, together with static caches and the list of open
 * screens. BActivity keeps that list current, and exitApp finishes every screen in it.
 */
package com.yw.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Application extends android.app.Application {

	/** The devices of the logged-in user, each with at least its id and model. */
	public static List<JSONObject>	cachedList	= new ArrayList<>();
	public static Map<String, Object>	cachedMap	= new HashMap<>();

	/**
	 * Null until onCreate runs, so getInstance returns null before the app has started.
	 */
	private static Application		instance;
	private final List<Activity>	activities	= new ArrayList<>();

	public static Application getInstance() {
		return instance;
	}

	public static JSONArray getDeviceArray() {
		// Wraps the cached objects in a new array on each call.
		return new JSONArray(cachedList);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every open screen. */
	public void exitApp() {
		// finish can lead to removeActivity on this same list, so the loop walks a copy to keep
		// the list from changing under its iterator.
		for (Activity activity : new ArrayList<>(activities)) {
			activity.finish();
		}
		// Cleared at once, rather than waiting for each screen's onDestroy to remove it.
		activities.clear();
	}
}
