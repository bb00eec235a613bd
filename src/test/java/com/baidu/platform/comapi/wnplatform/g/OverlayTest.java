/*
 * Checks how many markers the navigation map holds after each call and what one waypoint label
 * reads. tearDown clears both marker sets so counts do not carry into the next test.
 */
package com.baidu.platform.comapi.wnplatform.g;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.platform.comapi.walknavi.c_2;
import com.baidu.platform.comapi.wnplatform.a_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The overlay classes the map SDK's walking navigation calls. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

	Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		a.b().c();
		b.b().removeAll();
	}

	/**
	 * Counts all overlays on the map, whichever call added them.
	 */
	int markers() {
		return c_2.a().t().a().getMap().getOverlays().size();
	}

	@Test
	public void turnMarkersOnlyForValidKinds() {
		// Three points with kinds 1, 99 and 7 are expected to leave two markers, the second at
		// latitude 41. So the point with kind 99 gets none.
		a.b().a(activity, new int[] { 116, 117, 118 }, new int[] { 39, 40, 41 }, new int[] { 1, 99, 7 });
		assertEquals(2, markers());
		assertEquals(41.0, ((Marker) c_2.a().t().a().getMap().getOverlays().get(1)).getPosition().latitude, 0);
		// A second call with one point expects a single marker, so the earlier markers must not
		// remain.
		a.b().a(activity, new int[] { 116 }, new int[] { 39 }, new int[] { 2 });
		assertEquals(1, markers());
	}

	@Test
	public void waypointLabelIsItsNumberInModeTwoElseWay() throws Exception {
		// label is private, so the test reads it through reflection.
		Field label = b.class.getDeclaredField("label");
		label.setAccessible(true);
		a_2.a().a(0);
		b.b().a(activity, new int[] { 116, 117 }, new int[] { 39, 40 }, new int[] { 4, 5 });
		assertEquals(2, markers());
		assertEquals("途", ((TextView) label.get(b.b())).getText().toString());
		a_2.a().a(2);
		b.b().a(activity, new int[] { 116 }, new int[] { 39 }, new int[] { 5 });
		assertEquals("5", ((TextView) label.get(b.b())).getText().toString());
	}
}
