package com.dorravik.wemap.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import com.dorravik.wemap.App;
import com.dorravik.wemap.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Baidu street view shows the device's BD-09 point and navigates through App.naviCheck. */
@RunWith(RobolectricTestRunner.class)
public class BaiduStreetScapeActivityTest {

	@Test
	public void panoramaShowsTheDevicesBaiduPointAndNavigates() {
		BaiduStreetScapeActivity a = GoogleStreetScapeActivityTest.open(BaiduStreetScapeActivity.class);
		assertNotNull(((App) RuntimeEnvironment.getApplication()).mBMapManager);
		// 小宝's GPS point 39.983,116.3105 in BD-09
		assertEquals("116.323163,39.990169", a.mPanoView.getText().toString());
		// the Wi-Fi device shows its bd_lonlat
		GoogleStreetScapeActivityTest.pick(a, 1);
		assertEquals("爸爸的车", a.mBarAction.getText().toString());
		assertEquals(App.deviceList.get(1).location.bd_lonlat, a.mPanoView.getText().toString());
		// with a phone fix from the host's location service, App.startNavi looks for the Baidu map app
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(22.54);
		l.setLongitude(114.05);
		shadowOf(a.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		a.mBtnDH.performClick();
		AppHarness.waitFor(() -> "没有安装百度地图客户端".equals(ShadowToast.getTextOfLatestToast()));
		// once the Baidu map app is installed, its driving navigation opens
		PackageInfo baiduMap = new PackageInfo();
		baiduMap.packageName = "com.baidu.BaiduMap";
		shadowOf(a.getPackageManager()).installPackage(baiduMap);
		a.mBtnDH.performClick();
		Intent[] navi = new Intent[1];
		AppHarness.waitFor(() -> (navi[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals("com.baidu.BaiduMap", navi[0].getPackage());
		assertTrue(navi[0].getDataString().contains("mode=driving"));
	}
}
