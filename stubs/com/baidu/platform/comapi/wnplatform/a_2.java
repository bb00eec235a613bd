// Stand-in for the Baidu walk-navigation mode holder: c() is the mode, a(int) sets it.
package com.baidu.platform.comapi.wnplatform;

public class a_2 {
	private static final a_2 INSTANCE = new a_2();
	private volatile int mode;

	public static a_2 a() {
		return INSTANCE;
	}

	public int c() {
		return mode;
	}

	public void a(int mode) {
		this.mode = mode;
	}
}
