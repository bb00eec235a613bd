/*
 * Shows seven alarm-type switches for the account and flips one per tap. request with a null type
 * queries the whole setting and stores the returned "alarm" object. With a type, it sends that
 * type and its new "1"/"0" value, and on success writes the same value into the stored object, so
 * no new query is needed. Each TextView's tag is its type key into that object, and onSuccess
 * redraws every switch's right-hand icon from it.
 */
package com.dorravik.wemap.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemapnew.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 报警设置
 */
public class MessageSettingActivity extends BaseActivity {

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome")
	ImageView mBarHome;
	@ViewInject(id = R.id.alarm_fence, click = "onClickAlarm")
	TextView mFence;// 1围栏
	@ViewInject(id = R.id.alarm_power, click = "onClickAlarm")
	TextView mPower;// 2低电
	@ViewInject(id = R.id.alarm_speed, click = "onClickAlarm")
	TextView mSpeed;// 3超速
	@ViewInject(id = R.id.alarm_sos, click = "onClickAlarm")
	TextView mSos;// 4SOS
	@ViewInject(id = R.id.alarm_acc, click = "onClickAlarm")
	TextView mAcc;// 5ACC
	@ViewInject(id = R.id.alarm_shock, click = "onClickAlarm")
	TextView mShock;// 6震动
	@ViewInject(id = R.id.alarm_offbat, click = "onClickAlarm")
	TextView mOffbat;// 7断电

	Drawable drawableOn = null;
	Drawable drawableOff = null;
	private TextView[] switches;
	private JsonObject alarm = null;// 类型 "1".."7" → "1"开 "0"关
	private String loginId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_setting);
		FinalActivity.initInjectedView(this);
		mBarTitle.setText(R.string.police_setting);
		loginId = SPUtil.getDefault(this).getId();
		drawableOn = getResources().getDrawable(R.drawable.setting_on);
		drawableOff = getResources().getDrawable(R.drawable.setting_off);
		// setCompoundDrawables draws with the bounds already set on the drawable, so both icons
		// are given their intrinsic size here.
		drawableOn.setBounds(0, 0, drawableOn.getIntrinsicWidth(), drawableOn.getIntrinsicHeight());
		drawableOff.setBounds(0, 0, drawableOff.getIntrinsicWidth(), drawableOff.getIntrinsicHeight());
		// Order follows the type numbers in the field comments, but every lookup goes through each
		// view's tag, not this array index.
		switches = new TextView[] { mFence, mPower, mSpeed, mSos, mAcc, mShock, mOffbat };
		request(Server.ALARM_QUERY_URL, null, null);
	}

	public void onClickHome(View v) {
		finish();
	}

	public void onClickAlarm(View v) {
		// 设置未加载时不可切换
		if (alarm == null)
			return;
		String type = v.getTag().toString();
		// E.g. tag "3" with alarm {"3":"1"} sends onoff "0"; a missing entry counts as off and
		// sends "1".
		request(Server.ALARM_SETTING_URL, type, isOn(type) ? "0" : "1");
	}

	private boolean isOn(String type) {
		JsonElement e = alarm.get(type);
		// A missing key and any value other than "1" both read as off.
		return e != null && "1".equals(e.getAsString());
	}

	/**
	 * 查询报警设置(type为null)或设置一种报警的开关
	 */
	private void request(String url, final String type, final String onoff) {
		showTipsDialogs();
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		// A null type means a query only, so no type or onoff parameters are sent.
		if (type != null) {
			params.put("type", type);
			params.put("onoff", onoff);
		}
		Callback callback = new Callback(tag) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(MessageSettingActivity.this.tag, "json : " + t);
				if (isSuccess) {
					// A query replaces alarm with the server's object; an update patches only the
					// one key, and only after the server reports success.
					if (type == null)
						alarm = root.getAsJsonObject("alarm");
					else
						alarm.addProperty(type, onoff);
					mHandler.sendEmptyMessage(4884);
				} else {
					Message msg = new Message();
					msg.what = 4885;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		};
		new FinalHttp().get(Server.URL + url, params, callback);
	}

	@Override
	public void onSuccess() {
		// Runs after either kind of request succeeds and redraws all seven switches, not just the
		// one that changed.
		for (TextView tv : switches)
			tv.setCompoundDrawables(null, null, isOn(tv.getTag().toString()) ? drawableOn : drawableOff, null);
	}
}
