/*
 * Drives the tracking screen through ScreenTest. Each screen test logs in, reports a device
 * position and opens the screen, then moves the phone, clicks buttons or touches the map, and
 * checks the resulting text and camera. The last two tests call DistanceUtil and a detached
 * MapFragment directly, with no screen.
 */
package com.yw.acsh.icar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.view.MotionEvent;
import android.view.View;

import com.yw.acsh.icar.R;
import com.yw.map.GeoPoint;
import com.yw.map.MapFragment;
import com.yw.map.MapState;
import com.yw.map.MapUpdate;
import com.yw.map.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends ScreenTest {

	/** Opens the screen on a moving device at 31.2, 121.4 located by WiFi, the phone allowed its location. */
	private int openAtDevice() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		int id = login(1, 0);
		report(id, "lat", "31.2", "lng", "121.4", "isGPS", "2", "speed", "20");
		open();
		// Returns only once a marker is on the map, so every test starts with the device shown.
		waitFor("the device", () -> !MapState.markers(map()).isEmpty());
		return id;
	}

	private GeoPoint target() {
		return map().getMapStatus().getTarget();
	}

	private void drag(View view, float dx, float dy) {
		// Only a down and an up are sent, with no move events between them, so the view sees a
		// single jump of dx, dy.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
	}

	@Test
	public void distanceRowShowsMetresKmOrSameLocation() {
		openAtDevice();
		// 0.0005 degree north, about 56 m from the device, close enough to count as the same
		// location.
		phoneAt(31.2005, 121.4);
		waitFor("same location", () -> text(R.id.tvDistance).equals("Same location"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.distanceInfo).getVisibility());
		phoneAt(31.3, 121.4);
		// 0.1 degree north is about 11.1 km, shown rounded as 11km.
		waitFor("km", () -> text(R.id.tvDistance).equals("Distance: 11km"));
		phoneAt(31.2, 121.403);
		// 0.003 degree of longitude at latitude 31.2 is 0.003 × 111195 × cos 31.2 ≈ 285 m.
		waitFor("m", () -> text(R.id.tvDistance).equals("Distance: 285m"));
		phoneAt(51.5, -0.12);
		// A phone at 51.5, -0.12, thousands of kilometres away, hides the row.
		waitFor("no row", () -> activity.findViewById(R.id.distanceInfo).getVisibility() == View.GONE);
	}

	@Test
	public void viewModesFitFollowAndSnapBack() {
		openAtDevice();
		phoneAt(31.4, 121.6);
		waitFor("the phone", () -> activity.findViewById(R.id.distanceInfo).getVisibility() == View.VISIBLE);
		// The camera stays on the device when the phone first appears.
		assertEquals(31.2, target().getLat(), 1e-9);
		activity.findViewById(R.id.fitZoom).performClick();
		// Fitting centres the camera halfway between 121.4 and 121.6, since longitude maps
		// linearly to x.
		assertEquals(121.5, target().getLng(), 1e-6);
		assertTrue(map().getMapStatus().getZoom() < 16);

		activity.findViewById(R.id.myLocation).performClick();
		assertEquals(31.4, target().getLat(), 1e-9);
		// While the camera follows the phone, a drag leaves it on the phone.
		drag(map().getView(), 200, 50);
		assertEquals(31.4, target().getLat(), 1e-9);
		activity.findViewById(R.id.myLocation).performClick();
		// The second click stops the following, so this drag moves the camera; dragging right
		// moves the centre west.
		drag(map().getView(), 200, 50);
		assertTrue(target().getLng() < 121.6);

		activity.findViewById(R.id.deviceLocation).performClick();
		assertEquals(121.4, target().getLng(), 1e-9);
	}

	@Test
	public void zoomButtonsStopAtTheLimits() {
		openAtDevice();
		View up = activity.findViewById(R.id.zoomup), down = activity.findViewById(R.id.zoomdown);
		// The cap of 30 clicks ends the loop even if the button never becomes disabled.
		for (int i = 0; i < 30 && up.isEnabled(); i++) {
			up.performClick();
		}
		assertEquals(map().getMaxZoomLevel(), map().getMapStatus().getZoom(), 0);
		assertFalse(up.isEnabled());
		for (int i = 0; i < 30 && down.isEnabled(); i++) {
			down.performClick();
		}
		assertEquals(map().getMinZoomLevel(), map().getMapStatus().getZoom(), 0);
		assertTrue(up.isEnabled());
	}

	@Test
	public void trafficBoxSwitchesTheLayer() {
		openAtDevice();
		activity.findViewById(R.id.tv_traffic).performClick();
		assertEquals(MapFragment.LAYER_TRAFFIC, MapState.layer(map()));
		activity.findViewById(R.id.tv_traffic).performClick();
		assertEquals(MapFragment.LAYER_NORMAL, MapState.layer(map()));
	}

	@Test
	public void streetShowsTheDeviceInAnotherApp() {
		openAtDevice();
		// With activity checks on, no app can take the intent, so a toast appears instead of a
		// started activity.
		shadowOf(app).checkActivities(true);
		activity.findViewById(R.id.street).performClick();
		assertEquals(app.getString(R.string.toNavi), ShadowToast.getTextOfLatestToast());
		shadowOf(app).checkActivities(false);
		activity.findViewById(R.id.street).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("geo:31.2,121.4", view.getDataString());
	}

	@Test
	public void markerTapOpensItsInfoWindow() {
		openAtDevice();
		// Hides any open window, so the tap has to be what opens it.
		map().showInfoWindow(null);
		View view = map().getView();
		// The camera is on the device, so the view's centre is where its marker sits.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		assertSame(MapState.markers(map()).get(0), MapState.infoMarker(map()));
	}

	@Test
	public void addressComesFromTheGeocoderAndAnEmptyOneHides() {
		int id = openAtDevice();
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, "1 Bund Road");
		shadowOf(MapState.geocoder(map())).setFromLocation(List.of(address));
		activity.findViewById(R.id.refresh).performClick();
		// The address line is shown after the device name, Car followed by its id, and a colon.
		waitFor("the address", () -> text(R.id.tv_GPRS).equals("Car" + id + ":1 Bund Road"));
		// An empty result list makes reverseGeocode answer with no address, which hides the row.
		shadowOf(MapState.geocoder(map())).setFromLocation(new ArrayList<>());
		activity.findViewById(R.id.refresh).performClick();
		waitFor("no address", () -> activity.findViewById(R.id.tv_GPRS).getVisibility() == View.GONE);
	}

	@Test
	public void distanceIsAlongTheGreatCircle() {
		// One degree of arc is 6371008.8 × π / 180 ≈ 111195 m, whether along the equator or along
		// a meridian.
		assertEquals(111195, DistanceUtil.getDistance(0, 0, 0, 1), 1);
		assertEquals(111195, DistanceUtil.getDistance(10, 20, 11, 20), 1);
		// Half the circumference, π × 6371008.8 ≈ 20015114 m, where a reaches 1.
		assertEquals(20015114, DistanceUtil.getDistance(0, 0, 0, 180), 1);
	}

	@Test
	public void fitPointsAndZoomStayWithinTheMap() {
		// Never attached, so there is no view and the 320 by 400 dp default size is used.
		MapFragment map = MapFragment.newInstance();
		List<MapUpdate> told = new ArrayList<>();
		map.setOnFMapStatusChangedListener(told::add);
		// A single point fits at the maximum zoom.
		map.fitPoints(List.of(new GeoPoint(10, 20)));
		assertEquals(20, map.getMapStatus().getTarget().getLng(), 1e-9);
		assertEquals(map.getMaxZoomLevel(), map.getMapStatus().getZoom(), 0);
		// 1 degree of longitude is 256 / 360 dp at zoom 0; 80% of 320 dp takes it to zoom 8.
		map.fitPoints(List.of(new GeoPoint(0, 0), new GeoPoint(0, 1)));
		assertEquals(0.5, map.getMapStatus().getTarget().getLng(), 1e-9);
		assertEquals(8, map.getMapStatus().getZoom(), 0);
		// Zoom 0 is clamped up to the minimum of 3.
		map.zoomTo(0);
		assertEquals(map.getMinZoomLevel(), map.getMapStatus().getZoom(), 0);
		// One status call for each of the two fits and one for the zoom.
		assertEquals(3, told.size());
	}
}
