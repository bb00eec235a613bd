/*
 * Opens the detail of device 2001 with only a "device" extra, as the map does, and checks the
 * command each control sends. The controls are the defence switch, the SOS mode choice, listen-in
 * after a confirm, the info dialog, and locating with its countdown. A final test covers how a
 * location with no comma is shown. Each command ends in the toast_success toast, after which the
 * bean taken from App.deviceMap holds the new status value. DeviceEvents posted by a refresh are
 * caught through the EventBus registration.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.AppHarness;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.event.DeviceEvent;
import com.dorravik.wemapnew.R;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Device detail, opened from the map (no position) for device 2001. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailActivityTest {

	DeviceDetailActivity a;
	DeviceBean bean;
	DeviceEvent event;

	public void onEvent(DeviceEvent e) {
		event = e;
	}

	@Before
	public void setUp() {
		AppHarness.reset();
		AppHarness.login("test", "123456");
		bean = App.deviceMap.get("2001");
		a = Robolectric.buildActivity(DeviceDetailActivity.class, new Intent().putExtra("device", bean)).setup().get();
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	void click(int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Waits for the success toast and then clears toasts, so a later call cannot match this one
	 * again.
	 */
	void success() {
		assertEquals(a.getString(R.string.toast_success), AppHarness.waitForToast());
		ShadowToast.reset();
	}

	@Test
	public void switchSendsTheInverseAndRefreshReadsItBack() {
		click(R.id.device_sf);// is_defend 0
		success();
		// The switch sends the inverse of the current state, so "0" becomes "1".
		assertEquals("1", bean.status.is_defend);
		// Cleared so the wait below passes only on the refresh's event, which must also carry the
		// nickname 小宝.
		event = null;
		click(R.id.device_refresh);
		AppHarness.waitFor(() -> event != null);
		assertEquals("1", event.deviceBean.status.is_defend);
		assertEquals("小宝", event.deviceBean.nick_name);
	}

	@Test
	public void sosTypeChoiceSendsItsNumber() {
		click(R.id.device_sos);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 1);
		success();
		// The SOS item at position 1 is sent as mode "2".
		assertEquals("2", bean.status.sos_mode);
	}

	@Test
	public void listenInAfterConfirmingAndInfoDialog() {
		click(R.id.listen);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		success();
		assertEquals("1", bean.status.call_monitor);
		click(R.id.device_info);
		// The info dialog's summary is waited for until it holds the device's IMEI line.
		AppHarness.waitFor(() -> {
			TextView t = ShadowDialog.getLatestDialog().findViewById(R.id.summary);
			return t != null && t.getText().toString().contains("IMEI:862000010000001");
		});
	}

	@Test
	public void locateCountdownRestartsAndItsEndTurnsTheSwitchOff() {
		DeviceDetailActivity.locationsecond = 0;// as a closed detail screen leaves it
		click(R.id.device_gps);
		success();
		TextView gps = a.findViewById(R.id.device_gps);
		assertSame(a.drawableOn, gps.getCompoundDrawables()[2]);
		// Starting a locate sets the static countdown above 60.
		assertTrue(DeviceDetailActivity.locationsecond > 60);
		// Setting the countdown to 0 makes it end, after which the right drawable of the switch
		// turns to drawableOff.
		DeviceDetailActivity.locationsecond = 0;
		AppHarness.waitFor(() -> gps.getCompoundDrawables()[2] == a.drawableOff);
	}

	@Test
	public void locationWithoutCommaIsShown() {
		// The detail is rebuilt after the change so it shows the lonlat "0" as given, through the
		// device_lonlat string.
		bean.location.lonlat = "0";
		a = Robolectric.buildActivity(DeviceDetailActivity.class, new Intent().putExtra("device", bean)).setup().get();
		assertEquals(a.getString(R.string.device_lonlat, "0"), a.mDeviceLonLat.getText().toString());
	}
}
