// Stand-in for the Baidu map SDK's PolygonOptions (stroke and fill only affect drawing).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions extends OverlayOptions {
	private List<LatLng> points = new ArrayList<>();

	public PolygonOptions points(List<LatLng> points) {
		this.points = new ArrayList<>(points);
		return this;
	}

	public PolygonOptions stroke(Stroke stroke) {
		return this;
	}

	public PolygonOptions fillColor(int color) {
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Polygon(points);
	}
}
