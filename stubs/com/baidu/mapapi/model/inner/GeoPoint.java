// Stand-in for the Baidu map SDK's inner GeoPoint: a latitude/longitude pair.
package com.baidu.mapapi.model.inner;

public class GeoPoint {
	private final double latitude, longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
