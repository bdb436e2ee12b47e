/*
 * Keeps the whole map state in plain fields that MapView reads when it draws: the markers by id,
 * the lines, the info-window marker, the camera target and zoom, the map type and layer, and the
 * phone's location. Every change sets a field and then calls redraw, which invalidates the view
 * only while one exists. Because of that, the state can be built before the view and survives when
 * the view is recreated. Every camera move passes through animateTo, which clamps the zoom and
 * tells the status listener. Location updates run only between onResume and onPause, and only when
 * they are enabled and permitted.
 */
package com.yw.map;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The map: its markers, lines, camera and layers, the phone's own location and the reverse
 * geocoder. It holds its state before it is attached; MapView draws it.
 */
public class MapFragment extends Fragment {

	public static final int					MAP_BAIDU		= 1;
	public static final int					MAP_GOOGLE		= 2;
	public static final int					LAYER_NORMAL	= 1;
	public static final int					LAYER_TRAFFIC	= 2;
	private static final float				MIN_ZOOM		= 3;
	private static final float				MAX_ZOOM		= 21;

	/**
	 * Keyed by marker id in insertion order: putting an id that is already there replaces the
	 * marker but keeps its first position, so the drawing order stays the order of first addition.
	 */
	final Map<String, Marker>				markers			= new LinkedHashMap<>();
	final List<Polyline>					lines			= new ArrayList<>();
	/**
	 * The marker whose info window is shown, or null when none is; removeMarkers resets it.
	 */
	Marker									infoMarker;
	/**
	 * The camera centre, which stays at 0, 0 until a move sets it.
	 */
	GeoPoint								target			= new GeoPoint(0, 0);
	float									zoom			= 12;
	/**
	 * Chosen from the locale once, when the fragment is built.
	 */
	int										mapType			= defaultMapType();
	int										layer			= LAYER_NORMAL;
	/**
	 * Null until the first location fix arrives.
	 */
	GeoPoint								myLocation;
	private boolean							myLocationEnabled;
	private boolean							featureEnabled;
	private MapView							mapView;
	private LocationManager					locationManager;
	private MapListeners.MapStatusListener	statusListener;
	private MapListeners.MyLocationListener	myLocationListener;
	private MapListeners.GeocodeListener	geocodeListener;
	/**
	 * One listener kept for the fragment's whole life, so removeUpdates unregisters the same
	 * object that requestLocationUpdates registered.
	 */
	private final LocationListener			locationListener	= this::onLocation;
	/**
	 * Null until onAttach, and reverseGeocode does nothing before then.
	 */
	Geocoder								geocoder;

	public static MapFragment newInstance() {
		return new MapFragment();
	}

	private static int defaultMapType() {
		// Baidu is chosen only when the lowercased locale string contains both zh and cn, as in
		// zh_CN; zh_TW or en_CN give Google.
		String locale = Locale.getDefault().toString().toLowerCase();
		return locale.contains("zh") && locale.contains("cn") ? MAP_BAIDU : MAP_GOOGLE;
	}

	/** The name of the map type that the tracking server takes. */
	public static String getMapTypeName() {
		// Being static, this goes by the locale alone, so setMapType on a fragment never changes
		// the name.
		return defaultMapType() == MAP_BAIDU ? "Baidu" : "Google";
	}

	public static GeoPoint toGeoPoint(double lat, double lng) {
		return new GeoPoint(lat, lng);
	}

	/** Web Mercator: the point's place across the world, from 0 (west) to 1 (east). */
	static double worldX(double lng) {
		// For example, lng 90 gives 270 / 360 = 0.75.
		return (lng + 180) / 360;
	}

