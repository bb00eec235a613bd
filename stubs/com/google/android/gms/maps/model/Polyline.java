// Stand-in for Google Play services maps' Polyline: a line the map keeps until removed or cleared.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<LatLng> points;

	public Polyline(PolylineOptions o) {
		points = new ArrayList<LatLng>(o.points);
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}
}
