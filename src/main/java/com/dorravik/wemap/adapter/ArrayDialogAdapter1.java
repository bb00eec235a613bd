/*
 * A plain one-line-per-string list on the platform simple_list_item_1 layout, with no selection
 * state.
 */
package com.dorravik.wemap.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 普通列表：每行一个选项
 */
public class ArrayDialogAdapter1 extends ArrayAdapter<String> {

	public ArrayDialogAdapter1(Context context, String[] args) {
		super(context, android.R.layout.simple_list_item_1, args);
	}
}
