/*
 * Lists alarm messages for the logged-in account and deletes the ones the user selects. The
 * adapter keeps the messages in msgList and the selection in selectIndex, keyed by row position.
 * changeSelect is the adapter's callback that updates the action-bar label with the selection
 * count. loadData replaces the list and delMessage sends the selected ids as one comma-separated
 * string. Both clear the selection on success before posting 4884 to mHandler, and onSuccess then
 * redraws the rows and resets the label.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravik.wemap.adapter.MessageAdapter;
import com.dorravik.wemap.bean.MessageBean;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemapnew.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 报警消息
 */
public class MessageActivity extends BaseActivity implements MessageAdapter.selectInterface {

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome")
	ImageView mBarHome;
	@ViewInject(id = R.id.actionbar_action, click = "onClickAction")
	TextView mBarAction;// 删除
	@ViewInject(id = R.id.lv_message)
	ListView mListView;
	@ViewInject(id = R.id.tv_message_empty)
	TextView mEmpty;

	private MessageAdapter adapter;
	private String loginId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		FinalActivity.initInjectedView(this);
		mBarTitle.setText(R.string.police_tip);
		loginId = SPUtil.getDefault(this).getId();
		adapter = new MessageAdapter(this, this);
		mListView.setAdapter(adapter);
		// Starts the label at the plain delete text before anything is selected.
		changeSelect(0);
		loadData();
	}

	public void onClickHome(View v) {
		finish();
	}

	public void onClickAction(View v) {
		// Deleting with nothing selected only shows a toast and sends no request.
		int size = adapter.selectIndex.size();
		if (size == 0) {
			showToast(R.string.msg_delete_none);
		} else {
			delMessage();
		}
	}

	@Override
	public void changeSelect(int size) {
		// E.g. with 3 selected rows the label is msg_delete_count filled with 3; at 0 it is the
		// plain msg_delete text.
		mBarAction.setText(size > 0 ? getString(R.string.msg_delete_count, size) : getString(R.string.msg_delete));
	}

	/**
	 * 消息列表
	 */
	public void loadData() {
		showTipsDialogs();
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		Callback callback = new Callback(tag) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(MessageActivity.this.tag, "json : " + t);
				if (isSuccess) {
					JsonArray dt = root.get("dt").getAsJsonArray();
					List<MessageBean> list = new Gson().fromJson(dt, new TypeToken<List<MessageBean>>() {}.getType());
					// The selection is cleared with the new list because it is keyed by position;
					// the empty view is attached only after a successful load.
					adapter.setDataList(list);
					adapter.selectIndex.clear();
					mListView.setEmptyView(mEmpty);
					mHandler.sendEmptyMessage(4884);
				} else {
					Message msg = new Message();
					msg.what = 4885;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		};
		new FinalHttp().get(Server.URL + Server.MESSAGE_LIST_URL, params, callback);
	}

	/**
	 * 删除选中的消息
	 */
	public void delMessage() {
		final List<MessageBean> dels = new ArrayList<MessageBean>();
		StringBuilder ids = new StringBuilder();
		// Selected positions are turned into beans before the request, so the callback removes
		// exactly these objects by equality rather than by index. E.g. selected messages with ids
		// 5 and 9 give "5,9", in the key set's iteration order.
		for (Integer i : adapter.selectIndex.keySet()) {
			MessageBean bean = adapter.msgList.get(i);
			dels.add(bean);
			ids.append(ids.length() > 0 ? "," : "").append(bean.id);
		}
		showTipsDialogs();
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("ids", ids.toString());
		Callback callback = new Callback(tag) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (isSuccess) {
					// 选中按位置记录，删除后清空
					adapter.msgList.removeAll(dels);
					adapter.selectIndex.clear();
					mHandler.sendEmptyMessage(4884);
				} else {
					Message msg = new Message();
					msg.what = 4885;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		};
		new FinalHttp().get(Server.URL + Server.DEL_MESSAGE_URL, params, callback);
	}

	@Override
	public void onSuccess() {
		// Redraws the rows and sets the delete label from the selection size, which is 0 after
		// either request succeeds.
		adapter.notifyDataSetChanged();
		changeSelect(adapter.selectIndex.size());
	}
}
