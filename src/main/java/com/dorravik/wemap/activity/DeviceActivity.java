package com.dorravik.wemap.activity;

import com.dorravik.wemap.bean.DeviceBean;

/**
 * 设备列表
 */
public class DeviceActivity extends BaseActivity {
	public void modifyDevice(DeviceBean bean, int position) {
	}

	public void delDevice(DeviceBean bean) {
	}
}
