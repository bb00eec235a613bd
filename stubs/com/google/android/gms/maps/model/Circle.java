// Stand-in for Google Play services maps' Circle: a circle the map keeps until removed or cleared.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
	private final List<Object> owner;
	private final CircleOptions o;

	public Circle(List<Object> owner, CircleOptions o) {
		this.owner = owner;
		this.o = o;
	}

	public LatLng getCenter() {
		return o.center;
	}

	public double getRadius() {
		return o.radius;
	}

	public void remove() {
		owner.remove(this);
	}
}
