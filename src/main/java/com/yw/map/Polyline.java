/*
 * A line on the map: its colour, its width and the points it joins in order, all set freely with
 * no checks.
 */
package com.yw.map;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

	private int				color;
	private float			width;
	/**
	 * Starts empty. setPoints keeps the caller's list itself, so later changes to that list show
	 * in the line.
	 */
	private List<GeoPoint>	points	= new ArrayList<>();

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public List<GeoPoint> getPoints() {
		return points;
	}

	public void setPoints(List<GeoPoint> points) {
		this.points = points;
	}
}
