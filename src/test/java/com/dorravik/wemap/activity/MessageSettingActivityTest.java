/*
 * Checks that each alarm switch in MessageSettingActivity toggles its own type and that the change
 * is stored. states reads the right compound drawable of the seven TextViews in IDS order, giving
 * "1" for setting_on and "0" otherwise, or null while any drawable is unset. open builds the
 * screen and waits until states matches the expected string. The test turns SOS off and back on,
 * reopening the screen each time to read back the stored states.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dorravik.wemap.AppHarness;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One alarm switch per type, loaded from 19/s1 and set through 20/s1. */
@RunWith(RobolectricTestRunner.class)
public class MessageSettingActivityTest {

	/**
	 * The order fixes the digit positions: alarm_sos is fourth, so turning it off gives "1110111".
	 */
	static final int[] IDS = { R.id.alarm_fence, R.id.alarm_power, R.id.alarm_speed, R.id.alarm_sos,
			R.id.alarm_acc, R.id.alarm_shock, R.id.alarm_offbat };

	@Before
	public void setUp() {
		AppHarness.reset();
		SPUtil.getDefault(RuntimeEnvironment.getApplication()).setId("1001");
	}

	/** The switches as "1"/"0" in type order, once loaded. */
	static String states(MessageSettingActivity a) {
		StringBuilder sb = new StringBuilder();
		for (int id : IDS) {
			android.graphics.drawable.Drawable d = ((TextView) a.findViewById(id)).getCompoundDrawables()[2];
			// A missing drawable means the switches have not been loaded yet, so no string is
			// returned.
			if (d == null) return null;
			sb.append(shadowOf(d).getCreatedFromResId() == R.drawable.setting_on ? "1" : "0");
		}
		return sb.toString();
	}

	MessageSettingActivity open(String expected) {
		MessageSettingActivity a = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
		AppHarness.waitFor(() -> expected.equals(states(a)));
		return a;
	}

	@Test
	public void tapSwitchesOneTypeAndPersists() {
		MessageSettingActivity a = open("1111111");
		a.findViewById(R.id.alarm_sos).performClick();
		AppHarness.waitFor(() -> "1110111".equals(states(a)));
		MessageSettingActivity b = open("1110111");
		b.findViewById(R.id.alarm_sos).performClick();
		AppHarness.waitFor(() -> "1111111".equals(states(b)));
		open("1111111");
	}
}
