// Stand-in for the Baidu map SDK's Polygon: its points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polygon extends Overlay {
	private final List<LatLng> points;

	Polygon(List<LatLng> points) {
		this.points = points;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
