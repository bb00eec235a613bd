// Stand-in for the Baidu map SDK's MarkerOptions (anchor, flat and zIndex only affect drawing, which the stand-in does not do).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private BitmapDescriptor icon;
	private Bundle extraInfo;
	private float rotate;

	public MarkerOptions position(LatLng p) {
		position = p;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor d) {
		icon = d;
		return this;
	}

	public MarkerOptions extraInfo(Bundle b) {
		extraInfo = b;
		return this;
	}

	public MarkerOptions rotate(float r) {
		rotate = r;
		return this;
	}

	public MarkerOptions zIndex(int z) {
		return this;
	}

	public MarkerOptions flat(boolean f) {
		return this;
	}

	public MarkerOptions anchor(float x, float y) {
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Marker(position, icon, rotate, extraInfo);
	}
}
