// Stand-in for the Baidu map SDK's OverlayManager: adds a set of overlays to a map and zooms to their markers.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap map;
	private final List<Overlay> added = new ArrayList<>();

	public OverlayManager(BaiduMap map) {
		this.map = map;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public abstract boolean onPolylineClick(Polyline polyline);

	public void addToMap() {
		for (Overlay o : added) o.remove();
		added.clear();
		List<OverlayOptions> l = getOverlayOptions();
		if (l != null) for (OverlayOptions o : l) added.add(map.addOverlay(o));
	}

	public void zoomToSpan() {
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		for (Overlay o : added) if (o instanceof Marker) b.include(((Marker) o).getPosition());
		LatLngBounds bounds = b.build();
		if (bounds != null) map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
	}
}
