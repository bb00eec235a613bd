/*
 * Queries one device's track for an hour and minute window within today, then opens
 * TrackMapActivity if any points came back. Start and end times are picked in a popup TimePicker
 * and written into the two text views. onClickQuery turns them into today's epoch milliseconds and
 * sends them. The parsed points are stored in the static trackList before the map screen starts.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.TrackBean;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemap.widget.TimePicker;
import com.dorravik.wemapnew.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 轨迹查询
 */
public class DeviceTrackActivity extends BaseActivity {
	/**
	 * Static and replaced whole on each successful query, so the last result outlives this
	 * activity.
	 */
	public static List<TrackBean> trackList = new ArrayList<TrackBean>();

	@ViewInject(id = R.id.actionbar_title) TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_action, click = "onClickAction") TextView mBarAction;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome") ImageView mBarHome;
	@ViewInject(id = R.id.start_time, click = "onClickTime") TextView mStartTime;
	@ViewInject(id = R.id.end_time, click = "onClickTime") TextView mEndTime;
	@ViewInject(id = R.id.query_btn, click = "onClickQuery") Button mQuery;

	/**
	 * App.curDevice at creation, or the device picked later; null blocks queries.
	 */
	DeviceBean deviceBean = null;
	String loginId;

	PopupWindow mDTPPopupWindow;
	TimePicker tp_picker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_track);
		FinalActivity.initInjectedView(this);
		loginId = SPUtil.getDefault(this).getId();
		deviceBean = App.curDevice;
		mBarTitle.setText(R.string.track_query);
		Drawable rightDrawable = getResources().getDrawable(R.drawable.list_x);
		rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
				rightDrawable.getMinimumHeight());
		mBarAction.setCompoundDrawables(null, null, rightDrawable, null);
		if (deviceBean != null) {
			mBarAction.setText(deviceBean.nick_name);
		}
	}

	public void onClickHome(View view) {
		finish();
	}

	public void onClickAction(View view) {
		showDeviceList(mBarAction);
	}

	public void onClickTime(View view) {
		initDTPPopupWindowView((TextView) view);
		mDTPPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 时间选择弹窗，确定后写入所点的开始或结束时间
	 */
	public void initDTPPopupWindowView(final TextView timeView) {
		// Any earlier popup is dismissed and a new one built, so confirm always writes into the
		// view that was last tapped.
		if (mDTPPopupWindow != null) {
			mDTPPopupWindow.dismiss();
		}
		View v = getLayoutInflater().inflate(R.layout.track_date_time_dialog, null);
		mDTPPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mDTPPopupWindow.setAnimationStyle(R.style.AnimationLRSliding);
		mDTPPopupWindow.setOutsideTouchable(true);
		tp_picker = (TimePicker) v.findViewById(R.id.tp_picker);
		Button btn = (Button) v.findViewById(R.id.confirm);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zero-padded, for example hour 9 and minute 5 give "09:05", the form todayMillis
				// splits.
				timeView.setText(String.format("%02d:%02d", tp_picker.getHourOfDay(), tp_picker.getMinute()));
				mDTPPopupWindow.dismiss();
			}
		});
	}

	/**
	 * 今天所选时分的毫秒数
	 */
	private long todayMillis(TextView timeView) {
		// The text must be hour:minute as the picker writes it; other text makes the split or
		// parseInt fail.
		String[] hm = timeView.getText().toString().split(":");
		// Date fields come from the current time, so the window always falls on today in the
		// phone's time zone.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public void onClickQuery(View view) {
		if (deviceBean == null) {
			return;
		}
		showTipsDialogs();
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceBean.device_id);
		params.put("start_time", todayMillis(mStartTime) + "");
		// 结束时间包含该分钟
		params.put("end_time", (todayMillis(mEndTime) + 59999) + "");

		com.dorravik.wemap.callback.Callback callback = new com.dorravik.wemap.callback.Callback(tag) {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				DeviceTrackActivity.this.mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				LogUtil.v(DeviceTrackActivity.this.tag, "json : " + json);
				if (isSuccess) {
					// Replaces the static list with the dt array from the reply.
					trackList = new Gson().fromJson(root.get("dt").getAsJsonArray(),
							new TypeToken<List<TrackBean>>() {}.getType());
					DeviceTrackActivity.this.mHandler.sendEmptyMessage(4884);
				} else {
					Message msg = new Message();
					msg.what = 4885;
					msg.obj = message;
					DeviceTrackActivity.this.mHandler.sendMessage(msg);
				}
			}
		};
		new FinalHttp().get(Server.URL + Server.TRACK_QUERY_URL, params, callback);
	}

	@Override
	public void onSuccess() {
		super.onSuccess();
		// A null or empty result only shows a toast and stays on this screen.
		if (trackList == null || trackList.isEmpty()) {
			showToast(R.string.track_empty);
		} else {
			startActivity(new Intent(this, TrackMapActivity.class));
		}
	}

	@Override
	protected void selectDevice(DeviceBean bean) {
		// The chosen times are kept, so the next query uses them with the new device.
		deviceBean = bean;
		mBarAction.setText(bean.nick_name);
	}
}
