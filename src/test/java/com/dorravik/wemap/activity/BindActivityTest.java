/*
 * Drives the IMEI binding screen through its edit box and done button, and checks each outcome by
 * the toast it shows or the activity it starts. The cases are a refused IMEI, an empty one, one
 * that opens the main grid, and a newly registered user with no devices whose login offers
 * binding. Each test starts from AppHarness.reset with user id "1001" stored through SPUtil, and
 * then builds a fresh BindActivity.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dorravik.wemap.AppHarness;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding a device by IMEI. */
@RunWith(RobolectricTestRunner.class)
public class BindActivityTest {

	BindActivity activity;

	@Before
	public void setUp() {
		AppHarness.reset();
		// The id is stored before the activity is built, so it is already in place whenever the
		// screen reads it.
		SPUtil.getDefault(org.robolectric.RuntimeEnvironment.getApplication()).setId("1001");
		activity = Robolectric.buildActivity(BindActivity.class).setup().get();
	}

	/**
	 * Fills the IMEI box and presses done. The result comes later, so callers wait for a toast or
	 * a started activity rather than checking at once.
	 */
	void bind(String imei) {
		((EditText) activity.findViewById(R.id.imei_ed)).setText(imei);
		activity.findViewById(R.id.done_btn).performClick();
	}

	@Test
	public void refusedImeiShowsTheServersMessage() {
		bind("862000010000001");
		assertEquals("设备已被绑定", AppHarness.waitForToast());
	}

	@Test
	public void emptyImeiIsRefused() {
		bind("");
		// An empty IMEI is refused with the scan_text3 string and starts nothing.
		assertEquals(activity.getString(R.string.scan_text3), AppHarness.waitForToast());
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void unboundImeiOpensTheMainGrid() {
		// Success both starts MainGPSGridActivity and finishes the bind screen.
		bind("862000010000004");
		AppHarness.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainGPSGridActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loginWithoutDevicesOffersBinding() {
		// Clears the stored login so that registering and logging in as "newbie" begin with no
		// session.
		SPUtil.getDefault(activity).clearLoginInfo();
		Register1Activity reg = Robolectric.buildActivity(Register1Activity.class).setup().get();
		Register1ActivityTest.fill(reg, "newbie", "abc123", "abc123", "13800138009");
		AppHarness.waitFor(reg::isFinishing);
		// Toasts from registration are cleared so the waitForToast below reads only the login's
		// add_device_hint.
		ShadowToast.reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_name)).setText("newbie");
		((EditText) login.findViewById(R.id.password)).setText("abc123");
		login.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.add_device_hint), AppHarness.waitForToast());
		// Confirming the hint dialog starts BindActivity from the login screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(BindActivity.class.getName(), next.getComponent().getClassName());
	}
}
