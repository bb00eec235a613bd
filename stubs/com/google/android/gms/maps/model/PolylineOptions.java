// Stand-in for Google Play services maps' PolylineOptions (width and colour only affect drawing).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions addAll(Iterable<LatLng> pts) {
		for (LatLng p : pts)
			points.add(p);
		return this;
	}

	public PolylineOptions width(float w) {
		return this;
	}

	public PolylineOptions color(int c) {
		return this;
	}
}
