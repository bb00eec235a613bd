// Stand-in for Google Play services maps' PolygonOptions.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	float strokeWidth = 10;
	int strokeColor = 0xff000000, fillColor;

	public PolygonOptions addAll(Iterable<LatLng> pts) {
		for (LatLng p : pts)
			points.add(p);
		return this;
	}

	public PolygonOptions strokeWidth(float w) {
		strokeWidth = w;
		return this;
	}

	public PolygonOptions strokeColor(int c) {
		strokeColor = c;
		return this;
	}

	public PolygonOptions fillColor(int c) {
		fillColor = c;
		return this;
	}
}
