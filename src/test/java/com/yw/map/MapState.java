/*
 * Shares the com.yw.map package, which lets tests read MapFragment's package-private fields.
 * markers copies the values into a new list, while lines returns the map's live list.
 */
package com.yw.map;

import java.util.ArrayList;
import java.util.List;

/** What the map holds, as its view draws it. */
public class MapState {

	public static List<Polyline> lines(MapFragment map) {
		return map.lines;
	}

	public static List<Marker> markers(MapFragment map) {
		return new ArrayList<>(map.markers.values());
	}

	public static Marker infoMarker(MapFragment map) {
		return map.infoMarker;
	}

	public static android.location.Geocoder geocoder(MapFragment map) {
		return map.geocoder;
	}

	public static int layer(MapFragment map) {
		return map.layer;
	}
}
