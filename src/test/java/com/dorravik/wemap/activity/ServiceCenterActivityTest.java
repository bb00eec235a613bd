/*
 * Builds the service centre screen, clicks the phone row and then the website row, and checks that
 * each click starts one activity with the dial or view action and the expected tel: or https:
 * data.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorravik.wemapnew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The service phone opens the dialer, the website the browser. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCenterActivityTest {

	@Test
	public void phoneOpensDialerAndWebsiteOpensBrowser() {
		ServiceCenterActivity a = Robolectric.buildActivity(ServiceCenterActivity.class).setup().get();
		a.findViewById(R.id.lyt_phone).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:400-123-4567", i.getDataString());
		a.findViewById(R.id.lyt_website).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so this second read
		// sees the website click's intent and not the phone's.
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://www.example.com/", i.getDataString());
	}
}
