// Stand-in for the Baidu map SDK's Projection: Web-Mercator (256 px world at zoom 0) around the map centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class Projection {
	private final double cx, cy, scale;
	private final int w, h;

	Projection(MapStatus s, int w, int h) {
		cx = x(s.target.longitude);
		cy = y(s.target.latitude);
		scale = 256 * Math.pow(2, s.zoom);
		this.w = w;
		this.h = h;
	}

	static double x(double lon) {
		return (lon + 180) / 360;
	}

	static double y(double lat) {
		double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	public Point toScreenLocation(LatLng p) {
		return new Point((int) Math.round(w / 2.0 + (x(p.longitude) - cx) * scale),
				(int) Math.round(h / 2.0 + (y(p.latitude) - cy) * scale));
	}

	public LatLng fromScreenLocation(Point p) {
		double wx = cx + (p.x - w / 2.0) / scale, wy = cy + (p.y - h / 2.0) / scale;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
	}

	/** The largest zoom at which the bounds fit a w x h view. */
	static float fitZoom(LatLngBounds b, int w, int h) {
		double dx = Math.abs(x(b.northeast.longitude) - x(b.southwest.longitude)) * 256;
		double dy = Math.abs(y(b.northeast.latitude) - y(b.southwest.latitude)) * 256;
		return (float) (Math.min(Math.log(w / dx), Math.log(h / dy)) / Math.log(2));
	}
}
