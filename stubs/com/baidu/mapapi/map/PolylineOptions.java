// Stand-in for the Baidu map SDK's PolylineOptions (width and colour only affect drawing).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	private List<LatLng> points;

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	public PolylineOptions width(int width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Polyline(points);
	}
}
