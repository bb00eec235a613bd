package com.dorravik.wemap;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part (Robolectric takes Test + the manifest's application name by itself): the device
 * has mounted external storage before App starts, so the app's files go there, not under /system.
 */
public class TestApp extends App {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
