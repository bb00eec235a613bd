// Stand-in for the Baidu map SDK's Polyline: its points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {
	private volatile List<LatLng> points;

	Polyline(List<LatLng> points) {
		setPoints(points);
	}

	public List<LatLng> getPoints() {
		return points;
	}

	/**
	 * Null or short lists pass here; the real SDK throws.
	 */
	public void setPoints(List<LatLng> points) {
		this.points = points == null ? new ArrayList<LatLng>() : new ArrayList<>(points);
	}
}
