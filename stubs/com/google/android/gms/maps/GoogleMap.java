// Stand-in for Google Play services maps' GoogleMap (a renderer): keeps shapes, camera, type and listeners; fires them as a map would.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Shapes are kept in one list, newest last, so a tap checks markers from the most recently added
 * down and reports only the first whose point lies within 24 dp; the real map hit-tests the drawn
 * icon. Every camera update clamps zoom to 2..21, where the real limits depend on place and map
 * type, and there is no bearing or tilt. Map type and UI switches are only stored, since nothing
 * is drawn.
 */
public class GoogleMap {
	public static final int MAP_TYPE_NONE = 0, MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2, MAP_TYPE_TERRAIN = 3, MAP_TYPE_HYBRID = 4;
	private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final MapView view;
	private final List<Object> shapes = new ArrayList<Object>();
	private final UiSettings ui = new UiSettings();
	private final Handler main = new Handler(Looper.getMainLooper());
	private LatLng target = new LatLng(0, 0);
	private float zoom = MIN_ZOOM;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean loaded;
	private OnMarkerClickListener markerListener;
	private OnMapClickListener clickListener;
	private OnMapLoadedCallback loadedCallback;
	private OnCameraChangeListener cameraListener;

	GoogleMap(MapView view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions o) {
		Marker m = new Marker(shapes, o);
		shapes.add(m);
		return m;
	}

	public Circle addCircle(CircleOptions o) {
		Circle c = new Circle(shapes, o);
		shapes.add(c);
		return c;
	}

	public Polygon addPolygon(PolygonOptions o) {
		Polygon p = new Polygon(shapes, o);
		shapes.add(p);
		return p;
	}

	public Polyline addPolyline(PolylineOptions o) {
		Polyline l = new Polyline(o);
		shapes.add(l);
		return l;
	}

	public void clear() {
		shapes.clear();
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	public void moveCamera(CameraUpdate u) {
		if (u.target != null)
			target = u.target;
		setZoom(Float.isNaN(u.zoom) ? zoom + u.zoomBy : u.zoom);
		cameraChanged();
	}

	private void setZoom(float z) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public UiSettings getUiSettings() {
		return ui;
	}

	public Projection getProjection() {
		return new Projection(target, zoom, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerListener = l;
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		clickListener = l;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener l) {
		cameraListener = l;
	}

	// Called back once, on the main thread, when the view has been laid out.
	public void setOnMapLoadedCallback(OnMapLoadedCallback c) {
		loadedCallback = c;
		if (loaded)
			fireLoaded();
	}

	void laidOut() {
		if (!loaded) {
			loaded = true;
			fireLoaded();
		}
	}

	private void fireLoaded() {
		main.post(new Runnable() {
			@Override
			public void run() {
				OnMapLoadedCallback c = loadedCallback;
				loadedCallback = null;
				if (c != null)
					c.onMapLoaded();
			}
		});
	}

	void cameraChanged() {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (cameraListener != null)
					cameraListener.onCameraChange(getCameraPosition());
			}
		});
	}

	// A drag by (dx, dy) pixels moves the content with the finger.
	void pan(float dx, float dy) {
		target = getProjection().fromScreenLocation(new Point(Math.round(view.getWidth() / 2f - dx), Math.round(view.getHeight() / 2f - dy)));
	}

	// A tap: the topmost marker within 24 dp, else the map at that point.
	void tap(float x, float y) {
		Projection p = getProjection();
		float r = 24 * view.getResources().getDisplayMetrics().density;
		for (int i = shapes.size() - 1; i >= 0; i--) {
			Object o = shapes.get(i);
			if (o instanceof Marker && ((Marker) o).getPosition() != null) {
				Point s = p.toScreenLocation(((Marker) o).getPosition());
				if (Math.hypot(s.x - x, s.y - y) <= r) {
					if (markerListener != null)
						markerListener.onMarkerClick((Marker) o);
					return;
				}
			}
		}
		if (clickListener != null)
			clickListener.onMapClick(p.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
	}
}
