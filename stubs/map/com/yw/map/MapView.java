/*
 * Draws MapFragment's lines, markers, phone dot and info window as plain shapes over a grid, with
 * no map tiles, unlike the SDK map views, which render tiles. A touch that moves under 8 dp clicks
 * the topmost marker under it, and a longer drag pans the camera through animateTo.
 */
package com.yw.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the map SDK's view (Google's or Baidu's renderer, which can't be had here). It draws
 * what MapFragment holds in plain shapes, with no tiles: a grid for the layer (orange for traffic),
 * the lines, the marker icons, the phone's dot and the open info window. A tap on a marker is its
 * click; a drag moves the camera.
 */
class MapView extends View {

	private final MapFragment	map;
	private final float			density;
	private final Paint			paint	= new Paint(Paint.ANTI_ALIAS_FLAG);
	private float				downX, downY;

	MapView(Context context, MapFragment map) {
		super(context);
		this.map = map;
		density = getResources().getDisplayMetrics().density;
	}

	/** Pixels across the whole world at the camera's zoom. */
	private double worldPixels() {
		return 256 * Math.pow(2, map.zoom) * density;
	}

	private PointF toScreen(GeoPoint point) {
		double world = worldPixels();
		return new PointF((float) ((MapFragment.worldX(point.getLng()) - MapFragment.worldX(map.target.getLng())) * world + getWidth() / 2.0),
				(float) ((MapFragment.worldY(point.getLat()) - MapFragment.worldY(map.target.getLat())) * world + getHeight() / 2.0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xf2, 0xef, 0xe6));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
		paint.setColor(map.layer == MapFragment.LAYER_TRAFFIC ? Color.rgb(0xff, 0x88, 0x00) : Color.rgb(0xd0, 0xcc, 0xc0));
		for (float d = 0; d < Math.max(getWidth(), getHeight()); d += 64 * density) {
			canvas.drawLine(d, 0, d, getHeight(), paint);
			canvas.drawLine(0, d, getWidth(), d, paint);
		}
		paint.setStrokeCap(Paint.Cap.ROUND);
		for (Polyline line : map.lines) {
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			for (int i = 1; i < line.getPoints().size(); i++) {
				PointF from = toScreen(line.getPoints().get(i - 1));
				PointF to = toScreen(line.getPoints().get(i));
				canvas.drawLine(from.x, from.y, to.x, to.y, paint);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		if (map.myLocation != null) {
			PointF me = toScreen(map.myLocation);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(me.x, me.y, 9 * density, paint);
			paint.setColor(Color.rgb(0x22, 0x66, 0xff));
			canvas.drawCircle(me.x, me.y, 6 * density, paint);
		}
		for (Marker marker : map.markers.values()) {
			PointF corner = iconCorner(marker);
			if (corner != null) {
				canvas.drawBitmap(marker.getIcon(), corner.x, corner.y, paint);
			}
		}
		if (map.infoMarker != null && map.infoMarker.getInfo() != null && map.infoMarker.getPosition() != null) {
			drawInfoWindow(canvas, map.infoMarker.getInfo().split("\n"), toScreen(map.infoMarker.getPosition()));
		}
	}

	private void drawInfoWindow(Canvas canvas, String[] lines, PointF at) {
		paint.setTextSize(12 * density);
		float lineHeight = 15 * density, pad = 6 * density, width = 0;
		for (String line : lines) {
			width = Math.max(width, paint.measureText(line));
		}
		float left = Math.max(0, Math.min(getWidth() - width - 2 * pad, at.x - width / 2 - pad));
		float top = Math.max(0, at.y - 20 * density - lines.length * lineHeight - 2 * pad);
		paint.setColor(Color.WHITE);
		canvas.drawRect(left, top, left + width + 2 * pad, top + lines.length * lineHeight + 2 * pad, paint);
		paint.setColor(Color.BLACK);
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], left + pad, top + pad + (i + 0.8f) * lineHeight, paint);
		}
	}

	/** Where the marker's icon starts on screen, its anchor on the position; null without both. */
	private PointF iconCorner(Marker marker) {
		Bitmap icon = marker.getIcon();
		if (icon == null || marker.getPosition() == null) {
			return null;
		}
		PointF at = toScreen(marker.getPosition());
		return new PointF(at.x - marker.getAnchor()[0] * icon.getWidth(), at.y - marker.getAnchor()[1] * icon.getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX, dy = event.getY() - downY;
			if (Math.hypot(dx, dy) < 8 * density) {
				tap(event.getX(), event.getY());
			}
			else {
				double world = worldPixels();
				MapUpdate update = new MapUpdate();
				update.setTarget(MapFragment.fromWorld(MapFragment.worldX(map.target.getLng()) - dx / world, MapFragment.worldY(map.target.getLat()) - dy / world));
				map.animateTo(update);
			}
		}
		return true;
	}

	private void tap(float x, float y) {
		List<Marker> markers = new ArrayList<>(map.markers.values());
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			PointF corner = iconCorner(marker);
			if (corner != null && x >= corner.x && y >= corner.y && x <= corner.x + marker.getIcon().getWidth() && y <= corner.y + marker.getIcon().getHeight()) {
				if (marker.getOnMarkerClickListener() != null) {
					marker.getOnMarkerClickListener().onMarkerClick(marker);
				}
				return;
			}
		}
	}
}
