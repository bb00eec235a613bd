package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dorravik.wemap.AppHarness;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3: binding a device by IMEI. */
@RunWith(RobolectricTestRunner.class)
public class BindActivityTest {

	BindActivity activity;

	@Before
	public void setUp() {
		AppHarness.reset();
		SPUtil.getDefault(org.robolectric.RuntimeEnvironment.getApplication()).setId("1001");
		activity = Robolectric.buildActivity(BindActivity.class).setup().get();
	}

	void bind(String imei) {
		((EditText) activity.findViewById(R.id.imei_ed)).setText(imei);
		activity.findViewById(R.id.done_btn).performClick();
	}

	@Test
	public void refusedImeiShowsTheServersMessage() {
		bind("862000010000001");
		assertEquals("设备已被绑定", AppHarness.waitForToast());
	}
}
