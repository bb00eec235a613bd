// Stand-in for the Baidu location SDK's LocationClient: hands on the host's last known fix (GPS, else network) every scan span while started.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!started) return;
			deliver();
			if (option.scanSpan >= 1000) main.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener l) {
		if (!listeners.contains(l)) listeners.add(l);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Locates at once, then every scan span (1000 ms or more) until stop(). */
	public void start() {
		main.removeCallbacks(tick);
		started = true;
		main.post(tick);
	}

	public void stop() {
		started = false;
		main.removeCallbacks(tick);
	}

	private void deliver() {
		Location l = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (l == null) l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (RuntimeException e) {
			// no location service or no permission: no fix
		}
		if (l == null) return;
		LatLng p = new LatLng(l.getLatitude(), l.getLongitude());
		if ("gcj02".equalsIgnoreCase(option.coorType)) p = CoordinateConverter.wgsToGcj(p);
		else if ("bd09ll".equalsIgnoreCase(option.coorType)) p = CoordinateConverter.gcjToBd(CoordinateConverter.wgsToGcj(p));
		BDLocation b = new BDLocation(l, p.latitude, p.longitude);
		for (BDLocationListener x : new ArrayList<>(listeners)) x.onReceiveLocation(b);
	}
}
