/*
 * A mutable description of one map pin: its id, position, icon, anchor, info text and tap
 * listener. Each has a plain getter and setter with no checks.
 */
package com.yw.map;

import android.graphics.Bitmap;

public class Marker {

	public interface MarkerClickListener {
		/**
		 * Called with the marker that was tapped.
		 */
		void onMarkerClick(Marker marker);
	}

	/**
	 * MapFragment keys markers by this id, so adding a marker whose id matches another replaces
	 * that one.
	 */
	private String				id;
	private GeoPoint			position;
	private Bitmap				icon;
	/**
	 * Starts as the shared DEFAULT_ANCHOR array, which centres the icon on the position.
	 */
	private float[]				anchor	= MapConstants.DEFAULT_ANCHOR;
	private String				info;
	private MarkerClickListener	clickListener;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public GeoPoint getPosition() {
		return position;
	}

	public void setPosition(GeoPoint position) {
		this.position = position;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public float[] getAnchor() {
		return anchor;
	}

	public void setAnchor(float[] anchor) {
		this.anchor = anchor;
	}

	/** The text of the marker's info window. */
	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public MarkerClickListener getOnMarkerClickListener() {
		return clickListener;
	}

	public void setOnMarkerClickListener(MarkerClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
