/*
 * Carries the kind of device change together with the affected DeviceBean.
 */
package com.dorravik.wemap.event;

import com.dorravik.wemap.bean.DeviceBean;

/**
 * 设备添加、修改、删除
 */
public class DeviceEvent {
	public enum STATE {
		ADD, MODIFY, DEL
	}

	public STATE state;
	public DeviceBean deviceBean;
}
