package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.dorravik.wemap.App;
import com.dorravik.wemap.AppHarness;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Follow on the Baidu map: the refresh, its address and the device switch. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFollowActivityTest {

	static <T> List<T> of(BaiduMap map, Class<T> type) {
		List<T> l = new ArrayList<T>();
		for (Overlay o : map.getOverlays())
			if (type.isInstance(o))
				l.add(type.cast(o));
		return l;
	}

	@Test
	public void refreshMovesTheMarkerAlongAGrowingLineAndFollowsTheSwitchedDevice() {
		AppHarness.reset();
		AppHarness.login("test", "123456");
		SPUtil.getDefault(RuntimeEnvironment.getApplication()).setValue("follow_date", "1");
		ActivityController<DeviceFollowActivity> c = Robolectric.buildActivity(DeviceFollowActivity.class).setup();
		DeviceFollowActivity a = c.get();
		BaiduMap map = a.mMapView.getMap();
		try {
			// the poll a second later extends the line to the new fix and the arrow leaves the old one
			AppHarness.waitFor(() -> !of(map, Polyline.class).isEmpty());
			AppHarness.waitFor(() -> of(map, Marker.class).stream().anyMatch(
					m -> !of(map, Polyline.class).get(of(map, Polyline.class).size() - 1).getPoints().contains(m.getPosition())));
			// the device sends no address: the reverse geocoder's shows
			assertTrue(a.mAddress.getText().toString().contains("附近"));

			int lines = of(map, Polyline.class).size();
			AppHarness.waitFor(() -> of(map, Polyline.class).size() > lines);
			a.findViewById(R.id.actionbar_action).performClick();
			((ListView) a.mPopupMenu.getContentView().findViewById(R.id.lv_list_popup)).performItemClick(null, 1, 1);
			assertEquals("爸爸的车", a.mBarAction.getText().toString());
			// Beijing cleared (the arrow ends its last Beijing steps first); each fix a device
			// marker, one arrow, a line from the second fix on
			AppHarness.waitFor(() -> a.mAddress.getText().toString().contains("南山区科技园")
					&& of(map, Marker.class).stream().allMatch(m -> m.getPosition().latitude < 30));
			assertEquals(of(map, Polyline.class).size() + 2, of(map, Marker.class).size());
		} finally {
			c.pause().stop().destroy();
		}
	}

	@Test
	public void withoutACurrentDeviceThePickedOneIsFollowedAndADueEastMoveEnds() {
		AppHarness.reset();
		AppHarness.login("test", "123456");
		App.curDevice = null;// as the device list leaves it when the current device is deleted
		SPUtil.getDefault(RuntimeEnvironment.getApplication()).setValue("follow_date", "60");
		ActivityController<DeviceFollowActivity> c = Robolectric.buildActivity(DeviceFollowActivity.class).setup();
		DeviceFollowActivity a = c.get();
		BaiduMap map = a.mMapView.getMap();
		try {
			a.findViewById(R.id.actionbar_action).performClick();
			((ListView) a.mPopupMenu.getContentView().findViewById(R.id.lv_list_popup)).performItemClick(null, 0, 0);
			AppHarness.waitFor(() -> of(map, Marker.class).size() == 2);
			assertTrue(a.refreshThread.isAlive());
			LatLng fix = a.polylines.get(0), east = new LatLng(fix.latitude, fix.longitude + 0.0001);
			a.moveMarker(east);
			AppHarness.waitFor(() -> of(map, Marker.class).stream().anyMatch(m -> east.equals(m.getPosition())));
		} finally {
			c.pause().stop().destroy();
		}
	}
}
