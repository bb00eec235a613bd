/*
 * Works the device list of the user "test". Opening row 1 starts DeviceDetailActivity with
 * position 1 and device 2002, and the action button starts BindActivity. Deleting row 0 after
 * confirming removes 2001 from App.deviceMap, from the list and from SQLDeviceImpl's cache. Adding
 * a bean to App's list and posting DeviceAddDelModifyEvent then makes the list grow again without
 * reopening it.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.AppHarness;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.db.SQLDeviceImpl;
import com.dorravik.wemap.event.DeviceAddDelModifyEvent;
import com.dorravik.wemapnew.R;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The device list opens a device's detail, adds (BindActivity) and deletes (5/s1). */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

	@Test
	public void rowsOpenDetailAddAndDeleteFromListsAndCache() {
		AppHarness.reset();
		AppHarness.login("test", "123456");
		DeviceActivity a = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		ListView list = a.findViewById(R.id.list);
		// The login gives three rows: row 0 is device 2001 and row 1 is 2002.
		assertEquals(3, list.getCount());
		list.getChildAt(1).findViewById(R.id.item_device_rly).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(DeviceDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("position", -1));
		assertEquals("2002", ((DeviceBean) i.getSerializableExtra("device")).device_id);
		a.findViewById(R.id.actionbar_action).performClick();
		assertEquals(BindActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		list.getChildAt(0).findViewById(R.id.ll_action).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// The delete completes later. Once 2001 has left the map, both the list and the cache drop
		// from 3 to 2, with 2002 first.
		AppHarness.waitFor(() -> !App.deviceMap.containsKey("2001"));
		assertEquals(2, list.getCount());
		assertEquals(2, SQLDeviceImpl.getInstance(a).findDeviceLst().size());
		assertEquals("2002", SQLDeviceImpl.getInstance(a).findDeviceLst().get(0).device_id);

		App.addDeviceToList(new DeviceBean());
		// The list reacts to this event at once, so the count is back to 3 right after posting.
		EventBus.getDefault().post(new DeviceAddDelModifyEvent());
		assertEquals(3, list.getCount());
	}
}
