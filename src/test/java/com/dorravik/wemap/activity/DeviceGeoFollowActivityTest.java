/*
 * Picks Google maps and a one-second follow interval, opens the follow screen from cell 1 of
 * MainGPSGridActivity, and checks DeviceGeoFollowActivity. After the second poll the camera sits
 * on the second point of the line, and the address panel shows the geocoder's text for that point.
 * Switching to device 1 moves the camera near latitude 22.54 with a 南山区科技园 address, and navigation
 * starts a Google Maps intent with that address as daddr. The finally block pauses, stops and
 * destroys the controller even when an assertion fails, which ends the polling.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import com.dorravik.wemap.AppHarness;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/** Follow on the Google map: opened from the grid, the device marker and line, navigation. */
@RunWith(RobolectricTestRunner.class)
public class DeviceGeoFollowActivityTest {

	@Test
	public void gridOpensItOnGoogleAndItFollowsTheDeviceMarker() {
		AppHarness.reset();
		AppHarness.login("test", "123456");
		SPUtil sp = SPUtil.getDefault(RuntimeEnvironment.getApplication());
		// The map is chosen by its Chinese name, and with it the grid's follow cell starts the
		// Google activity.
		sp.setValue("map", "谷歌地图");
		// follow_date "1" makes the polls one second apart, so the second point arrives within a
		// waitFor.
		sp.setValue("follow_date", "1");
		MainGPSGridActivity grid = Robolectric.buildActivity(MainGPSGridActivity.class).setup().get();
		GridView gv = (GridView) grid.findViewById(R.id.main_grid);
		// Cell 1 is built through the adapter and its lyt view is clicked, as a tap would do.
		gv.getAdapter().getView(1, null, gv).findViewById(R.id.lyt).performClick();
		Intent next = shadowOf(grid).getNextStartedActivity();
		assertEquals(DeviceGeoFollowActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<DeviceGeoFollowActivity> c = Robolectric.buildActivity(DeviceGeoFollowActivity.class, next).setup();
		DeviceGeoFollowActivity a = c.get();
		GoogleMap map = a.mMapView.getMap();
		try {
			// the second poll: the camera follows 小宝's marker to the end of the line
			AppHarness.waitFor(() -> a.points.size() > 1);
			assertEquals("小宝", a.mBarAction.getText().toString());
			// The expected address is this target formatted as latitude,longitude with five
			// decimals plus 附近, for example 39.98300,116.31050 附近.
			LatLng at = map.getCameraPosition().target;
			assertEquals(at, a.points.get(1));
			// 小宝's record holds no address: the panel shows the one the geocoder gives for the marker's position
			AppHarness.waitFor(() -> a.mAddress.getText().toString().contains(String.format(Locale.US, "%.5f,%.5f 附近",
					at.latitude, at.longitude)));

			a.findViewById(R.id.actionbar_action).performClick();
			((ListView) a.mPopupMenu.getContentView().findViewById(R.id.lv_list_popup)).performItemClick(null, 1, 1);
			AppHarness.waitFor(() -> a.mAddress.getText().toString().contains("南山区科技园"));
			// 0.01 degrees of tolerance for the camera's latitude after the switch.
			assertEquals(22.54, map.getCameraPosition().target.latitude, 0.01);
			a.findViewById(R.id.tv_navigation).performClick();
			Intent navi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Uri.encode percent-encodes the Chinese address, so the data string holds its UTF-8
			// escapes.
			assertEquals("http://maps.google.com/maps?daddr=" + Uri.encode("广东省深圳市南山区科技园"), navi.getDataString());
		} finally {
			c.pause().stop().destroy();
		}
	}
}
