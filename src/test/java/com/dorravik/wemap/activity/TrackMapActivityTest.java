/*
 * Checks how TrackMapActivity replays a list of track records as overlays on the Baidu map,
 * reading the overlays back through DeviceFollowActivityTest.of. The first test gets its track by
 * querying DeviceTrackActivity and following the intent it starts. The second writes the static
 * DeviceTrackActivity.trackList itself and builds the map screen with no extras. Both tests tear
 * the activity down in finally, so it is closed even when an assertion fails.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.dorravik.wemap.AppHarness;
import com.dorravik.wemap.bean.TrackBean;
import com.dorravik.wemapnew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The queried track replayed on the map. */
@RunWith(RobolectricTestRunner.class)
public class TrackMapActivityTest {

	@Test
	public void replaysTheTrackWithMarkersLineArrowAndProgress() {
		AppHarness.reset();
		AppHarness.login("test", "123456");
		DeviceTrackActivity query = Robolectric.buildActivity(DeviceTrackActivity.class).setup().get();
		query.findViewById(R.id.query_btn).performClick();
		// The query answers asynchronously, and the intent is started only after the track
		// arrives.
		AppHarness.waitFor(() -> shadowOf(query).peekNextStartedActivity() != null);
		Intent next = shadowOf(query).getNextStartedActivity();
		ActivityController<TrackMapActivity> c = Robolectric.buildActivity(TrackMapActivity.class, next).setup();
		TrackMapActivity a = c.get();
		BaiduMap map = a.mMapView.getMap();
		try {
			int n = DeviceTrackActivity.trackList.size();
			List<Polyline> lines = DeviceFollowActivityTest.of(map, Polyline.class);
			assertEquals(1, lines.size());
			// the route closed back to its start; start, end and middle markers plus the arrow
			List<LatLng> route = lines.get(0).getPoints();
			// With n records the line has n+1 points because the start is appended again; the
			// marker count is also n+1.
			assertEquals(n + 1, route.size());
			assertEquals(n + 1, DeviceFollowActivityTest.of(map, Marker.class).size());

			// A speed of 94 gets the replay moving; a rising progress and a marker off every route
			// point show something travelling between points.
			a.speedSeekBar.setProgress(94);
			AppHarness.waitFor(() -> a.progressSeekBar.getProgress() > 0);
			assertTrue(DeviceFollowActivityTest.of(map, Marker.class).stream().anyMatch(m -> !route.contains(m.getPosition())));
			TextView info = (TextView) a.mMapView.findViewById(R.id.device_location);
			assertTrue(info.getText().toString().startsWith("sort:"));
			// a tap on the start marker in the centre
			a.mMapView.performClick();
		} finally {
			c.pause().stop().destroy();
		}
	}

	/**
	 * Speed, times and sort are fixed, so only the locating way and the two coordinate strings
	 * differ between records.
	 */
	static TrackBean record(String way, String lonlat, String bdLonlat) {
		TrackBean t = new TrackBean();
		t.sort = "1";
		t.speed = "0";
		t.times = "0,0";
		t.loc_way = way;
		t.lonlat = lonlat;
		t.bd_lonlat = bdLonlat;
		return t;
	}

	@Test
	public void aFirstRecordWithoutAPointIsSkippedAndAWestEastLegIsReplayed() {
		AppHarness.reset();
		// a Wi-Fi record without its Baidu point, then a leg due east and one due north
		DeviceTrackActivity.trackList = new ArrayList<TrackBean>(Arrays.asList(record("3", "116.3,39.9", null),
				record("3", "116.3,39.9", "116.3,39.9"), record("3", "116.3,39.9", "116.3001,39.9"), record("3", "116.3,39.9", "116.3001,39.9001")));
		ActivityController<TrackMapActivity> c = Robolectric.buildActivity(TrackMapActivity.class).setup();
		TrackMapActivity a = c.get();
		BaiduMap map = a.mMapView.getMap();
		try {
			LatLng start = new LatLng(39.9, 116.3);
			// The first record has no Baidu point and is dropped. The strings are longitude first,
			// while LatLng takes latitude first, so 116.3001,39.9 becomes LatLng(39.9, 116.3001).
			// Three usable records plus the repeated start give four points.
			assertEquals(Arrays.asList(start, new LatLng(39.9, 116.3001), new LatLng(39.9001, 116.3001), start),
					DeviceFollowActivityTest.of(map, Polyline.class).get(0).getPoints());
			assertEquals(start, map.getMapStatus().target);
			AppHarness.waitFor(() -> a.progressSeekBar.getProgress() > 0);
		} finally {
			c.pause().stop().destroy();
		}
	}
}
