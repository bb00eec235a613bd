/*
 * Lists the account's devices, opens a device's details, starts binding a new device and deletes a
 * device. Deleting takes two steps: delDevice stores the device and shows a confirm dialog, then
 * doOperationDialog sends the request. onSuccess then removes the device from App's list and the
 * local table, and clears App.curDevice if it was that device. Through EventBus, a DeviceEvent
 * updates App's list and the table, then is re-posted as a DeviceAddDelModifyEvent, and every such
 * event refreshes the adapter.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.adapter.DeviceAdapter;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.event.DeviceAddDelModifyEvent;
import com.dorravik.wemap.event.DeviceEvent;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemapnew.R;

import de.greenrobot.event.EventBus;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 设备列表
 */
public class DeviceActivity extends BaseActivity {

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome")
	ImageView mBarHome;
	@ViewInject(id = R.id.actionbar_action, click = "onClickAction")
	TextView mBarAction;
	@ViewInject(id = R.id.list)
	ListView mListView;

	DeviceAdapter mAdapter;
	/**
	 * Set before the dialog and read both when the request is sent and in onSuccess; another
	 * delDevice before the reply changes which device onSuccess removes.
	 */
	DeviceBean delBean;// 待删除的设备

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		FinalActivity.initInjectedView(this);
		mBarTitle.setText(R.string.terminal);
		mBarAction.setText(R.string.bind_device);
		mAdapter = new DeviceAdapter(this);
		mListView.setAdapter(mAdapter);
		// Registered here and unregistered in onDestroy, so events arrive only while this activity
		// exists.
		EventBus.getDefault().register(this);
	}

	public void onClickHome(View v) {
		finish();
	}

	// 添加设备
	public void onClickAction(View v) {
		startActivity(new Intent(this, BindActivity.class));
	}

	/**
	 * Passes the bean and its list position as extras to the detail screen.
	 */
	public void modifyDevice(DeviceBean bean, int position) {
		Intent i = new Intent(this, DeviceDetailActivity.class);
		i.putExtra("device", bean);
		i.putExtra("position", position);
		startActivity(i);
	}

	public void delDevice(DeviceBean bean) {
		delBean = bean;
		showOperationRemindDialog(-1, getString(R.string.dev_del_hint, bean.nick_name), 1);
	}

	// 确认后删除设备
	@Override
	public void doOperationDialog(int dialogType) {
		// dialogType is not checked, because this screen opens only one kind of confirm dialog.
		showTipsDialogs();
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", SPUtil.getDefault(this).getId());
		params.put("device_id", delBean.device_id);
		new FinalHttp().get(Server.URL + Server.DEVICE_DEL_URL, params, new Callback(tag) {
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
		// The device is removed from memory first, then from the local table; App.curDevice is
		// cleared and the adapter refreshed last.
		App.removeDeviceFromList(delBean.device_id);
		sqlDeviceImpl.delete(delBean.device_id);
		// 删除的是当前设备时，由主界面重新选择
		if (App.curDevice != null && delBean.device_id.equals(App.curDevice.device_id)) {
			App.curDevice = null;
		}
		mAdapter.notifyDataSetChanged();
		showToast(R.string.toast_success);
	}

	/**
	 * The onEventMainThread name makes EventBus deliver on the main thread, so the adapter can be
	 * touched directly.
	 */
	public void onEventMainThread(DeviceAddDelModifyEvent event) {
		mAdapter.notifyDataSetChanged();
	}

	// 地图界面不在时由列表更新设备列表及缓存，再发一次事件用于更新详情和列表
	public void onEventMainThread(DeviceEvent event) {
		App.modifyDeviceToList(event.deviceBean);
		sqlDeviceImpl.updata(event.deviceBean);
		DeviceAddDelModifyEvent ddEvent = new DeviceAddDelModifyEvent();
		ddEvent.state = DeviceAddDelModifyEvent.STATE.MODIFY;
		// The re-posted event also reaches the handler above and refreshes this list.
		EventBus.getDefault().post(ddEvent);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
