// Stand-in for the Baidu map SDK's CoordinateConverter: WGS-84 -> GCJ-02 (Krasovsky offset, none outside China) -> BD-09.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
	public enum CoordType { GPS, COMMON }

	private static final double A = 6378245.0, EE = 0.00669342162296594323, X_PI = Math.PI * 3000.0 / 180.0;
	private CoordType from;
	private LatLng coord;

	public CoordinateConverter from(CoordType type) {
		from = type;
		return this;
	}

	public CoordinateConverter coord(LatLng p) {
		coord = p;
		return this;
	}

	/** BD-09 of the coordinate; null without a coordinate or type. */
	public LatLng convert() {
		if (coord == null || from == null) return null;
		return gcjToBd(from == CoordType.GPS ? wgsToGcj(coord) : coord);
	}

	public static LatLng wgsToGcj(LatLng p) {
		double lat = p.latitude, lon = p.longitude;
		if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) return p;
		double x = lon - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ wave(x) + (20.0 * sin(y, 1) + 40.0 * sin(y, 1 / 3.0)) * 2.0 / 3.0
				+ (160.0 * sin(y, 1 / 12.0) + 320.0 * sin(y, 1 / 30.0)) * 2.0 / 3.0;
		double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ wave(x) + (20.0 * sin(x, 1) + 40.0 * sin(x, 1 / 3.0)) * 2.0 / 3.0
				+ (150.0 * sin(x, 1 / 12.0) + 300.0 * sin(x, 1 / 30.0)) * 2.0 / 3.0;
		double rad = Math.toRadians(lat), magic = 1 - EE * Math.sin(rad) * Math.sin(rad), sq = Math.sqrt(magic);
		dLat = dLat * 180.0 / ((A * (1 - EE)) / (magic * sq) * Math.PI);
		dLon = dLon * 180.0 / (A / sq * Math.cos(rad) * Math.PI);
		return new LatLng(lat + dLat, lon + dLon);
	}

	public static LatLng gcjToBd(LatLng p) {
		double x = p.longitude, y = p.latitude;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double t = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		return new LatLng(z * Math.sin(t) + 0.006, z * Math.cos(t) + 0.0065);
	}

	private static double sin(double v, double k) {
		return Math.sin(v * k * Math.PI);
	}

	private static double wave(double x) {
		return (20.0 * sin(x, 6) + 20.0 * sin(x, 2)) * 2.0 / 3.0;
	}
}
