/*
 * Status codes kept as strings: INIT "1", SUCCESS "2" and FAIL "3". The fields are static but not
 * final.
 */
package com.dorravik.wemap.tools;

public class Status {

	/**
	 * 成功
	 */
	public static String SUCCESS = "2";
	
	/**
	 * 失败
	 */
	public static String FAIL = "3";

	/**
	 * 无效值
	 */
	public static String INIT = "1";
}
