// Stand-in for the Baidu location SDK's BDLocation: a host fix in the requested coordinate type.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final double latitude, longitude;
	private final String time;
	private final int locType, satellites;
	private final float radius, speed, direction;

	BDLocation(Location l, double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(l.getTime()));
		// This stub only reports 61 or 161, while the Baidu SDK also returns other location type
		// codes.
		locType = LocationManager.GPS_PROVIDER.equals(l.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
		satellites = l.getExtras() != null ? l.getExtras().getInt("satellites") : 0;
		radius = l.getAccuracy();
		speed = l.getSpeed() * 3.6f;
		direction = l.getBearing();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
	}

	public float getRadius() {
		return radius;
	}

	/** km/h. */
	public float getSpeed() {
		return speed;
	}

	public int getSatelliteNumber() {
		return satellites;
	}

	public float getDirection() {
		return direction;
	}

	/** No address service here. */
	public String getAddrStr() {
		return null;
	}

	public int getOperators() {
		return 0;
	}
}
