package com.dorravik.wemap;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorravik.wemap.activity.LoginActivity;
import com.dorravik.wemap.tools.SPUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import tracker.TrackerServer;

/**
 * The host's part for tests and the start: one tracker stand-in for the JVM, the app's permissions,
 * a fresh login state, and waiting for the background requests to come back on the main looper.
 */
public class AppHarness {

	public static TrackerServer server;

	/** Starts the tracker stand-in once, on 127.0.0.1, and points the app at it. */
	public static synchronized TrackerServer server() {
		if (server == null) {
			server = TrackerServer.start("127.0.0.1", 0);
			System.setProperty("wemap.server", server.url());
		}
		return server;
	}

	/** A fresh state: seeded server, no stored login, no cached devices, permissions granted. */
	public static void reset() {
		server().reseed();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
		SPUtil sp = SPUtil.getDefault(RuntimeEnvironment.getApplication());
		sp.clearLoginInfo();
		sp.setValue("LoginName", "");
		App.clearDeviceList();
		App.curDevice = null;
		App.curIndex = 0;
	}

	/** Idles the main looper until the condition holds (requests run on other threads). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for a toast and returns its text. */
	public static String waitForToast() {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in as the seeded account from the launcher screen and returns the started main grid. */
	public static Activity login(String name, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(com.dorravik.wemapnew.R.id.user_name)).setText(name);
		((TextView) login.findViewById(com.dorravik.wemapnew.R.id.password)).setText(pwd);
		login.findViewById(com.dorravik.wemapnew.R.id.login).performClick();
		waitFor(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
		return login;
	}

	/** The texts of the shown TextViews (buttons and fields included), one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			CharSequence h = ((TextView) v).getHint();
			if (t != null && t.length() > 0) {
				sb.append(t).append('\n');
			} else if (h != null && h.length() > 0) {
				sb.append('[').append(h).append("]\n");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
