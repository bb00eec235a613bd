// Stand-in for the Baidu map SDK's BaiduMap: keeps overlays, status, type and listeners and fires them on the main thread,
// status changes once its MapView has been laid out (has its size).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	private static final float MIN = 3, MAX = 21;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private final MapView view;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<Overlay> overlays = new ArrayList<>();
	private final UiSettings ui = new UiSettings();
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	private int type = MAP_TYPE_NORMAL;
	private View info;
	private OnMarkerClickListener markerL;
	private OnMapClickListener clickL;
	private OnMapStatusChangeListener statusL;
	private OnMapLoadedCallback loadedL;
	private Runnable held;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.newOverlay();
		o.map = this;
		synchronized (overlays) {
			overlays.add(o);
		}
		return o;
	}

	void remove(Overlay o) {
		synchronized (overlays) {
			overlays.remove(o);
		}
	}

	/** The overlays on the map, in the order added (stand-in accessor for tests and examples). */
	public List<Overlay> getOverlays() {
		synchronized (overlays) {
			return new ArrayList<>(overlays);
		}
	}

	public void clear() {
		for (Overlay o : getOverlays()) o.remove();
		hideInfoWindow();
	}

	/**
	 * Adds the view at the layout's top-left and ignores the window's position and yOffset; the
	 * real SDK places it above the given point.
	 */
	public void showInfoWindow(InfoWindow w) {
		hideInfoWindow();
		info = w.view;
		if (info.getParent() == null)
			view.addView(info, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	public void hideInfoWindow() {
		if (info != null && info.getParent() == view) view.removeView(info);
		info = null;
	}

	public void setMapType(int type) {
		this.type = type;
	}

	public int getMapType() {
		return type;
	}

	/**
	 * Empty here; the real SDK turns on its location layer.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public float getMaxZoomLevel() {
		return MAX;
	}

	public float getMinZoomLevel() {
		return MIN;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public Projection getProjection() {
		return new Projection(status, view.w(), view.h());
	}

	public UiSettings getUiSettings() {
		return ui;
	}

	public void setMapStatus(MapStatusUpdate u) {
		apply(u);
	}

	/**
	 * Jumps at once, like setMapStatus; the real SDK animates the change.
	 */
	public void animateMapStatus(MapStatusUpdate u) {
		apply(u);
	}

	private void apply(MapStatusUpdate u) {
		MapStatus s = u.apply(status, view.w(), view.h());
		status = new MapStatus(s.target, Math.max(MIN, Math.min(MAX, s.zoom)));
		final MapStatus now = status;
		// All three callbacks fire together with the final status; in the real SDK they follow the
		// gesture or animation.
		Runnable r = () -> {
			OnMapStatusChangeListener l = statusL;
			if (l == null) return;
			l.onMapStatusChangeStart(now);
			l.onMapStatusChange(now);
			l.onMapStatusChangeFinish(now);
		};
		if (view.laidOut) main.post(r);
		else held = r;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerL = l;
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		clickL = l;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
		statusL = l;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback l) {
		loadedL = l;
		if (view.laidOut) main.post(this::loaded);
	}

	void loaded() {
		Runnable r = held;
		held = null;
		if (r != null) r.run();
		if (loadedL != null) loadedL.onMapLoaded();
	}

	/** A tap at view pixel (x, y): the nearest marker within 24 px, else the map point there. */
	void tap(float x, float y) {
		Projection p = getProjection();
		Marker hit = null;
		double best = 24 * 24;
		for (Overlay o : getOverlays()) {
			if (!(o instanceof Marker) || ((Marker) o).getPosition() == null) continue;
			Point q = p.toScreenLocation(((Marker) o).getPosition());
			double d = (q.x - x) * (q.x - x) + (q.y - y) * (q.y - y);
			if (d <= best) {
				best = d;
				hit = (Marker) o;
			}
		}
		if (hit != null && markerL != null) markerL.onMarkerClick(hit);
		else if (clickL != null) clickL.onMapClick(p.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
	}
}
