// Stand-in for Google Play services maps' Polygon: a polygon the map keeps until removed or cleared.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
	private final List<Object> owner;
	private final List<LatLng> points;

	public Polygon(List<Object> owner, PolygonOptions o) {
		this.owner = owner;
		points = new ArrayList<LatLng>(o.points);
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public void remove() {
		owner.remove(this);
	}
}
