// Stand-in for the Baidu map SDK's MapStatusUpdateFactory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng target) {
		MapStatusUpdate u = new MapStatusUpdate();
		u.target = target;
		return u;
	}

	public static MapStatusUpdate newLatLngZoom(LatLng target, float zoom) {
		MapStatusUpdate u = newLatLng(target);
		u.zoom = zoom;
		return u;
	}

	/**
	 * Copies only target and zoom; a real MapStatus also carries rotation and overlook.
	 */
	public static MapStatusUpdate newMapStatus(MapStatus s) {
		return newLatLngZoom(s.target, s.zoom);
	}

	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		MapStatusUpdate u = new MapStatusUpdate();
		u.bounds = bounds;
		return u;
	}

	public static MapStatusUpdate zoomIn() {
		MapStatusUpdate u = new MapStatusUpdate();
		u.by = 1;
		return u;
	}

	public static MapStatusUpdate zoomOut() {
		MapStatusUpdate u = new MapStatusUpdate();
		u.by = -1;
		return u;
	}
}
