/*
 * Tests the main grid reached through a real login. setUp resets the harness and clears the stored
 * map type. open logs in as test/123456, builds MainGPSGridActivity from the intent the login
 * started and waits for a dialog, which the third test uses as the version-check prompt. clickCell
 * finds a grid cell by the drawable id stored as the tag of its lyt view, clicks it and returns
 * the class name of the screen it started, or null when no cell carries that tag. tearDown puts
 * the default locale back to US because the first test switches it to China.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.dorravik.wemap.App;
import com.dorravik.wemap.AppHarness;
import com.dorravik.wemap.tools.AppUtils;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Locale;

/** The main grid, its sliding menu and the version check. */
@RunWith(RobolectricTestRunner.class)
public class MainGPSGridActivityTest {

	MainGPSGridActivity grid;

	@Before
	public void setUp() {
		AppHarness.reset();
		// no map type stored: the login picks it by language
		SPUtil.getDefault(RuntimeEnvironment.getApplication()).setValue("map", "");
	}

	@After
	public void tearDown() {
		Locale.setDefault(Locale.US);
	}

	void open() {
		// The login's started intent becomes the intent the grid is built with.
		android.content.Intent next = shadowOf(AppHarness.login("test", "123456")).getNextStartedActivity();
		grid = Robolectric.buildActivity(MainGPSGridActivity.class, next).setup().get();
		// open returns only once a dialog has appeared, so every test starts with that dialog
		// showing.
		AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null);
	}

	String clickCell(int icon) {
		ListAdapter a = grid.mGridView.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Each cell is inflated fresh from the adapter rather than taken from the displayed
			// grid; the tag on its lyt view holds the icon's drawable id.
			View cell = a.getView(i, null, grid.mGridView).findViewById(R.id.lyt);
			if (Integer.valueOf(icon).equals(cell.getTag())) {
				cell.performClick();
				return shadowOf(grid).getNextStartedActivity().getComponent().getClassName();
			}
		}
		// null means no cell with that icon exists, as for the recharge cell under the English
		// locale.
		return null;
	}

	@Test
	public void gridByLanguageOpensScreensAndShowsTheCurrentDevice() {
		open();
		assertEquals(grid.getString(R.string.cur_device, "小宝"), grid.mBarTitle.getText().toString());
		assertEquals(MapActivity.class.getName(), clickCell(R.drawable.grid_gps_1));
		// en: no recharge cell; the login picked the Google map
		assertNull(clickCell(R.drawable.grid_gps_10));
		assertEquals(GoogleStreetScapeActivity.class.getName(), clickCell(R.drawable.grid_gps_6));
		// The new locale and map type are read by a newly built grid, which is built here without
		// an intent.
		Locale.setDefault(Locale.CHINA);
		SPUtil.getDefault(grid).setValue("map", "百度地图");
		grid = Robolectric.buildActivity(MainGPSGridActivity.class).setup().get();
		assertEquals(PayActivity.class.getName(), clickCell(R.drawable.grid_gps_10));
		assertEquals(BaiduStreetScapeActivity.class.getName(), clickCell(R.drawable.grid_gps_6));
		assertEquals(1, ((MapView) grid.findViewById(R.id.baidumap)).getMap().getOverlays().size());
	}

	@Test
	public void petLampTogglesAndOfflineMapOpens() {
		open();
		TextView lamp = (TextView) grid.findViewById(R.id.lingt);
		lamp.performClick();
		// The toggle updates App.curDevice.status.pet_lamp after the click, so the test waits for
		// "1", then for "0", before comparing the top compound drawable with drawableOn and
		// drawableOff.
		AppHarness.waitFor(() -> "1".equals(App.curDevice.status.pet_lamp));
		assertSame(grid.drawableOn, lamp.getCompoundDrawables()[1]);
		lamp.performClick();
		AppHarness.waitFor(() -> "0".equals(App.curDevice.status.pet_lamp));
		assertSame(grid.drawableOff, lamp.getCompoundDrawables()[1]);
		grid.findViewById(R.id.offmap).performClick();
		assertEquals(MapOffLineActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unsignedUpdateIsDownloadedThenDeletedNotInstalled() {
		open();
		// the dialog's cancel_btn is its "update" button
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
		// The download is finished when the progress dialog reaches 100; after that the file
		// map/mapapp.apk must be gone and no install activity started.
		AppHarness.waitFor(() -> grid.versionUpdate.mypDialog.getProgress() == 100);
		assertFalse(new File(AppUtils.getFilePath() + "/map/mapapp.apk").exists());
		assertNull(shadowOf(grid).getNextStartedActivity());
	}
}
