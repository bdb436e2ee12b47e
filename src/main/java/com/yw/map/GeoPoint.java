/*
 * An immutable pair of latitude and longitude. The map, geographic and Google getters all return
 * the same two stored values unchanged, with no conversion between them.
 */
package com.yw.map;

/**
 * A point in degrees. The map and the tracking server both use WGS-84, so the map's, the
 * geographic and Google's coordinates are the same.
 */
public class GeoPoint {

	private final double	lat;
	private final double	lng;

	public GeoPoint(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public double getGeoLat() {
		return lat;
	}

	public double getGeoLng() {
		return lng;
	}

	public double getGoogleLat() {
		return lat;
	}

	public double getGoogleLng() {
		return lng;
	}
}
