/*
 * Groups the three callbacks MapFragment makes: after each camera move, on each location fix of
 * the phone, and with each reverse-geocode answer.
 */
package com.yw.map;

public class MapListeners {

	/** Told after each change of the camera, with the camera as it now is. */
	public interface MapStatusListener {
		void onMapStatusChangeFinish(MapUpdate mapStatusUpdate);
	}

	/** Told of each fix of the phone's own location. */
	public interface MyLocationListener {
		void onMyLocationChanged(GeoPoint geoPoint);
	}

	/** Told the address of a reverseGeocode call, "" when none was found. */
	public interface GeocodeListener {
		void onGeocode(String address);
	}
}
