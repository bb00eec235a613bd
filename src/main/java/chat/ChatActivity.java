/*
 * Shows the voice messages of the selected device and sends push-to-talk recordings. initData
 * shows the rows cached locally at once, then loadData fetches the server list, rewrites that
 * device's cache and swaps in the new list only if the device is still selected. Holding the talk
 * button records through AmrRecord. Releasing after at least one second uploads the file through
 * send(), which appends a pending entry and updates its status in place from the response. The
 * list field is shared by both paths and reaches the adapter through notifySetData.
 */
package chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.activity.BaseActivity;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.db.DatabaseHelper;
import com.dorravik.wemap.db.SqlTools;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemap.tools.Status;
import com.dorravik.wemapnew.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import java.io.File;
import java.util.ArrayList;

/**
 * 语音对讲：当前设备的语音列表（先显示VoiceInfo缓存），按住说话录音，松开发送
 */
public class ChatActivity extends BaseActivity implements View.OnTouchListener {

	@ViewInject(id = R.id.actionbar_title) TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_action, click = "onClickAction") TextView mBarAction;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome") ImageView mBarHome;
	@ViewInject(id = R.id.chat_list) ListView mListView;
	@ViewInject(id = R.id.btn_talk) Button mTalk;

	/**
	 * Account id from preferences, sent as account_id and used as the sender id of new messages.
	 */
	String loginId;
	/**
	 * Replaced as a whole by initData and loadData, while send() appends to whichever list is
	 * current, so a new reference must be passed to the adapter with notifySetData.
	 */
	ArrayList<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
	ChatMsgViewAdapter adapter;
	/**
	 * One recorder reused for every press; ready() gives it a new file each time.
	 */
	AmrRecord record = new AmrRecord();
	// 按下的时间，0为未在录音
	long downTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		FinalActivity.initInjectedView(this);
		loginId = SPUtil.getDefault(this).getId();
		mBarTitle.setText(R.string.voice);
		Drawable drawable = getResources().getDrawable(R.drawable.list_x);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mBarAction.setCompoundDrawables(null, null, drawable, null);
		adapter = new ChatMsgViewAdapter(this, list, null);
		mListView.setAdapter(adapter);
		mTalk.setOnTouchListener(this);
		initData();
	}

	public void onClickHome(View view) {
		finish();
	}

	public void onClickAction(View view) {
		showDeviceList(mBarAction);
	}

	@Override
	protected void selectDevice(DeviceBean bean) {
		initData();
	}

	// 先显示缓存，再请求列表
	void initData() {
		// With no selected device, the shown list is left as it was and nothing is requested.
		if (App.curDevice == null) {
			return;
		}
		mBarAction.setText(App.curDevice.nick_name);
		list = readCache(App.curDevice.device_id);
		adapter.notifySetData(list);
		loadData(App.curDevice.device_id);
	}

	/**
	 * deviceId is final so the callback can compare it with the device selected when the reply
	 * arrives.
	 */
	void loadData(final String deviceId) {
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceId);
		new FinalHttp().get(Server.URL + Server.VOICE_LIST, params, new Callback(tag) {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (isSuccess) {
					ArrayList<ChatMsgEntity> voices = new Gson().fromJson(root.get("dt").getAsJsonArray(),
							new TypeToken<ArrayList<ChatMsgEntity>>() {
							}.getType());
					// The cache is rewritten for the requested device even if the user has
					// switched away meanwhile.
					saveCache(deviceId, voices);
					// 已切换到别的设备时不显示
					if (App.curDevice != null && deviceId.equals(App.curDevice.device_id)) {
						list = voices;
					}
					// Posted even when the list was not replaced, in which case the current list
					// is simply shown again.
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
		// Pushes whichever list the last load left in the field, new or unchanged.
		adapter.notifySetData(list);
	}

	@Override
	public void onAbnormal() {
		adapter.notifySetData(list);
	}

	/**
	 * Rows come back ordered by _id, which is the insert order used by saveCache. If one row fails
	 * to parse, the loop stops but the rows read so far are returned.
	 */
	ArrayList<ChatMsgEntity> readCache(String deviceId) {
		ArrayList<ChatMsgEntity> voices = new ArrayList<ChatMsgEntity>();
		SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
		Cursor cursor = db.query(DatabaseHelper.TABLE_VOICE_INFO, null, DatabaseHelper.COL_VOICE_DEVICE_ID + "=?",
				new String[] { deviceId }, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				voices.add((ChatMsgEntity) SqlTools.parseCursorToObject(new ChatMsgEntity(), cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return voices;
	}

	// 换掉该设备的缓存
	void saveCache(String deviceId, ArrayList<ChatMsgEntity> voices) {
		// The delete and all inserts share one transaction: any exception skips
		// setTransactionSuccessful, so endTransaction rolls back and the old cache stays.
		SQLiteDatabase db = new DatabaseHelper(this).getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(DatabaseHelper.TABLE_VOICE_INFO, DatabaseHelper.COL_VOICE_DEVICE_ID + "=?", new String[] { deviceId });
			for (ChatMsgEntity entity : voices) {
				ContentValues values = SqlTools.parseBeanToSql(entity);
				db.insert(DatabaseHelper.TABLE_VOICE_INFO, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	// 按下录音，松开发送
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A press with no device is ignored; downTime stays 0, so the matching release is ignored
		// too.
		if (event.getAction() == MotionEvent.ACTION_DOWN && App.curDevice != null) {
			downTime = SystemClock.uptimeMillis();
			record.ready();
			record.start();
			mTalk.setText(R.string.release_to_send);
		} else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && downTime > 0) {
			long ms = SystemClock.uptimeMillis() - downTime;
			// Cleared before stopping, so a second UP or CANCEL cannot stop or send again.
			downTime = 0;
			record.stop();
			mTalk.setText(R.string.hold_to_talk);
			// Seconds are truncated by integer division. For example, 2500 ms is sent as "2", 1000
			// to 1999 ms as "1", and 999 ms is deleted with a toast.
			if (ms < 1000) {
				record.deleteOldFile();
				showToast(R.string.record_too_short);
			} else {
				send(record.getFile(), String.valueOf(ms / 1000));
			}
		}
		// Consuming every event keeps the button receiving the later UP of the same gesture.
		return true;
	}

	/**
	 * Reads App.curDevice at send time; the entity is shown at once and its status is changed in
	 * place by the callbacks below.
	 */
	void send(File file, String sec) {
		final ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDevice_id(App.curDevice.device_id);
		entity.setTime(String.valueOf(System.currentTimeMillis()));
		entity.setSender_id(loginId);
		entity.setSender_name(SPUtil.getDefault(this).getValue("nickName"));
		entity.setReceiver_id(App.curDevice.device_id);
		entity.setReceiver_name(App.curDevice.nick_name);
		// The local path is kept until the server replies with its own voice_file.
		entity.setVoice_file(file.getPath());
		entity.setSing("1");
		entity.setSec(sec);
		// 发送中，适配器按引用比较状态
		entity.setStatus(Status.INIT);
		// Appended to the list now shown; if loadData later replaces the list, this entry remains
		// only if the server returns it.
		list.add(entity);
		adapter.notifySetData(list);

		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", entity.getDevice_id());
		params.put("sec", sec);
		try {
			// Attaching the file can throw. In that case the entry is marked failed and no request
			// is made.
			params.put("voice", file);
		} catch (Exception ex) {
			entity.setStatus(Status.FAIL);
			// notifyDataSetChanged is enough here because the list reference has not changed.
			adapter.notifyDataSetChanged();
			return;
		}
		new FinalHttp().post(Server.URL + Server.VOICE_SEND, params, new Callback(tag) {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				entity.setStatus(Status.FAIL);
				adapter.notifyDataSetChanged();
				mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (isSuccess) {
					// The server's id, time and file path replace the values set locally before
					// upload.
					entity.setId(root.get("id").getAsString());
					entity.setTime(root.get("time").getAsString());
					entity.setVoice_file(root.get("voice_file").getAsString());
					entity.setStatus(Status.SUCCESS);
					mHandler.sendEmptyMessage(4884);
				} else {
					entity.setStatus(Status.FAIL);
					Message msg = new Message();
					msg.what = 4885;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		});
	}
}
