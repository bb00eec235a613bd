package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.AppHarness;
import com.dorravik.wemapnew.R;
import com.google.android.gms.maps.StreetViewPanoramaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Google street view's navigate button and device switch. */
@RunWith(RobolectricTestRunner.class)
public class GoogleStreetScapeActivityTest {

	// the street view of the current device, opened as the grid does after a login
	static <T extends BaseActivity> T open(Class<T> c) {
		AppHarness.reset();
		AppHarness.login("test", "123456");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("device", App.curDevice);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void pick(BaseActivity a, int position) {
		a.findViewById(R.id.actionbar_action).performClick();
		((ListView) a.mPopupMenu.getContentView().findViewById(R.id.lv_list_popup)).performItemClick(null, position, position);
	}

	String navigate(GoogleStreetScapeActivity a) {
		a.mBtnDH.performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
	}

	@Test
	public void navigatesToTheStreetViewPointOrTheAddress() {
		GoogleStreetScapeActivity a = open(GoogleStreetScapeActivity.class);
		// 小宝 has no address: its street-view point, 39.983,116.3105 corrected to GCJ-02
		assertEquals("http://maps.google.com/maps?daddr=39.984281500535225%2C116.31660428369109", navigate(a));
		pick(a, 1);
		assertEquals("爸爸的车", a.mBarAction.getText().toString());
		// the panorama turns to the picked device (Wi-Fi: its point as stored)
		FrameLayout lyt = a.findViewById(R.id.googlemapLyt);
		assertEquals(22.5405, ((StreetViewPanoramaView) lyt.getChildAt(lyt.getChildCount() - 1)).getStreetViewPanorama().getPosition().latitude, 0);
		assertEquals("http://maps.google.com/maps?daddr=" + Uri.encode("广东省深圳市南山区科技园"), navigate(a));
	}
}
