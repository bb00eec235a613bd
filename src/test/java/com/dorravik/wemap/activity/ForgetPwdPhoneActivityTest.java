/*
 * Drives the forgotten-password flow end to end. setUp opens it the way a user does: it clicks
 * forgot_pwd on a freshly built LoginActivity and builds ForgetPwdPhoneActivity from the intent
 * that click started. requestCode enters the seeded mobile, asks for a code and takes the code
 * from the last SMSSDK log line, and submit types a code and presses next. The right-code test
 * follows the returned code into ForgetPwdPhone2Activity and resets the password there, while the
 * wrong-code test checks that no next screen is started. AppHarness.reset runs first in setUp so
 * that each test starts from the same seeded state.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorravik.wemap.AppHarness;
import com.dorravik.wemapnew.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A forgotten password reset with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdPhoneActivityTest {

	/**
	 * Kept so that tearDown can destroy the same activity the test drove.
	 */
	ActivityController<ForgetPwdPhoneActivity> controller;
	ForgetPwdPhoneActivity activity;

	@Before
	public void setUp() {
		AppHarness.reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgot_pwd).performClick();
		// Built from the intent LoginActivity actually started, so any extras it sets reach the
		// screen under test.
		controller = Robolectric.buildActivity(ForgetPwdPhoneActivity.class, shadowOf(login).getNextStartedActivity());
		activity = controller.setup().get();
	}

	@After
	public void tearDown() {
		// Takes the activity through its destroy step after every test, so each test ends with the
		// screen torn down.
		controller.destroy();
	}

	/** Asks for a code for the seeded account's mobile and reads it from the SMS stand-in's log. */
	String requestCode() {
		((EditText) activity.findViewById(R.id.login_phone)).setText("13800138000");
		activity.findViewById(R.id.btn_code).performClick();
		assertEquals("验证码获取成功", AppHarness.waitForToast());
		// Cleared so that a later waitForToast cannot match this toast again.
		ShadowToast.reset();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
		// The newest SMSSDK entry is the one written for this request.
		String msg = logs.get(logs.size() - 1).msg;
		assertTrue(msg, msg.startsWith("code for +86 13800138000 : "));
		// The code is the text after the last space, e.g. "code for +86 13800138000 : 4821" gives
		// "4821".
		return msg.substring(msg.lastIndexOf(' ') + 1);
	}

	void submit(String code) {
		((EditText) activity.findViewById(R.id.login_code)).setText(code);
		activity.findViewById(R.id.next).performClick();
	}

	@Test
	public void rightCodeOpensResetAndPasswordIsReset() {
		String code = requestCode();
		// After a successful request the code button gives way to btn_time, whose text is a number
		// of seconds such as "59秒".
		AppHarness.waitFor(() -> activity.findViewById(R.id.btn_time).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.btn_code).getVisibility());
		assertTrue(((Button) activity.findViewById(R.id.btn_time)).getText().toString().matches("\\d+秒"));
		submit(code);
		// The next screen is started only once the submitted code has been checked, which the
		// click alone does not guarantee, so the test waits for a recorded intent.
		AppHarness.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ForgetPwdPhone2Activity.class.getName(), next.getComponent().getClassName());

		// The reset screen is built from the started intent, which must carry the phone number
		// because login_phone is filled from it.
		ForgetPwdPhone2Activity reset = Robolectric.buildActivity(ForgetPwdPhone2Activity.class, next).setup().get();
		assertEquals("13800138000", ((EditText) reset.findViewById(R.id.login_phone)).getText().toString());
		((EditText) reset.findViewById(R.id.login_name)).setText("test");
		((EditText) reset.findViewById(R.id.login_new1)).setText("654321");
		((EditText) reset.findViewById(R.id.login_new2)).setText("654320");
		// login_new2 differs from login_new1 in its last digit, so this first press must be
		// refused and the screen left open.
		reset.findViewById(R.id.done).performClick();
		assertEquals("2次密码不一致", AppHarness.waitForToast());
		ShadowToast.reset();
		((EditText) reset.findViewById(R.id.login_new2)).setText("654321");
		reset.findViewById(R.id.done).performClick();
		assertEquals("修改成功", AppHarness.waitForToast());
		// isFinishing shows that the reset screen closed itself after the change.
		assertTrue(reset.isFinishing());
	}

	@Test
	public void wrongCodeIsRefused() {
		requestCode();
		// Five digits that do not match the requested code; the refusal comes as a toast, and no
		// next screen may be started.
		submit("12345");
		assertEquals("验证码错误", AppHarness.waitForToast());
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}
}
