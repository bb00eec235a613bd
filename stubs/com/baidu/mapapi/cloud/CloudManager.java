// Stand-in for the Baidu cloud search SDK's CloudManager: answers a reverse-geocode request from its location, on the main thread.
package com.baidu.mapapi.cloud;

import android.os.Handler;
import android.os.Looper;

public class CloudManager {
	private static final CloudManager INSTANCE = new CloudManager();
	private CloudListener listener;

	public static CloudManager getInstance() {
		return INSTANCE;
	}

	public void init(CloudListener l) {
		listener = l;
	}

	public boolean rgcSearch(CloudRgcInfo info) {
		final CloudListener l = listener;
		if (l == null || info == null) return false;
		final CloudRgcResult r = new CloudRgcResult();
		r.formatted_address = info.location;
		new Handler(Looper.getMainLooper()).post(() -> l.onGetCloudRgcResult(r, info.location == null ? 1 : 0));
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
