// Stand-in for Google Play services maps' CameraUpdate: a new target and/or an absolute or relative zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target;
	final float zoom, zoomBy;

	CameraUpdate(LatLng target, float zoom, float zoomBy) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
	}
}
