// Stand-in for the Baidu walk-navigation engine's holder: c_2.a().t().a() is the navigation MapView, made on the application context.
package com.baidu.platform.comapi.walknavi;

import android.content.Context;

import com.baidu.mapapi.map.MapView;

public class c_2 {
	private static final c_2 INSTANCE = new c_2();
	private static Context context;
	private final Holder holder = new Holder();

	/** Called by SDKInitializer.initialize. */
	public static void init(Context c) {
		context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
	}

	public static c_2 a() {
		return INSTANCE;
	}

	public Holder t() {
		return holder;
	}

	public static class Holder {
		private MapView mapView;

		public synchronized MapView a() {
			if (mapView == null) {
				if (context == null) throw new IllegalStateException("SDKInitializer.initialize was not called");
				mapView = new MapView(context);
			}
			return mapView;
		}
	}
}
