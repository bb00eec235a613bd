/*
 * Carries the address text that MyGoogleCoder posts after a lookup.
 */
package com.dorravik.wemap.event;

/**
 * 地址解析结果
 */
public class AddressEvent {
	public String address;
}
