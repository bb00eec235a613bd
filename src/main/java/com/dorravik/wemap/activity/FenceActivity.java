/*
 * Shows the geofence list for one device and lets the user add, edit, delete or switch a fence on
 * or off. Every server call goes through send. It adds the account and device ids and shows a
 * progress dialog. On success it changes the shared fenceList according to the operation code and
 * posts 4884 to mHandler, and onSuccess then redraws the adapter. Deleting takes two steps:
 * onDelClick stores the fence in delFence and opens a confirm dialog, and doOperationDialog sends
 * the request. Adding and editing happen in another activity, chosen by the saved map setting, and
 * its result comes back as a FenceAddModifyEvent through EventBus.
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
import com.dorravik.wemap.adapter.FenceAdapter;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.FenceBean;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.event.FenceAddModifyEvent;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemapnew.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 电子围栏列表
 */
public class FenceActivity extends BaseActivity {
	/**
	 * Operation codes passed to send; its success callback checks them to decide how fenceList is
	 * changed.
	 */
	private static final int OPER_LIST = 0, OPER_DEL = 1, OPER_ONOFF = 2;

	@ViewInject(click = "onClickHome", id = R.id.actionbar_home)
	ImageView mBarHome;
	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(click = "onClickAction", id = R.id.actionbar_action)
	TextView mBarAction;
	@ViewInject(id = R.id.fence_list)
	ListView mListView;

	private String loginId;
	private String deviceId;
	private FenceAdapter adapter;
	/**
	 * The single list instance given to the adapter in onCreate; it is cleared and refilled or
	 * edited in place, never reassigned.
	 */
	private List<FenceBean> fenceList = new ArrayList<FenceBean>();
	/** 待删除的围栏 */
	private FenceBean delFence;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fence);
		FinalActivity.initInjectedView(this);
		// Registering lets onEventMainThread receive add/modify results; onDestroy undoes it.
		EventBus.getDefault().register(this);
		mBarTitle.setText(R.string.safe_region);
		mBarAction.setText(R.string.fence_add);

		// 设备详情传入的设备，否则为当前设备
		DeviceBean device = (DeviceBean) getIntent().getSerializableExtra("device");
		// A device passed in the intent wins; otherwise App.curDevice is used, and if both are
		// absent deviceId stays null.
		if (device == null) {
			device = App.curDevice;
		}
		deviceId = device == null ? null : device.device_id;
		loginId = SPUtil.getDefault(this).getId();

		adapter = new FenceAdapter(this);
		adapter.setListData(fenceList);
		mListView.setAdapter(adapter);
		// The first load sends an empty parameter set, because send adds the account and device
		// ids itself.
		send(Server.FENCE_LIST_URL, new AjaxParams(), null, OPER_LIST);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onClickHome(View v) {
		finish();
	}

	/** 添加围栏 */
	public void onClickAction(View v) {
		openFence(null);
	}

	public void onItemClick(FenceBean bean, int position) {
		openFence(bean);
	}

	public void onDelClick(FenceBean bean, int position) {
		// The fence is remembered here because the confirm dialog only reports back a dialog type;
		// doOperationDialog reads it when the user confirms.
		delFence = bean;
		showOperationRemindDialog(-1, getString(R.string.fence_del_hint, bean.name), OPER_DEL);
	}

	@Override
	public void doOperationDialog(int dialogType) {
		AjaxParams params = new AjaxParams();
		// Sends fence_id with oper=del; on success send removes this same object from fenceList by
		// equals.
		params.put("fence_id", delFence.fence_id);
		params.put("oper", "del");
		send(Server.FENCE_OPER_URL, params, delFence, OPER_DEL);
	}

	/** 开关围栏 */
	public void onOnOffClick(FenceBean bean, int position) {
		AjaxParams params = new AjaxParams();
		params.put("fence_id", bean.fence_id);
		// Requests the opposite of the current status: "1" becomes "0", and any other value
		// becomes "1". The local bean is flipped only after the server agrees, in send's callback.
		params.put("status", "1".equals(bean.status) ? "0" : "1");
		send(Server.FENCE_STATE_OPER_URL, params, bean, OPER_ONOFF);
	}

	/** 百度地图或谷歌地图的添加/修改页面 */
	private void openFence(FenceBean bean) {
		String map = SPUtil.getDefault(this).getValue("map");
		// Only the English and Chinese Google Map labels select the Google-based editor; any other
		// or unset value falls back to AddModifyFenceActivity.
		boolean google = "Google Map".equals(map) || "谷歌地图".equals(map);
		Intent i = new Intent(this, google ? AddModifyGeoFenceActivity.class : AddModifyFenceActivity.class);
		i.putExtra("deviceId", deviceId);
		// TYPE_ADD when bean is null and TYPE_MODIFY otherwise; only an edit also passes the fence
		// and its fence_type.
		i.putExtra("type", bean == null ? AddModifyFenceActivity.TYPE_ADD : AddModifyFenceActivity.TYPE_MODIFY);
		if (bean != null) {
			i.putExtra("fence", bean);
			i.putExtra("fence_type", bean.fence_type);
		}
		startActivity(i);
	}

	/**
	 * bean is the fence an OPER_DEL or OPER_ONOFF applies to and is unused for OPER_LIST; oper
	 * selects the success branch.
	 */
	private void send(String url, AjaxParams params, final FenceBean bean, final int oper) {
		showTipsDialogs();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceId);
		new FinalHttp().get(Server.URL + url, params, new Callback(tag) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (isSuccess) {
					if (oper == OPER_LIST) {
						// OPER_LIST replaces the whole list with the parsed "dt" array; clear then
						// addAll keeps the same list object the adapter holds.
						List<FenceBean> list = new Gson().fromJson(root.get("dt").getAsJsonArray(),
								new TypeToken<List<FenceBean>>() {}.getType());
						fenceList.clear();
						fenceList.addAll(list);
					} else if (oper == OPER_DEL) {
						fenceList.remove(bean);
					} else {
						// Mirrors what onOnOffClick requested, e.g. a fence with status "1" was
						// sent "0" and now becomes "0" locally.
						bean.status = "1".equals(bean.status) ? "0" : "1";
					}
					mHandler.sendEmptyMessage(4884);
				} else {
					// A failed result code passes the server's message to mHandler as 4885.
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
		// Redraws the list after any of the three operations has changed fenceList.
		adapter.notifyDataSetChanged();
	}

	/** 添加或修改完成：加入或替换该行 */
	public void onEventMainThread(FenceAddModifyEvent event) {
		// An added fence is appended at the end. A modified one replaces every entry with the same
		// fence_id, and the list stays unchanged when none matches.
		if (event.state == FenceAddModifyEvent.STATE.ADD) {
			fenceList.add(event.fenceBean);
		} else {
			for (int i = 0; i < fenceList.size(); i++) {
				if (fenceList.get(i).fence_id.equals(event.fenceBean.fence_id)) {
					fenceList.set(i, event.fenceBean);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
}
