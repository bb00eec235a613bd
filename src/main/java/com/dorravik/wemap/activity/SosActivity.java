/*
 * Shows a device's family numbers and SOS numbers in one list and edits them one at a time.
 * requestNum queries a group and, when given a key, also saves one slot. The family and SOS
 * replies are parsed into familyBean and sosBean and given to the adapter, and onSuccess redraws
 * the list. onCreate fires both queries together. A tap on a number row maps the list position
 * back to its group and slot and shows an edit dialog; saving calls requestNum with a key such as
 * "phone2" or "sos1".
 */
package com.dorravik.wemap.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravik.wemap.adapter.SosAdapter;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.FamilyBean;
import com.dorravik.wemap.bean.SosBean;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemapnew.R;
import com.google.gson.Gson;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 亲情号码与SOS号码
 */
public class SosActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome")
	ImageView mBarHome;
	@ViewInject(id = R.id.list)
	ListView mListView;

	SosAdapter mAdapter;
	DeviceBean deviceBean;
	FamilyBean familyBean;
	SosBean sosBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		FinalActivity.initInjectedView(this);
		mBarTitle.setText(R.string.dev_num_bind);
		// The device must arrive as the "device" extra, because every requestNum reads its
		// device_id.
		deviceBean = (DeviceBean) getIntent().getSerializableExtra("device");
		mAdapter = new SosAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// Two independent requests; they may finish in either order, and each fills only its own
		// bean.
		requestNum(true, null, null);
		requestNum(false, null, null);
	}

	public void onClickHome(View v) {
		finish();
	}

	/**
	 * 查询或修改号码：9/s1 亲情号码(phoneN)，10/s1 SOS号码(sosN)；key为空时只查询
	 */
	public void requestNum(final boolean family, String key, String value) {
		showTipsDialogs();
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", SPUtil.getDefault(this).getId());
		params.put("device_id", deviceBean.device_id);
		// Without a key the request is a plain query for that group.
		if (key != null) {
			params.put(key, value);
		}
		new FinalHttp().get(Server.URL + (family ? Server.FAMILY_NUM_URL : Server.SOS_NUM_URL), params, new Callback(tag) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (isSuccess) {
					if (family) {
						familyBean = new Gson().fromJson(root, FamilyBean.class);
						mAdapter.setFamilyData(familyBean);
					} else {
						sosBean = new Gson().fromJson(root, SosBean.class);
						mAdapter.setSosData(sosBean);
					}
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
		mAdapter.notifyDataSetChanged();
	}

	// 点击号码，弹框修改
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter.getItemViewType(position) == 0) {
			return;
		}
		// The family group takes count+1 rows, with slots starting at position 1. E.g. count 3
		// gives familyRows 4, so positions 1 to 3 are family slots 1 to 3, and position 5 is SOS
		// slot 5-4=1.
		int familyRows = familyBean == null ? 0 : familyBean.count + 1;
		final boolean family = position < familyRows;
		final int slot = family ? position : position - familyRows;
		final EditText et = new EditText(this);
		et.setInputType(InputType.TYPE_CLASS_PHONE);
		// Slots are 1-based, so the current number is at list index slot-1.
		et.setText((family ? familyBean.list : sosBean.list).get(slot - 1));
		new AlertDialog.Builder(this)
				.setTitle(getString(family ? R.string.dev_family_num : R.string.dev_sos_num) + slot)
				.setView(et)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The key is the group prefix plus the slot, e.g. "sos2"; the reply
						// refreshes that group's bean and the list.
						requestNum(family, (family ? "phone" : "sos") + slot, et.getText().toString().trim());
					}
				}).show();
	}
}
