/*
 * Opens SosActivity from DeviceDetailActivity's number button for device 2001 and checks the two
 * sections of its list. row builds a fresh view for one position and joins its texts. edit clicks
 * a row, types into the alert dialog's edit view, confirms, and then waits for the row to show the
 * new number.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.AppHarness;
import com.dorravik.wemapnew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Device 2001's family (9/s1) and SOS (10/s1) numbers, opened from its detail. */
@RunWith(RobolectricTestRunner.class)
public class SosActivityTest {

	ListView list;

	String row(int i) {
		return AppHarness.texts(list.getAdapter().getView(i, null, list));
	}

	void edit(int i, String num) {
		list.performItemClick(null, i, i);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(num);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Saving is asynchronous, so the row is polled until it shows the number.
		AppHarness.waitFor(() -> row(i).contains(num));
	}

	@Test
	public void showsBothSectionsAndSavesAnEditedNumberThroughItsOwnPath() {
		AppHarness.reset();
		AppHarness.login("test", "123456");
		DeviceDetailActivity d = Robolectric.buildActivity(DeviceDetailActivity.class,
				new Intent().putExtra("device", App.deviceMap.get("2001")).putExtra("position", 0)).setup().get();
		d.findViewById(R.id.device_num_bind).performClick();
		SosActivity a = Robolectric.buildActivity(SosActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		list = a.findViewById(R.id.list);
		// Eight rows are two sections, each a header followed by three entries: rows 0 and 4 are
		// the headers.
		AppHarness.waitFor(() -> list.getCount() == 8);
		assertEquals("亲情号码\n", row(0));
		assertEquals("亲情号码2\n13800138002\n", row(2));
		assertEquals("亲情号码3\n未设置\n", row(3));
		assertEquals("SOS号码\n", row(4));
		assertEquals("SOS号码1\n13800138000\n", row(5));
		edit(3, "13911110003");
		// Rows 3 and 6 lie in different sections, so each section's save is exercised once.
		edit(6, "13911110006");
		assertEquals("亲情号码3\n13911110003\n", row(3));
		assertEquals("SOS号码2\n13911110006\n", row(6));
	}
}
