/*
 * Carries only which change happened (add, modify or delete), with no device.
 */
package com.dorravik.wemap.event;

/**
 * 设备添加、修改、删除完成，用于刷新列表
 */
public class DeviceAddDelModifyEvent {
	public enum STATE {
		ADD, MODIFY, DEL
	}

	public STATE state;
}
