// Stand-in for Google Play services maps' StreetViewPanoramaOptions: the position to show.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class StreetViewPanoramaOptions {
	private LatLng position;

	public StreetViewPanoramaOptions position(LatLng p) {
		position = p;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
