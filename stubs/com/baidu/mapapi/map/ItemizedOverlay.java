// Stand-in for the Baidu map SDK's ItemizedOverlay: puts items on the given MapView's BaiduMap and takes them off again.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay {
	private final MapView mapView;
	private final List<Overlay> items = new ArrayList<>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		this.mapView = mapView;
	}

	public void addItem(OverlayOptions item) {
		items.add(mapView.getMap().addOverlay(item));
	}

	public void removeAll() {
		for (Overlay o : items) o.remove();
		items.clear();
	}
}