	/** Web Mercator: from 0 (north) to 1 (south). */
	static double worldY(double lat) {
		double sin = Math.sin(Math.toRadians(lat));
		// The equator gives sin 0 and log 1 = 0, so y = 0.5; latitudes near ±85.05 reach 0 and 1,
		// and at ±90 the division makes y infinite.
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static GeoPoint fromWorld(double x, double y) {
		// The inverse of worldX and worldY; for example x 0.5, y 0.5 gives back 0, 0.
		return new GeoPoint(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Built from the application context, which outlives the activity; a non-null geocoder is
		// what lets reverseGeocode run.
		geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new view is made each time, and it reads this fragment's fields, so nothing is lost
		// when it is rebuilt.
		mapView = new MapView(getActivity(), this);
		return mapView;
	}

	@Override
	public void onDestroyView() {
		// With no view, redraw does nothing until the next onCreateView.
		mapView = null;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any earlier registration is dropped first, so repeated resumes never leave two.
		stopLocation();
		Activity activity = getActivity();
		// && binds tighter than ||, so the permission part stops only when neither fine nor coarse
		// location is granted; a disabled location or a detached fragment also stops here.
		if (!myLocationEnabled || activity == null || activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		// Every enabled provider gets updates every 1000 ms with no minimum distance, delivered on
		// the main thread. Meanwhile the loop keeps the newest last-known fix among the providers.
		for (String provider : locationManager.getProviders(true)) {
			locationManager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
			Location known = locationManager.getLastKnownLocation(provider);
			if (known != null && (last == null || known.getTime() > last.getTime())) {
				last = known;
			}
		}
		// Showing the newest stored fix at once gives a location before the first live update
		// arrives.
		if (last != null) {
			onLocation(last);
		}
	}

	@Override
	public void onPause() {
		stopLocation();
		super.onPause();
	}

	private void stopLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			// Nulling the manager marks updates as off, so a second call does nothing.
			locationManager = null;
		}
	}

	private void onLocation(Location location) {
		// Each fix replaces myLocation, then the view redraws and the listener hears of it.
		myLocation = new GeoPoint(location.getLatitude(), location.getLongitude());
		redraw();
		if (myLocationListener != null) {
			myLocationListener.onMyLocationChanged(myLocation);
		}
	}

	private void redraw() {
		if (mapView != null) {
			mapView.invalidate();
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		// Read only in onResume, so calling this while resumed does not start or stop updates
		// until the next resume.
		myLocationEnabled = enabled;
	}

	public void setFeatureEnabled(boolean enabled) {
		featureEnabled = enabled;
	}

	public void setOnFMapStatusChangedListener(MapListeners.MapStatusListener listener) {
		statusListener = listener;
	}

	public void setOnFMyLocationListener(MapListeners.MyLocationListener listener) {
		myLocationListener = listener;
	}

	public void setOnGeocodeListener(MapListeners.GeocodeListener listener) {
		geocodeListener = listener;
	}

	/** Adds the marker, or updates the one of the same id. */
	public void addMarker(Marker marker) {
		// A marker with no id is stored under the null key, so all such markers share one slot.
		markers.put(marker.getId(), marker);
		redraw();
	}

	public void removeMarkers() {
		markers.clear();
		// The info marker goes with the markers, so no window stays on a marker that is no longer
		// on the map.
		infoMarker = null;
		redraw();
	}

	public void addPolyline(Polyline line) {
		// Polyline does not override equals, so this check is by identity. Re-adding the same line
		// adds nothing but still redraws, so a caller can change a line's points and add it again
		// to refresh the map.
		if (!lines.contains(line)) {
			lines.add(line);
		}
		redraw();
	}

	/** Drops the markers, the lines and the info window. */
	public void clear() {
		lines.clear();
		// removeMarkers redraws once for both lists.
		removeMarkers();
	}

	public void showInfoWindow(Marker marker) {
		// Null hides the window.
		infoMarker = marker;
		redraw();
	}

	public MapUpdate getMapStatus() {
		// A fresh MapUpdate on every call, so changing it does not move the camera; the target is
		// shared, but a GeoPoint cannot change.
		MapUpdate status = new MapUpdate();
		status.setTarget(target);
		status.setZoom(zoom);
		return status;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	/** Moves the camera to what the update sets, the zoom kept within the limits. */
	public void animateTo(MapUpdate update) {
		// A null target or a NaN zoom, the MapUpdate defaults, leave that part of the camera as it
		// was.
		if (update.getTarget() != null) {
			target = update.getTarget();
		}
		if (!Float.isNaN(update.getZoom())) {
			// For example, zoom 25 becomes 21 and zoom 0 becomes 3.
			zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.getZoom()));
		}
		redraw();
		// The listener hears of every move, even one that changed nothing.
		if (statusListener != null) {
			statusListener.onMapStatusChangeFinish(getMapStatus());
		}
	}

	public void zoomTo(float zoom) {
		// Only the zoom is set, so the target stays where it is.
		MapUpdate update = new MapUpdate();
		update.setZoom(zoom);
		animateTo(update);
	}

	/** Centres the points and takes the closest whole zoom that shows them all. */
	public void fitPoints(List<GeoPoint> points) {
		// Min starts above max, so a single point gives a zero-sized box. An empty list leaves min
		// 1 and max 0: the spans are negative, the zoom comes out NaN and is kept, and the target
		// becomes 0, 0.
		double minX = 1, maxX = 0, minY = 1, maxY = 0;
		for (GeoPoint point : points) {
			minX = Math.min(minX, worldX(point.getLng()));
			maxX = Math.max(maxX, worldX(point.getLng()));
			minY = Math.min(minY, worldY(point.getLat()));
			maxY = Math.max(maxY, worldY(point.getLat()));
		}
		// Before the view is laid out, a phone's map of 320 by 400 dp is assumed.
		boolean laidOut = mapView != null && mapView.getWidth() > 0;
		// Pixel sizes are divided by density to get dp, the unit of the 256 dp world below.
		float density = laidOut ? mapView.getResources().getDisplayMetrics().density : 1;
		double width = laidOut ? mapView.getWidth() / density : 320;
		double height = laidOut ? mapView.getHeight() / density : 400;
		// A whole world is 256 dp wide at zoom 0 and doubles with each level; a fifth is margin.
		double scale = Math.min(0.8 * width / (256 * (maxX - minX)), 0.8 * height / (256 * (maxY - minY)));
		MapUpdate update = new MapUpdate();
		// The centre is the middle of the box in Mercator space, not the mean of the latitudes.
		update.setTarget(fromWorld((minX + maxX) / 2, (minY + maxY) / 2));
		// For two points on the equator one degree apart, the width gives 0.8 × 320 / (256 / 360)
		// = 360, the zero height gives infinity, and floor(log2 360) = 8.
		update.setZoom((float) Math.floor(Math.log(scale) / Math.log(2)));
		animateTo(update);
	}

	public int getMapType() {
		return mapType;
	}

	/** The map type (MAP_BAIDU, MAP_GOOGLE) and layer (LAYER_NORMAL, LAYER_TRAFFIC). */
	public void setMapType(int type, int layer) {
		// The values are stored as given, with no check against the constants.
		mapType = type;
		this.layer = layer;
		redraw();
	}

	/** Looks up the point's address off the main thread; the GeocodeListener gets it, or "". */
	public void reverseGeocode(GeoPoint point) {
		// Null before onAttach, so a call made before the fragment is attached is dropped and no
		// answer comes.
		if (geocoder == null) {
			return;
		}
		Handler main = new Handler(Looper.getMainLooper());
		// The geocoder may block on the network, so it runs on its own thread; the answer is
		// posted back to the main thread, where the listener runs.
		new Thread(() -> {
			String address = "";
			try {
				// Asks for one result and uses only its first address line.
				List<Address> found = geocoder.getFromLocation(point.getLat(), point.getLng(), 1);
				if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
					address = found.get(0).getAddressLine(0);
				}
			}
			catch (IOException e) {
				// A lookup failure leaves the address empty, so the listener still hears back.
				e.printStackTrace();
			}
			String answer = address;
			main.post(() -> {
				// The listener is read when the answer arrives, so one set after the call was made
				// still receives it.
				if (geocodeListener != null) {
					geocodeListener.onGeocode(answer);
				}
			});
		}).start();
	}
}
