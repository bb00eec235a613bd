/*
 * Holds app-wide settings: a mutable debug flag, a root directory fixed once from
 * AppUtils.getFilePath() when the class loads, and fixed file names and subpath strings.
 */
package com.dorravik.wemap.constants;

import com.dorravik.wemap.tools.AppUtils;

public class Configure {

	/** 是否调试模式，默认为true */
	public static boolean debug = true;
	
	//根目录
	public static final String ROOT_DIR = AppUtils.getFilePath();
	//APK文件默认保存名称
	public static final String APK_NAME = "bob.apk";
	//APK文件下载保存地址
	public static final String APK_DOWNLOAD_DIR = "/map/apk/";
	//IMG文件下载保存地址
	public static final String IMG_DOWNLOAD_DIR = "/map/img/";
	//AMR文件下载/录制 保存地址
	public static final String AMR_DOWNLOAD_DIR = "/map/amr/";
	
}
