// Stand-in for Google Play services maps' StreetViewPanorama: the position it shows.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class StreetViewPanorama {
	private LatLng position;

	StreetViewPanorama(LatLng position) {
		this.position = position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	/** The position shown (stand-in accessor for tests; the SDK reports it through getLocation). */
	public LatLng getPosition() {
		return position;
	}
}
