package com.dorravik.wemap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric is the host. It starts the tracker stand-in on 127.0.0.1, creates the app
 * from the manifest, starts its launcher activity and prints what the screen shows. With
 * -Dwemap.login=name/password it then logs in and prints the screen that opens.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		AppHarness.reset();
		System.out.println("tracker stand-in: " + AppHarness.server.url());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(cls, launch).setup().get();
		AppHarness.waitFor(() -> true);
		print(screen);
		String login = System.getProperty("wemap.login", "");
		if (login.contains("/")) {
			((android.widget.TextView) screen.findViewById(com.dorravik.wemapnew.R.id.user_name)).setText(login.split("/")[0]);
			((android.widget.TextView) screen.findViewById(com.dorravik.wemapnew.R.id.password)).setText(login.split("/", 2)[1]);
			screen.findViewById(com.dorravik.wemapnew.R.id.login).performClick();
			final Activity from = screen;
			AppHarness.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
					|| org.robolectric.shadows.ShadowToast.getLatestToast() != null);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
				return;
			}
			Activity opened = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			AppHarness.waitFor(() -> true);
			print(opened);
		}
	}

	private static void print(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + " ==");
		System.out.print(AppHarness.texts(a.getWindow().getDecorView()));
	}
}
