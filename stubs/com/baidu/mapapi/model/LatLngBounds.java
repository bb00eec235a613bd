// Stand-in for the Baidu map SDK's LatLngBounds: the box around the included points.
package com.baidu.mapapi.model;

public final class LatLngBounds {
	public final LatLng northeast, southwest;

	LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	public LatLng getCenter() {
		return new LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2);
	}

	public static final class Builder {
		private double n = -90, s = 90, e = -180, w = 180;
		private boolean any;

		public Builder include(LatLng p) {
			if (p == null) return this;
			n = Math.max(n, p.latitude);
			s = Math.min(s, p.latitude);
			e = Math.max(e, p.longitude);
			w = Math.min(w, p.longitude);
			any = true;
			return this;
		}

		/** Null when no point was included. */
		public LatLngBounds build() {
			return any ? new LatLngBounds(new LatLng(n, e), new LatLng(s, w)) : null;
		}
	}
}
