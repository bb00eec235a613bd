// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and/or zoom applied to a MapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
	LatLng target;
	float zoom = Float.NaN, by;
	LatLngBounds bounds;

	MapStatus apply(MapStatus s, int w, int h) {
		if (bounds != null) return new MapStatus(bounds.getCenter(), Projection.fitZoom(bounds, w, h));
		return new MapStatus(target != null ? target : s.target, Float.isNaN(zoom) ? s.zoom + by : zoom);
	}
}
