/*
 * Shows the shared App.deviceList as rows that scroll sideways, each with an avatar, a name, the
 * IMEI and an HTML summary of the device's state. The adapter keeps no copy of the list, so its
 * count and rows follow whatever App.deviceList holds at each call. Each row stores its position
 * as a view tag. A tap on the row content calls the activity's modifyDevice, and a tap on the
 * action area calls delDevice, both with the device at that position.
 */
package com.dorravik.wemap.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.activity.DeviceActivity;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemapnew.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;

public class DeviceAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater mLayoutInflater;
	private DeviceActivity context = null;
	private FinalBitmap mLoader;
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Kept as the row view's tag, so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		public ImageView image;
		public TextView name, address, imei;
		public HorizontalScrollView hSView;
		public RelativeLayout content;
	}

	public DeviceAdapter(DeviceActivity context) {
		this.context = context;
		this.mLayoutInflater = LayoutInflater.from(context);

		// Avatars are limited to 50x50, with loading_default shown while loading and when loading
		// fails.
		mLoader = FinalBitmap.create(context);
		mLoader.configBitmapMaxHeight(50);
		mLoader.configBitmapMaxWidth(50);
		mLoader.configLoadingImage(R.drawable.loading_default);
		mLoader.configLoadfailImage(R.drawable.loading_default);
	}

	@Override
	public int getCount() {
		return App.deviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return App.deviceList.get(position);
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
			convertView = mLayoutInflater.inflate(R.layout.item_devicelist,
					null);
			holder.hSView = (HorizontalScrollView) convertView
					.findViewById(R.id.hsv);
			holder.content = (RelativeLayout) convertView
					.findViewById(R.id.item_device_rly);
			holder.image = (ImageView) convertView
					.findViewById(R.id.iv_device_photo);
			holder.name = (TextView) convertView.findViewById(R.id.device_name);
			holder.address = (TextView) convertView
					.findViewById(R.id.device_address);
			holder.imei = (TextView) convertView.findViewById(R.id.device_imei);

			// The content is made as wide as the screen, so it fills the visible part of the
			// scroll view and anything after it starts off-screen.
			ViewGroup.LayoutParams lp = holder.content.getLayoutParams();
			lp.width = App.mScreenWidth;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		DeviceBean bean = App.deviceList.get(position);
		mLoader.display(holder.image, bean.head_icon);
		holder.imei.setText("(imei:" + bean.imei + ")");
		holder.address.setText(Html.fromHtml(initSnippet(bean.location.address, bean)));
		
		// Tags are set again on every bind because recycled rows still carry the previous
		// position.
		holder.content.setTag(Integer.valueOf(position));
		holder.content.setOnClickListener(this);
		convertView.findViewById(R.id.ll_action).setTag(Integer.valueOf(position));
		convertView.findViewById(R.id.ll_action).setOnClickListener(this);
		// A recycled row may still be scrolled open, so it is reset to closed.
		if (holder.hSView.getScrollX() != 0) {
			holder.hSView.scrollTo(0, 0);
		}
		holder.name.setText(context.getString(R.string.device_name, bean.nick_name));
		return convertView;
	}

	@Override
	public void onClick(View view) {
		int position = (Integer) view.getTag();
		switch (view.getId()) {
		case R.id.item_device_rly:
			context.modifyDevice(App.deviceList.get(position), position);
			break;
		case R.id.ll_action:
			context.delDevice(App.deviceList.get(position));
			break;
		}
	}

	/**
	 * Builds three lines joined by <br/>: speed and battery, then location method and online
	 * state, then the age of the last fix. A null bean gives the loc_over string instead.
	 */
	public String initSnippet(String address, DeviceBean bean) {
		String snippet;
		if (bean != null) {
			StringBuffer sb = new StringBuffer();
			// loc_way "1" means GPS and "3" means Wifi; any other value uses the loc_lbs string.
			// On the next lines, bds "1" replaces all of these with the beidou string.
			String locway = ("1".equals(bean.location.loc_way)) ? "GPS"
					: (("3".equals(bean.location.loc_way) ? "Wifi" : context.getString(R.string.loc_lbs)));
			// Speed is cut to six characters, so "12.345678" is shown as "12.345km/h".
			if (bean.location.speed.length() > 6) { 
				sb.append(context.getString(R.string.speed) + bean.location.speed.substring(0, 6) + "km/h");
			}else {
				sb.append(context.getString(R.string.speed) + bean.location.speed + "km/h");
			}
			sb.append("\t" + context.getString(R.string.device_power, bean.status.power + "%"));
			sb.append("<br/>");
			sb.append(context.getString(R.string.loc_way) + ("1".equals(bean.location.bds) ? context.getString(R.string.beidou) : locway));
			sb.append("\t" + context.getString(R.string.device_status, 
							(bean.online.equals("1") ? context.getString(R.string.device_online) : context.getString(R.string.device_offline))));
			sb.append("<br/>");
			// A null time is treated as 0, so the age is measured from the epoch and falls in the
			// days branch.
			long time = Long.parseLong(bean.location.time == null ? "0"
					: bean.location.time);
			sb.append(context.getString(R.string.loc_date) + timeToString(time));
			sb.append("<br/>");
			snippet = sb.toString();
		} else {
			snippet = context.getString(R.string.loc_over);
		}
		return snippet;
	}
	
	/**
	 * @Title: timeToString
	 * @Description: 处理毫秒时间戳为人可识别的时间
	 * @return String
	 */
	public String timeToString(long time) {

		String result = "";

		long now;
		Date date = new Date();

		now = date.getTime();

		long disTime;

		// 计算当前时间与过往时间的时间差
		disTime = now - time;

		// At two minutes or less the result is the "just" string, and so is any time in the
		// future, since its difference is negative.
		if (disTime <= 2 * 60 * 1000) {
			result = context.getString(R.string.just);
		} else if (disTime < 60 * 60 * 1000) {
			int minutesTemp = (int) (disTime / (60 * 1000));
			result = context.getString(R.string.minutes_ago,minutesTemp);
		} else if (disTime < 24 * 60 * 60 * 1000) {
			int hourTemp = (int) (disTime / (60 * 60 * 1000));
			int minutesTemp = (int) ((disTime - hourTemp * 60 * 60 * 1000)
					/ (60 * 1000));
			result = context.getString(R.string.hour_ago,hourTemp,minutesTemp);
		} else {
			// For example, 90,000,000 ms is 1 day (86,400,000), then 3,600,000 ms is 1 hour,
			// leaving 0 minutes.
			int dayTemp = (int) (disTime / (24 * 60 * 60 * 1000));
			// 24L makes the product a long, because dayTemp times 86,400,000 would overflow an int
			// from 25 days on.
			int hourTemp = (int) ((disTime - dayTemp * 24L * 60 * 60 * 1000) / (60 * 60 * 1000));
			int minutesTemp = (int) ((disTime - dayTemp * 24L * 60 * 60 * 1000 - hourTemp * 60 * 60 * 1000) / (60 * 1000));
			result = context.getString(R.string.day_ago,dayTemp,hourTemp,minutesTemp);
		}

		return result;
	}
}
