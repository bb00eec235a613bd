package com.baidu.platform.comapi.wnplatform.g;

import android.app.Activity;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.walknavi.c_2;
import com.baidu.platform.comapi.wnplatform.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The map SDK's part, as its walking navigation does it: hands route points to the two overlay
 * classes and prints the markers the navigation map then holds.
 * Run: mvn -q test -Dtest=NaviExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class NaviExample {

	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int[] lons = { 116, 117, 118 };
		int[] lats = { 39, 40, 41 };
		a.b().a(activity, lons, lats, new int[] { 1, 99, 7 });
		print("turn markers (kinds 1, 99, 7)");
		a.b().c();
		a_2.a().a(2);
		b.b().a(activity, lons, lats, new int[] { 1, 2, 3 });
		print("waypoint markers (mode 2, numbers 1, 2, 3)");
	}

	static void print(String title) {
		System.out.println(title + ":");
		for (Overlay o : c_2.a().t().a().getMap().getOverlays()) {
			System.out.println("  marker at " + ((Marker) o).getPosition());
		}
	}
}
