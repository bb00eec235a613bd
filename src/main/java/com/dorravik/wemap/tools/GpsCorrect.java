/*
 * Converts coordinates with closed-form formulas, always in {lat, lon} order. transform shifts a
 * point inside a fixed latitude-longitude box by polynomial-plus-sine terms centred on longitude
 * 105, latitude 35. bd2gcj removes a small polar shift.
 */
package com.dorravik.wemap.tools;

/**
 * 坐标纠偏：WGS-84转GCJ-02（火星坐标），BD-09转GCJ-02
 */
public class GpsCorrect {

	static final double PI = 3.14159265358979324;
	static final double X_PI = PI * 3000.0 / 180.0;
	static final double A = 6378245.0;
	static final double EE = 0.00669342162296594323;

	/**
	 * WGS-84转GCJ-02，返回{lat, lon}；国外坐标不变
	 */
	public static double[] transform(double wgLat, double wgLon) {
		// Example: latitude 48.85, longitude 2.35 fails the longitude bound and comes back
		// unchanged.
		if (outOfChina(wgLat, wgLon)) {
			return new double[] { wgLat, wgLon };
		}
		double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
		double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
		double radLat = wgLat / 180.0 * PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// The offsets become degrees by dividing by a radius times pi/180. Latitude uses the
		// meridian radius A(1-EE)/W³ and longitude uses A/W times cos(lat), where magic holds W².
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
		return new double[] { wgLat + dLat, wgLon + dLon };
	}

	/**
	 * BD-09转GCJ-02，参数与返回均为{lat, lon}
	 */
	public static double[] bd2gcj(double[] bd) {
		// bd holds lat at index 0 and lon at index 1, so x is the shifted longitude and y the
		// shifted latitude. The sine part of the result is therefore latitude.
		double x = bd[1] - 0.0065, y = bd[0] - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new double[] { z * Math.sin(theta), z * Math.cos(theta) };
	}

	static boolean outOfChina(double lat, double lon) {
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}
}
