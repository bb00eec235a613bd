/*
 * Wraps one scanned string, which is set through the constructor.
 */
package com.dorravik.wemap.event;

/**
 * 二维码扫描结果
 */
public class QrEvent {
	public String scanValue;

	public QrEvent(String scanValue) {
		this.scanValue = scanValue;
	}
}
