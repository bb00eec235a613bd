/*
 * Exercises WorkModeActivity's mode and timer form for the current device and for a device passed
 * in from DeviceDetailActivity. The tests click the widgets directly. They read the outcome from
 * toasts and from the shared App device objects that a successful modify request updates. The
 * minutes check runs before any request.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.dorravik.wemap.App;
import com.dorravik.wemap.AppHarness;
import com.dorravik.wemapnew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Work mode of the current device (2001: long mode, 08:00, 30 minutes). */
@RunWith(RobolectricTestRunner.class)
public class WorkModeActivityTest {

	WorkModeActivity a;

	@Before
	public void setUp() {
		AppHarness.reset();
		AppHarness.login("test", "123456");
		a = Robolectric.buildActivity(WorkModeActivity.class).setup().get();
	}

	@Test
	public void longModeSendsBootTimeAndMinutes() {
		assertTrue(a.mRbSavePower.isChecked());
		a.mWorkTime.performClick();
		((NumberPicker) a.tp_picker.getChildAt(0)).setValue(9);
		((NumberPicker) a.tp_picker.getChildAt(1)).setValue(5);
		a.mDTPPopupWindow.getContentView().findViewById(R.id.confirm).performClick();
		assertEquals("09:05", a.mWorkTime.getText().toString());
		a.mSleepTime.setText("45");
		a.mModify.performClick();
		assertEquals("Modify Success!!!", AppHarness.waitForToast());
		assertEquals("0905", App.curDevice.status.work_mode.work_time);
	}

	@Test
	public void minutesUnderFiveAreRefusedBeforeAnyRequest() {
		a.mSleepTime.setText("4");
		a.mModify.performClick();
		assertEquals("工作时间不能少于5分钟", AppHarness.waitForToast());
		// the request would first write the minutes into the device
		assertEquals("30", App.curDevice.status.work_mode.sleep);
	}

	@Test
	public void deviceFromTheDetailOrSwitchedToShowsOnlyItsModeAndSavesAnother() {
		DeviceDetailActivity d = Robolectric.buildActivity(DeviceDetailActivity.class, new Intent().putExtra("device", App.deviceMap.get("2002"))).setup().get();
		d.findViewById(R.id.device_work).performClick();
		a = Robolectric.buildActivity(WorkModeActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		assertEquals("爸爸的车", a.mBarAction.getText().toString());
		assertTrue(a.mRbNoraml.isChecked());
		assertEquals(View.GONE, a.mLytWork.getVisibility());
		// Choosing row 0 of the action bar popup loads 2001's long mode in place of 2002's, and
		// the later save lands on 2001 in deviceMap.
		a.mBarAction.performClick();
		((ListView) a.mPopupMenu.getContentView().findViewById(R.id.lv_list_popup)).performItemClick(null, 0, 0);
		assertEquals("小宝", a.mBarAction.getText().toString());
		assertTrue(a.mRbSavePower.isChecked());
		assertFalse(a.mRbNoraml.isChecked());
		// The general power saving button unchecks long mode, and saving stores mode 2.
		a.mRbGeneralSavePower.performClick();
		assertFalse(a.mRbSavePower.isChecked());
		a.mModify.performClick();
		assertEquals("Modify Success!!!", AppHarness.waitForToast());
		assertEquals("2", App.deviceMap.get("2001").status.work_mode.mode);
	}

	@Test
	public void emptyMinutesAreRefusedInLongModeAndUnusedInOthers() {
		a.mSleepTime.setText("");
		a.mModify.performClick();
		assertEquals("工作时间不能少于5分钟", AppHarness.waitForToast());
		// Resetting drops the first toast so that waitForToast returns the one from the second
		// click.
		ShadowToast.reset();
		// Normal mode does not check the empty minutes field and saves mode 1.
		a.mRbNoraml.performClick();
		a.mModify.performClick();
		assertEquals("Modify Success!!!", AppHarness.waitForToast());
		assertEquals("1", App.curDevice.status.work_mode.mode);
	}
}
