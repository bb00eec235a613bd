/*
 * Shows the list of geofences given through setListData, each row with its name, an alarm summary
 * and an on/off image. Rows scroll sideways to reveal a delete action. When the finger lifts, the
 * row snaps either fully open or fully closed. Each clickable view stores its position as a tag,
 * and onClick passes the fence at that position to FenceActivity's onItemClick, onDelClick or
 * onOnOffClick.
 */
package com.dorravik.wemap.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.activity.FenceActivity;
import com.dorravik.wemap.bean.FenceBean;
import com.dorravik.wemapnew.R;

import java.util.ArrayList;
import java.util.List;

public class FenceAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater mLayoutInflater;
	private FenceActivity context = null;
	/**
	 * Starts empty so getCount returns 0 before setListData runs; setListData then keeps the
	 * caller's list reference.
	 */
	private List<FenceBean> mFenceList = new ArrayList<FenceBean>();

	static class ViewHolder {
		public TextView alarmInfo, name;
		public HorizontalScrollView hSView;
		public RelativeLayout content;
		public LinearLayout action;
		public ImageView checkboxOnOff;
	}

	public FenceAdapter(FenceActivity context) {
		this.context = context;
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	public void setListData(List<FenceBean> list) {
		this.mFenceList = list;
	}

	@Override
	public int getCount() {
		return mFenceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFenceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_fencelist, null);
			holder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.hsv);
			holder.content = (RelativeLayout) convertView.findViewById(R.id.item_fence_rly);
			holder.action = (LinearLayout) convertView.findViewById(R.id.ll_action);
			holder.name = (TextView) convertView.findViewById(R.id.tv_fence_name);
			holder.alarmInfo = (TextView) convertView.findViewById(R.id.tv_fence_status);
			holder.checkboxOnOff = (ImageView) convertView.findViewById(R.id.checkbox_onoff);

			ViewGroup.LayoutParams lp = holder.content.getLayoutParams();
			lp.width = App.mScreenWidth;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		FenceBean fenceBean = mFenceList.get(position);
		
		holder.action.setTag(Integer.valueOf(position));
		holder.action.setOnClickListener(this);
		holder.content.setTag(Integer.valueOf(position));
		holder.content.setOnClickListener(this);
		// v is the row view, whose tag is the ViewHolder set above.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isAction = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP://放手
					ViewHolder holder = (ViewHolder)v.getTag();
					int scrollX = holder.hSView.getScrollX();
					int actionW = holder.action.getWidth();
					// On release, the row closes if it is less than half open and opens fully
					// otherwise; with a 200px action area, a release at 80 snaps to 0 and a
					// release at 120 snaps to 200. Only ACTION_UP returns true.
					if (scrollX < actionW / 2) {
						holder.hSView.smoothScrollTo(0, 0);
					} else {
						holder.hSView.smoothScrollTo(actionW, 0);
					}
					isAction = true;
					break;
			
				}
				return isAction;
			}
		});
		if (holder.hSView.getScrollX() != 0) {
			holder.hSView.scrollTo(0, 0);
		}
		holder.name.setText(context.getString(R.string.device_name,fenceBean.name));
		
		StringBuffer sb = new StringBuffer();
		// alarm_type "1" is shown as the in_warn text; any other value is shown as out_warn.
		if (fenceBean.alarm.alarm_type.equals("1")) {
			sb.append(context.getString(R.string.in_warn)).append(",");
		}else {
			sb.append(context.getString(R.string.out_warn)).append(",");
		}
		
		// Only the first non-empty notification method is listed, checked in the order call,
		// email, SMS.
		if (!fenceBean.alarm.by_call.equals("")) {
			sb.append(context.getString(R.string.phone_notify)).append(",");
		}else if (!fenceBean.alarm.by_email.equals("")) {
			sb.append(context.getString(R.string.email_notify)).append(",");
		}else if (!fenceBean.alarm.by_sms.equals("")) {
			sb.append(context.getString(R.string.sms_notify)).append(",");
		}
		// Next come the rate with the minute label and the limit with the count label, so the
		// summary reads type, method, rate, limit.
		sb.append(fenceBean.alarm.rate + context.getString(R.string.minute)).append(",");
		sb.append(fenceBean.alarm.limit + context.getString(R.string.fence_rec_count));
		holder.alarmInfo.setText(sb);
		
		// Only status "1" shows the on image; any other value shows the off image.
		if ("1".equals(fenceBean.status)) {
			holder.checkboxOnOff.setImageResource(R.drawable.setting_on);
		}else {
			holder.checkboxOnOff.setImageResource(R.drawable.setting_off);
		}
		holder.checkboxOnOff.setTag(Integer.valueOf(position));
		holder.checkboxOnOff.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View view) {
		int position = (Integer) view.getTag();
		FenceBean bean = mFenceList.get(position);
		switch (view.getId()) {
		case R.id.item_fence_rly:
			context.onItemClick(bean, position);
			break;
		case R.id.ll_action:
			context.onDelClick(bean, position);
			break;
		case R.id.checkbox_onoff:
			context.onOnOffClick(bean, position);
			break;
		}
	}
}
