/*
 * Lists DeviceBean items in one-line rows, each showing the device's nick_name.
 */
package com.dorravik.wemap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorravik.wemap.bean.DeviceBean;

import java.util.List;

/**
 * 设备切换弹出列表：显示设备名称
 */
public class PopupDeviceListAdapter extends ArrayAdapter<DeviceBean> {

	public PopupDeviceListAdapter(Context context, List<DeviceBean> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates or reuses the row and fills it with the item's toString, which
		// the next line then overwrites with the name.
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setText(getItem(position).nick_name);
		return tv;
	}
}
