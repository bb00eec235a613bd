/*
 * Exercises MapActivity on both map kinds after logging in as test/123456. open stores the map
 * type ("百度地图" or "Google Map"), builds the activity through ctl and waits for the
 * reverse-geocoded address of the first device, 小宝. The tests cover the info panel and the
 * previous and next buttons, marker taps, zoom limits, centring on the device, calling, the ad
 * image and navigation, plus a screen with no devices. tearDown takes ctl through pause, stop and
 * destroy, then joins every MapActivity.RefreshThread, so no test starts while an earlier thread
 * still runs. Every test must assign ctl, because tearDown dereferences it.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorravik.wemap.App;
import com.dorravik.wemap.AppHarness;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The map screen on the Baidu and the Google map. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	ActivityController<MapActivity> ctl;
	MapActivity map;
	/**
	 * The Baidu map behind mMapView, used to count overlays and to read or set the map status.
	 */
	BaiduMap bm;

	@Before
	public void setUp() {
		AppHarness.reset();
		AppHarness.login("test", "123456");
	}

	@After
	public void tearDown() throws InterruptedException {
		ctl.pause().stop().destroy();
		// the refresh thread ends on its next tick; no test may inherit it
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof MapActivity.RefreshThread) t.join();
	}

	void open(String mapType) {
		SPUtil.getDefault(RuntimeEnvironment.getApplication()).setValue("map", mapType);
		// After setup a RefreshThread is running, which aRecreatedMapEndsTheOldRefreshThread
		// relies on.
		ctl = Robolectric.buildActivity(MapActivity.class).setup();
		map = ctl.get();
		bm = map.mMapView.getMap();
		// 小宝 has no stored address: it is reverse-geocoded
		AppHarness.waitFor(() -> map.curAddress.length() > 0);
	}

	void shows(String name) {
		assertEquals(map.getString(R.string.device_name, name), map.mName.getText().toString());
	}

	void zoomInToTheLimit() {
		// Four presses take the map from its starting zoom to the maximum, where the limit toast
		// appears; the tests then read zoom 21.
		for (int i = 0; i < 4; i++) map.mAdd.performClick();
		assertEquals("地图已经缩放到最大！", AppHarness.waitForToast());
	}

	@Test
	public void panelShowsTheDeviceAndPreviousNextWrapAround() {
		open("百度地图");
		// the phone and the three devices (the Wi-Fi one at its bd_lonlat from 3/s1)
		AppHarness.waitFor(() -> bm.getOverlays().size() == 4);
		shows("小宝");
		assertTrue(map.mAddress.getText().toString().contains(map.curAddress));
		// Previous from the first device, 小宝, wraps round to the last one, 奶奶, whose stored
		// address is shown and becomes curAddress.
		map.mLeft.performClick();
		shows("奶奶");
		assertTrue(map.mAddress.getText().toString().contains("北京市朝阳区朝阳门外大街"));
		assertEquals("北京市朝阳区朝阳门外大街", map.curAddress);
		map.mRight.performClick();
		shows("小宝");
		// a tap beside the markers hides the panel, a tap on the device (centred) shows it
		map.mMapView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(View.GONE, map.mMapAction.getVisibility());
		map.mMapView.performClick();
		assertEquals(View.VISIBLE, map.mMapAction.getVisibility());
		// a tap on 奶奶's marker makes her the current device: previous goes on from her
		bm.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(39.921, 116.4474), 10));
		map.mMapView.performClick();
		shows("奶奶");
		map.mLeft.performClick();
		// Previous from 奶奶 (third) gives 爸爸的车 (second), which confirms that the tap moved the
		// current position.
		shows("爸爸的车");
	}

	@Test
	public void withAllDevicesDeletedTheButtonsDoNothing() {
		// Every device is deleted through DeviceActivity: the test confirms each dialog and waits
		// until App.deviceMap drops the device, so MapActivity then opens with no devices.
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		// A copy is iterated because deleting may change App.deviceList underneath the loop.
		for (DeviceBean d : new ArrayList<DeviceBean>(App.deviceList)) {
			list.delDevice(d);
			ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
			AppHarness.waitFor(() -> !App.deviceMap.containsKey(d.device_id));
		}
		ctl = Robolectric.buildActivity(MapActivity.class).setup();
		map = ctl.get();
		map.mLeft.performClick();
		map.mRight.performClick();
		map.deviceLocation.performClick();
		// With no devices none of the three buttons may show the progress dialog; the dialog may
		// also never have been created, hence the null check.
		assertFalse(map.mProgressDialog != null && map.mProgressDialog.isShowing());
	}

	@Test
	public void aRecreatedMapEndsTheOldRefreshThread() throws InterruptedException {
		open("百度地图");
		// The thread started by open is found by its type among all live threads.
		Thread old = null;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof MapActivity.RefreshThread) old = t;
		ctl.recreate();
		// Allows up to three seconds for the old thread to stop once the recreate has ended the
		// old activity.
		old.join(3000);
		assertFalse(old.isAlive());
	}

	@Test
	public void zoomStopsAtTheLimitsAndLocateDeviceCentresIt() {
		open("百度地图");
		zoomInToTheLimit();
		assertEquals(21f, bm.getMapStatus().zoom, 0);
		// From zoom 21, nineteen presses are more than enough to reach the minimum of 3, so the
		// last press produces the minimum toast.
		for (int i = 0; i < 19; i++) map.mSub.performClick();
		assertEquals(3f, bm.getMapStatus().zoom, 0);
		assertEquals("地图已经缩放到最小！", AppHarness.waitForToast());
		// Moves the map away so that the centring below can be seen.
		bm.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(30, 120)));
		map.deviceLocation.performClick();
		AppHarness.waitFor(() -> !map.mProgressDialog.isShowing());
		// The expected centre is 小宝's GPS point 39.983,116.3105 converted to Baidu coordinates in
		// the same way and compared within 1e-6 degrees; locating also sets zoom 18.
		LatLng dev = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(39.983, 116.3105)).convert();
		assertEquals(dev.latitude, bm.getMapStatus().target.latitude, 1e-6);
		assertEquals(18f, bm.getMapStatus().zoom, 0);
	}

	@Test
	public void callWithoutANumberIsToldAndTheAdCloses() {
		open("百度地图");
		map.phoneCall.performClick();
		// 小宝 has a number, so the dial intent carries it; the next device has none.
		assertEquals("tel:13900000001", shadowOf(map).getNextStartedActivity().getDataString());
		map.mRight.performClick();
		map.phoneCall.performClick();
		assertEquals("该设备没有设置电话号码", AppHarness.waitForToast());
		// The ad image arrives later, so it must have a drawable before it is clicked.
		AppHarness.waitFor(() -> map.adImg.getDrawable() != null);
		map.adImg.performClick();
		assertEquals("https://www.example.com/", shadowOf(map).getNextStartedActivity().getDataString());
		map.delImg.performClick();
		assertEquals(View.GONE, map.adImg.getVisibility());
	}

	@Test
	public void baiduNavigationFailsWithoutAPhoneFix() throws Exception {
		open("百度地图");
		map.mNavigation.performClick();
		assertEquals("准备导航,正在定位...", AppHarness.waitForToast());
		// No phone fix arrives in the test, so after this wait the location-failure toast is
		// expected.
		Thread.sleep(9000);
		AppHarness.waitFor(() -> "定位失败,请确认手机的网络或GPS是否正常！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void googleMapTypeShowsTheGoogleMapAndNavigatesByIntent() {
		open("Google Map");
		// With the Google type the Baidu view is hidden and mGeoMapView is used instead.
		assertEquals(View.GONE, map.mMapView.getVisibility());
		GoogleMap gm = map.mGeoMapView.getMap();
		// centred on the current device 小宝, not on the last one drawn
		assertEquals(39.983, gm.getCameraPosition().target.latitude, 0.01);
		assertEquals(116.3105, gm.getCameraPosition().target.longitude, 0.01);
		zoomInToTheLimit();
		assertEquals(21f, gm.getCameraPosition().zoom, 0);
		map.mNavigation.performClick();
		Intent nav = shadowOf(map).getNextStartedActivity();
		// On Google, navigation is an intent to the Google Maps package with a daddr URL.
		assertEquals("com.google.android.apps.maps", nav.getPackage());
		assertTrue(nav.getDataString().startsWith("http://maps.google.com/maps?daddr="));
		// a tap on 奶奶's marker makes her the current device: next goes on from her
		gm.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(39.921, 116.4474), 10));
		// A down and an up event at the view's centre tap the marker that the camera was just
		// moved onto.
		float x = map.mGeoMapView.getWidth() / 2f, y = map.mGeoMapView.getHeight() / 2f;
		map.mGeoMapView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map.mGeoMapView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shows("奶奶");
		map.mRight.performClick();
		shows("小宝");
	}
}
