/*
 * Tests the recharge screen's order state after logging in. The pay button creates an order and
 * sets App.orderId, then reports by toast that WeChat is missing. Each pause and resume reloads
 * pay_state, which reads unpaid until AppHarness.server marks the order paid. App.orderId is
 * cleared in setUp so that the id checked afterwards comes from this test.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.AppHarness;
import com.dorravik.wemapnew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Order (29/s1), WeChat pay that cannot run here, result (32/s1). */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	@Before
	public void setUp() {
		AppHarness.reset();
		App.orderId = "";
		AppHarness.login("test", "123456");
	}

	@Test
	public void orderIsUnpaidUntilTheTestSetsItPaid() {
		ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class).setup();
		PayActivity a = c.get();
		TextView state = a.findViewById(R.id.pay_state);
		a.findViewById(R.id.pay_btn).performClick();
		assertEquals("未安装微信，无法支付", AppHarness.waitForToast());
		String id = App.orderId;
		assertEquals(false, id.isEmpty());

		// The state text appears after a pause and resume, which the test uses to trigger each
		// reload.
		c.pause().resume();
		AppHarness.waitFor(() -> state.getText().length() > 0);
		assertEquals("未支付", state.getText().toString());

		AppHarness.server.setOrderPaid(id);
		c.pause().resume();
		AppHarness.waitFor(() -> "支付成功".equals(state.getText().toString()));
		// Paying keeps the same order id.
		assertEquals(id, App.orderId);
	}
}
