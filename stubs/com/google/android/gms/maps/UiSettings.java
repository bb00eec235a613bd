// Stand-in for Google Play services maps' UiSettings: keeps the switches the app sets.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean compass = true, rotate = true, zoomControls = true;

	public void setCompassEnabled(boolean b) {
		compass = b;
	}

	public void setRotateGesturesEnabled(boolean b) {
		rotate = b;
	}

	public void setZoomControlsEnabled(boolean b) {
		zoomControls = b;
	}
}
