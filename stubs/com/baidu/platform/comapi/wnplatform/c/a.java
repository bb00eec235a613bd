// Stand-in for the Baidu walk-navigation logger: writes to android.util.Log.
package com.baidu.platform.comapi.wnplatform.c;

import android.util.Log;

public class a {
	public static void a(String tag, String msg) {
		Log.d(tag, msg);
	}
}
