/*
 * Checks the login screen's outcomes after AppHarness.reset. The seeded account test/123456 moves
 * on to MainGPSGridActivity and leaves its three devices both in App.deviceList and in the
 * SQLDeviceImpl store, with device 2001 as App.curDevice. Empty fields are refused by a toast
 * before any request, and a wrong password shows the server's message. login fills both fields and
 * clicks the login button, and each test then inspects toasts or the next started activity.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dorravik.wemap.App;
import com.dorravik.wemap.AppHarness;
import com.dorravik.wemap.db.SQLDeviceImpl;
import com.dorravik.wemapnew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the launcher screen against the tracker stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	LoginActivity activity;

	@Before
	public void setUp() {
		AppHarness.reset();
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	void login(String name, String pwd) {
		((EditText) activity.findViewById(R.id.user_name)).setText(name);
		((EditText) activity.findViewById(R.id.password)).setText(pwd);
		activity.findViewById(R.id.login).performClick();
	}

	@Test
	public void seededAccountOpensMainGridWithDevicesCached() {
		login("test", "123456");
		// The login completes after the click returns, so the test waits for the started intent
		// before reading it.
		AppHarness.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainGPSGridActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, App.deviceList.size());
		assertEquals("2001", App.curDevice.device_id);
		// The device list is also written to the local database, not only kept in memory.
		assertEquals(3, SQLDeviceImpl.getInstance(activity).findDeviceLst().size());
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyRequest() {
		login("", "123456");
		assertEquals(activity.getString(R.string.toast_empty_name), AppHarness.waitForToast());
		// Cleared so that the second assertion reads the toast of the second attempt.
		ShadowToast.reset();
		login("test", "");
		assertEquals(activity.getString(R.string.toast_empty_pwd), AppHarness.waitForToast());
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		login("test", "bad");
		assertEquals("密码错误", AppHarness.waitForToast());
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}
}
