// Stand-in for the Baidu search SDK's GeoCoder: answers reverse geocoding from the coordinates, later on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {
	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) {
		listener = l;
	}

	/** False after destroy(); a request made before destroy() is still answered. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (destroyed) return false;
		final OnGetGeoCoderResultListener l = listener;
		final ReverseGeoCodeResult r = new ReverseGeoCodeResult(option == null ? null : option.location);
		if (l != null) main.post(() -> l.onGetReverseGeoCodeResult(r));
		return true;
	}

	public void destroy() {
		destroyed = true;
	}
}
