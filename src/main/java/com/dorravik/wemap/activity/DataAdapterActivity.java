/*
 * Lets the user pick a speed limit or a report interval for one device from a single-choice list,
 * then sends the choice to the server. The title_type extra decides which string array and unit
 * label are shown, while relatedType is sent as the type parameter and decides in onSuccess which
 * status field takes the value. On success the device is updated, posted as a MODIFY DeviceEvent
 * over EventBus, and the screen closes.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.event.DeviceEvent;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemapnew.R;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 超速阀值与回报频率选择
 */
public class DataAdapterActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome")
	ImageView mBarHome;
	@ViewInject(id = R.id.list)
	ListView mListView;

	DeviceBean deviceBean;
	/**
	 * Sent unchanged as type; only "speed" writes top_speed and any other value writes loop, so
	 * callers must pass a value that matches title_type.
	 */
	String relatedType;// speed 或 loop
	String[] values;
	/**
	 * Kept from the tapped row until onSuccess writes it into the device.
	 */
	String value;// 选中的值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		FinalActivity.initInjectedView(this);
		deviceBean = (DeviceBean) getIntent().getSerializableExtra("device");
		relatedType = getIntent().getStringExtra("relatedType");
		// Any title_type other than "type_speed" shows the interval list.
		boolean speed = "type_speed".equals(getIntent().getStringExtra("title_type"));
		mBarTitle.setText(speed ? R.string.dev_speed_limit : R.string.dev_report_loop);
		values = getResources().getStringArray(speed ? R.array.dev_speeds : R.array.dev_loops);
		String[] labels = new String[values.length];
		// The label is the raw value plus a unit, for example "60" becomes "60km/h"; only the raw
		// value is sent.
		for (int i = 0; i < values.length; i++) {
			labels[i] = values[i] + (speed ? "km/h" : getString(R.string.ss));
		}
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// 勾选设备当前的值
		mListView.setItemChecked(Arrays.asList(values).indexOf(speed ? deviceBean.status.top_speed : deviceBean.status.loop), true);
		mListView.setOnItemClickListener(this);
	}

	public void onClickHome(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each tap sends a request at once, overwriting value if an earlier tap is still pending.
		value = values[position];
		showTipsDialogs();
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", SPUtil.getDefault(this).getId());
		params.put("device_id", deviceBean.device_id);
		params.put("type", relatedType);
		params.put("value", value);
		new FinalHttp().get(Server.URL + Server.DEVICE_PARAMS_URL, params, new Callback(tag) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (isSuccess) {
					mHandler.sendEmptyMessage(4884);
				} else {
					Message msg = new Message();
					msg.what = 4885;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	public void onSuccess() {
		super.onSuccess();
		if ("speed".equals(relatedType)) {
			// The changed bean is the one carried by the event, so listeners receive the new
			// value.
			deviceBean.status.top_speed = value;
		} else {
			deviceBean.status.loop = value;
		}
		DeviceEvent event = new DeviceEvent();
		event.state = DeviceEvent.STATE.MODIFY;
		event.deviceBean = deviceBean;
		EventBus.getDefault().post(event);
		showToast(R.string.toast_success);
		finish();
	}
}
