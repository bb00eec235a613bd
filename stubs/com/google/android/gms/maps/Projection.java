// Stand-in for Google Play services maps' Projection: Web-Mercator (256 dp tiles) around the camera target, view centre at the target.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * A flat Web-Mercator mapping with no bearing or tilt, unlike the real projection of a rotated or
 * tilted camera.
 */
public final class Projection {
	private final double world, cx, cy, w, h;

	Projection(LatLng target, float zoom, int width, int height, float density) {
		world = 256 * density * Math.pow(2, zoom);
		cx = x(target.longitude);
		cy = y(target.latitude);
		w = width;
		h = height;
	}

	private double x(double lon) {
		return (lon + 180) / 360 * world;
	}

	private double y(double lat) {
		double s = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, lat))));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
	}

	public Point toScreenLocation(LatLng p) {
		return new Point((int) Math.round(x(p.longitude) - cx + w / 2), (int) Math.round(y(p.latitude) - cy + h / 2));
	}

	public LatLng fromScreenLocation(Point p) {
		double px = p.x - w / 2 + cx, py = p.y - h / 2 + cy;
		double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - py / world) * 2 * Math.PI)) - Math.PI / 2);
		return new LatLng(lat, px / world * 360 - 180);
	}
}
