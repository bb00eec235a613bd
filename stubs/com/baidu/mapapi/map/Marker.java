// Stand-in for the Baidu map SDK's Marker: position, icon and rotation kept on the map.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	private volatile LatLng position;
	private volatile float rotate;
	private volatile BitmapDescriptor icon;

	Marker(LatLng position, BitmapDescriptor icon, float rotate, Bundle extraInfo) {
		this.position = position;
		this.icon = icon;
		this.rotate = rotate;
		this.extraInfo = extraInfo;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
	}
}
