/*
 * Wraps android.util.Log so that d, v and i print only while Configure.debug is true.
 */
package com.dorravik.wemap.tools;

import android.util.Log;

import com.dorravik.wemap.constants.Configure;

/**
 * 日志工具，调试模式下输出
 */
public class LogUtil {

	/** 是否输出Activity生命周期日志 */
	public static boolean lifeCycle = false;

	public static void d(String tag, String msg) {
		if (Configure.debug)
			Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (Configure.debug)
			Log.v(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (Configure.debug)
			Log.i(tag, msg);
	}

	/**
	 * Errors print whatever Configure.debug holds, so Callback's failure logs always appear.
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
