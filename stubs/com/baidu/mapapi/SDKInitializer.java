// Stand-in for the Baidu map SDK's initializer: keeps the application context for the navigation map.
package com.baidu.mapapi;

import android.content.Context;

import com.baidu.platform.comapi.walknavi.c_2;

public class SDKInitializer {
	public static void initialize(Context context) {
		c_2.init(context);
	}
}
