/*
 * Zoom starts as NaN and target as null, the two values animateTo reads as unset, so a caller sets
 * only what should change.
 */
package com.yw.map;

/** A camera position; a move leaves whatever is not set as it was. */
public class MapUpdate {

	private GeoPoint	target;
	private float		zoom	= Float.NaN;

	public GeoPoint getTarget() {
		return target;
	}

	public void setTarget(GeoPoint target) {
		this.target = target;
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}
}
