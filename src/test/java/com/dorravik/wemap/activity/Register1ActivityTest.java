/*
 * Tests account registration reached through the login screen's register button. fill types the
 * account, both passwords and the mobile, then presses reg_done. refused clears earlier toasts,
 * calls fill and expects a given toast. A valid new account gets the success toast and the screen
 * finishes, while each bad input keeps the screen open with its own message.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dorravik.wemap.AppHarness;
import com.dorravik.wemapnew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registering an account from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class Register1ActivityTest {

	Register1Activity activity;

	@Before
	public void setUp() {
		AppHarness.reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		activity = Robolectric.buildActivity(Register1Activity.class, next).setup().get();
	}

	static void fill(Register1Activity a, String account, String pwd, String pwd2, String mobile) {
		((EditText) a.findViewById(R.id.reg_account)).setText(account);
		((EditText) a.findViewById(R.id.reg_pwd)).setText(pwd);
		((EditText) a.findViewById(R.id.reg_pwd2)).setText(pwd2);
		((EditText) a.findViewById(R.id.reg_mobile)).setText(mobile);
		a.findViewById(R.id.reg_done).performClick();
	}

	void refused(String account, String pwd, String pwd2, String mobile, String toast) {
		// Resetting first makes each refused call compare only its own toast.
		ShadowToast.reset();
		fill(activity, account, pwd, pwd2, mobile);
		assertEquals(toast, AppHarness.waitForToast());
	}

	@Test
	public void newAccountIsRegisteredAndBackToLogin() {
		// The hyphen and digits in abc-123 are accepted, unlike the underscore in a_b below.
		fill(activity, "newbie", "abc-123", "abc-123", "13800138009");
		assertEquals(activity.getString(R.string.reg_success), AppHarness.waitForToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void badInputAndTakenAccountAreRefused() {
		// The cases, in order: a space in the account, an underscore in the password, an
		// eleven-character password, mismatched passwords, a mobile with letters, and the seeded
		// name test, whose message is literal text rather than a string resource.
		refused("new user", "abc", "abc", "13800138009", activity.getString(R.string.reg_bad_chars));
		refused("newbie", "a_b", "a_b", "13800138009", activity.getString(R.string.reg_bad_chars));
		refused("newbie", "12345678901", "12345678901", "13800138009", activity.getString(R.string.reg_pwd_length));
		refused("newbie", "abc", "abd", "13800138009", activity.getString(R.string.reg_pwd_differ));
		refused("newbie", "abc", "abc", "12345abc", activity.getString(R.string.reg_bad_mobile));
		refused("test", "abc", "abc", "13800138009", "账号已存在");
		assertFalse(activity.isFinishing());
	}
}
