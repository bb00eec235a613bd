// Stand-in for Google Play services maps' MarkerOptions.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	String title, snippet;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng p) {
		position = p;
		return this;
	}

	public MarkerOptions title(String t) {
		title = t;
		return this;
	}

	public MarkerOptions snippet(String s) {
		snippet = s;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor d) {
		icon = d;
		return this;
	}
}
