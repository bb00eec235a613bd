/*
 * Opens device 2001's detail the same way the device list does, then opens the choice list for the
 * speed limit and the one for the report interval. It checks that the stored value is the checked
 * row and that picking another row posts a MODIFY DeviceEvent carrying it. Picking also updates
 * the detail's text and finishes the list, and a refresh then reads the new value back. The test
 * object registers on the EventBus to catch DeviceEvents and unregisters after the test.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.dorravik.wemap.AppHarness;
import com.dorravik.wemap.event.DeviceEvent;
import com.dorravik.wemapnew.R;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Speed limit and report interval of device 2001 (80 km/h, 30 s), chosen from its detail opened from the list. */
@RunWith(RobolectricTestRunner.class)
public class DataAdapterActivityTest {

	DeviceEvent event;
	DeviceDetailActivity d;

	/**
	 * EventBus delivers every posted DeviceEvent to this method, and the last one is kept.
	 */
	public void onEvent(DeviceEvent e) {
		event = e;
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Clicks a setting row of the detail d and builds a DataAdapterActivity from the intent that
	 * click started, so d must be set first.
	 */
	DataAdapterActivity open(int id) {
		d.findViewById(id).performClick();
		return Robolectric.buildActivity(DataAdapterActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
	}

	@Test
	public void currentChoiceIsCheckedAndANewOneIsSavedPostedAndFinishes() {
		AppHarness.reset();
		AppHarness.login("test", "123456");
		// opened from the device list, which is alive below the detail and does the map's part
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		((ListView) list.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.item_device_rly).performClick();
		d = Robolectric.buildActivity(DeviceDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		EventBus.getDefault().register(this);
		ListView l = open(R.id.tv_speed_value).findViewById(R.id.list);
		assertEquals("80km/h", l.getItemAtPosition(l.getCheckedItemPosition()));
		DataAdapterActivity a = open(R.id.device_frequency);
		l = a.findViewById(R.id.list);
		assertEquals("30秒", l.getItemAtPosition(l.getCheckedItemPosition()));
		// Row 2 of the interval list is 60秒, which is sent as loop "60".
		l.performItemClick(null, 2, 2);
		AppHarness.waitFor(a::isFinishing);
		assertEquals(DeviceEvent.STATE.MODIFY, event.state);
		assertEquals("60", event.deviceBean.status.loop);
		assertEquals("60秒", d.mDeviceFrequency.getText().toString());
		// Cleared so the wait below passes only on the event that the refresh posts.
		event = null;
		d.findViewById(R.id.device_refresh).performClick();
		AppHarness.waitFor(() -> event != null);
		assertEquals("60", event.deviceBean.status.loop);
	}
}
