/*
 * Drives the settings screen after a harness reset and login, and checks that its choices reach
 * shared preferences and the screens that read them. The choose helper works on whichever dialog
 * Robolectric saw last. The map test keeps one MapActivity alive across pause and resume, which
 * shows the choice is applied on resume and not only on creation. The logout test follows the
 * started intent into LoginActivity and pumps the main looper before it checks that the login
 * screen stays put.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.AppHarness;
import com.dorravik.wemap.adapter.ArrayDialogAdapter;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Map type, refresh intervals, about and log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	SettingActivity activity;
	SPUtil sp;

	@Before
	public void setUp() {
		// Each test starts from the same reset state and logs in as user test, the name the logout
		// test later expects to find filled in.
		AppHarness.reset();
		AppHarness.login("test", "123456");
		activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		sp = SPUtil.getDefault(activity);
	}

	/** Opens a row's choice dialog, checks the current row is checked, picks another and confirms. */
	void choose(int row, int checked, int pick) {
		activity.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = d.findViewById(R.id.list);
		ArrayDialogAdapter adapter = (ArrayDialogAdapter) list.getAdapter();
		// checkIndex has to equal the stored value's position, which proves the dialog reads the
		// current setting before anything is picked.
		assertEquals(checked, adapter.checkIndex);
		adapter.getView(pick, null, list).performClick();
		d.findViewById(R.id.confirm_btn).performClick();
	}

	@Test
	public void chosenMapTypeIsShownByMapActivityOnResume() {
		// With Google stored it sits at index 1, so choose expects 1 checked and picks index 0,
		// which the next assertion shows is Baidu.
		sp.setValue("map", activity.getString(R.string.google_map));
		choose(R.id.lyt_map, 1, 0);
		assertEquals(activity.getString(R.string.baidu_map), sp.getValue("map"));
		ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class).setup();
		View google = map.get().findViewById(R.id.geomap), baidu = map.get().findViewById(R.id.map);
		assertEquals(View.VISIBLE, baidu.getVisibility());
		assertEquals(View.GONE, google.getVisibility());

		// The setting changes while the map screen is paused, so the visibility swap after resume
		// proves the map reads it again.
		map.pause();
		choose(R.id.lyt_map, 0, 1);
		assertEquals(activity.getString(R.string.google_map), sp.getValue("map"));
		map.resume();
		assertEquals(View.VISIBLE, google.getVisibility());
		assertEquals(View.GONE, baidu.getVisibility());
		map.pause().stop().destroy();
	}

	@Test
	public void intervalIsStoredInSeconds() {
		// A stored 15 sits at index 1 and picking index 3 stores 30, so the preference keeps the
		// bare number and the label adds the seconds unit.
		sp.setValue("listen_date", "15");
		choose(R.id.lyt_listen, 1, 3);
		assertEquals("30", sp.getValue("listen_date"));
		assertEquals("30" + activity.getString(R.string.ss),
				((TextView) activity.findViewById(R.id.listen_value)).getText().toString());
	}

	@Test
	public void aboutOpensAboutActivity() {
		activity.findViewById(R.id.about).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
		assertTrue(AppHarness.texts(about.getWindow().getDecorView()).contains(about.getString(R.string.about_name)));
	}

	@Test
	public void logOutClearsTheLoginAndLoginActivityStaysOnTheLoginScreen() throws Exception {
		activity.findViewById(R.id.logout_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertEquals("", sp.getId());
		assertTrue(App.deviceList.isEmpty());
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// Ten rounds of idling the main looper with 30 ms sleeps give background work and posted
		// tasks time to run, so a stray automatic login would show up as a started activity.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		assertEquals("test", ((TextView) login.findViewById(R.id.user_name)).getText().toString());
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertTrue(App.deviceList.isEmpty());
	}
}
