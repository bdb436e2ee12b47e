/*
 * Holds the default anchor that every new Marker starts with.
 */
package com.yw.map;

public class MapConstants {

	/** The icon's centre sits on the position, as fractions of its width and height. */
	public static final float[]	DEFAULT_ANCHOR	= { 0.5f, 0.5f };
}
