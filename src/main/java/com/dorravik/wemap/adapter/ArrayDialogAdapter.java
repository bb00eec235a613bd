/*
 * Backs a single-choice list where each row shows one string with a check_on or check_off icon at
 * its right. Tapping a row moves checkIndex there and redraws the list, so only that row stays
 * checked. Callers read the public checkIndex afterwards to learn the choice.
 */
package com.dorravik.wemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravik.wemapnew.R;

/**
 * 单选列表：点击一行即选中，选中行显示勾选图标
 */
public class ArrayDialogAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] args;
	/**
	 * Any value that matches no position, such as -1, shows every row unchecked.
	 */
	public int checkIndex;

	public ArrayDialogAdapter(Context context, String[] args, int checkIndex) {
		this.mInflater = LayoutInflater.from(context);
		this.args = args;
		this.checkIndex = checkIndex;
	}

	@Override
	public int getCount() {
		return args == null ? 0 : args.length;
	}

	@Override
	public Object getItem(int position) {
		return args[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		tv.setText(args[position]);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				position == checkIndex ? R.drawable.check_on : R.drawable.check_off, 0);
		// Set again on every bind, since a recycled view may now show another position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkIndex = position;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
