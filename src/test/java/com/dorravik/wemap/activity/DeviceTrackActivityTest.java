/*
 * Queries the track of the user's current device on DeviceTrackActivity. Switching to device 1
 * through the action-bar popup and querying the default range opens TrackMapActivity, and the
 * static DeviceTrackActivity.trackList holds that device's points. A start time picked as 23:59
 * finds nothing, so the screen shows a toast and stays open. setUp resets, logs in as "test" and
 * builds a fresh activity for each test.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorravik.wemap.AppHarness;
import com.dorravik.wemap.bean.TrackBean;
import com.dorravik.wemapnew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The track query of the current device over a picked range of today. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTrackActivityTest {

	DeviceTrackActivity activity;

	@Before
	public void setUp() {
		AppHarness.reset();
		AppHarness.login("test", "123456");
		activity = Robolectric.buildActivity(DeviceTrackActivity.class).setup().get();
	}

	@Test
	public void queryOfTheSwitchedDeviceOpensTrackMapWithItsPoints() {
		activity.findViewById(R.id.actionbar_action).performClick();
		((ListView) activity.mPopupMenu.getContentView().findViewById(R.id.lv_list_popup)).performItemClick(null, 1, 1);
		assertEquals("爸爸的车", activity.mBarAction.getText().toString());
		// The query's result comes later, so the test waits until an activity has been started.
		activity.findViewById(R.id.query_btn).performClick();
		AppHarness.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TrackMapActivity.class.getName(), next.getComponent().getClassName());
		// Midnight today in the default time zone, e.g. 00:00:00.000. No point's first time may
		// lie before it.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The result is read from the static trackList after TrackMapActivity has started, and
		// device 1 gives twelve points.
		assertEquals(12, DeviceTrackActivity.trackList.size());
		for (TrackBean t : DeviceTrackActivity.trackList) {
			// Each of device 1's points has a longitude that begins with 113.9.
			assertTrue(t.lonlat.startsWith("113.9"));
			// times is comma-separated, and its first field is parsed as milliseconds since the
			// epoch.
			assertTrue(Long.parseLong(t.times.split(",")[0]) >= c.getTimeInMillis());
		}
	}

	@Test
	public void pickedRangeWithoutPointsToastsAndStays() {
		// The start field opens a time popup whose first two NumberPicker children are set as hour
		// 23 and minute 59.
		activity.findViewById(R.id.start_time).performClick();
		((NumberPicker) activity.tp_picker.getChildAt(0)).setValue(23);
		((NumberPicker) activity.tp_picker.getChildAt(1)).setValue(59);
		activity.mDTPPopupWindow.getContentView().findViewById(R.id.confirm).performClick();
		// Confirming writes the picked time as HH:mm into the start field.
		assertEquals("23:59", ((TextView) activity.findViewById(R.id.start_time)).getText().toString());
		activity.findViewById(R.id.query_btn).performClick();
		// A range from 23:59 has no points, so the screen only shows a toast.
		assertEquals("暂无轨迹数据", AppHarness.waitForToast());
		assertNull(shadowOf(activity).peekNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
