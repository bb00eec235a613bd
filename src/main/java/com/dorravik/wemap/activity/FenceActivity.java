package com.dorravik.wemap.activity;

import com.dorravik.wemap.bean.FenceBean;

/**
 * 电子围栏列表
 */
public class FenceActivity extends BaseActivity {
	public void onItemClick(FenceBean bean, int position) {
	}

	public void onDelClick(FenceBean bean, int position) {
	}

	public void onOnOffClick(FenceBean bean, int position) {
	}
}
