/*
 * Login screen that signs in with typed, remembered, QR-scanned or fixed demo credentials, then
 * downloads the account's whole device list before handing over. login posts the account, password
 * and push registration id; on success it stores the account fields and the ad image and url in
 * SPUtil, then calls loadData. loadData fetches pageSize devices per request and calls itself with
 * the next pageNum until App.deviceList holds at least total_count entries. Results reach mHandler
 * as message 272 on network failure, 4885 with a text on a rejected request, and 4884 once the
 * list is complete. The activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.event.QrEvent;
import com.dorravik.wemap.tools.AppUtils;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemapnew.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class LoginActivity extends BaseActivity {

	@ViewInject(id = R.id.user_name)
	EditText mName;

	@ViewInject(id = R.id.password)
	EditText mPwd;

	@ViewInject(click = "onClickScan", id = R.id.scan)
	TextView mScanBtn;

	@ViewInject(click = "onClickRegister", id = R.id.register)
	Button mRegisterBtn;
	
	@ViewInject(click = "onClickForgotPwd", id = R.id.forgot_pwd)
	TextView mForgotPwdBtn;

	@ViewInject(click = "onClickLogin", id = R.id.login)
	Button mLoginBtn;
	
	@ViewInject(click = "onClickExperience",id = R.id.experience)
	TextView mExperienceTv;

	@ViewInject(id = R.id.version_name)
	TextView mVersionName;

	/**
	 * Reset to 1 by every login; loadData advances it, and only page 1 clears the global device
	 * list.
	 */
	public int pageNum = 1;// 当前页数
	public int pageSize = 50;// 整页大小
	/**
	 * Overwritten with total_count from each page response and compared against the accumulated
	 * list size to decide when paging stops.
	 */
	public int totalSize = 50;// 设备总数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		FinalActivity.initInjectedView(this);
		EventBus.getDefault().register(this);
		mVersionName.setText(getString(R.string.cur_verion) + ":V"
				+ AppUtils.getInstanceUtils(this).getAppVersion());
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// 添加下划线
		mScanBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// The map type is set only when nothing is stored: a "zh" language stores the Baidu map
		// string, any other language the Google map string.
		String mapType = SPUtil.getDefault(this).getValue("map");
		if ("".equals(mapType)|| null == mapType) {
			String lang = AppUtils.getInstanceUtils(this).getLang();
			if (lang.toLowerCase().equals("zh")) {
				SPUtil.getDefault(this).setValue("map",
						getString(R.string.baidu_map));
			} else {
				SPUtil.getDefault(this).setValue("map",
						getString(R.string.google_map));
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		final String loginId = SPUtil.getDefault(this).getId();
		final String loginName = SPUtil.getDefault(this).getLoginName();
		final String pwd = SPUtil.getDefault(this).getPassword();
		JPushInterface.resumePush(this);
		// With no stored account id the remembered name is only prefilled; otherwise the stored
		// name and password log in again automatically on each resume.
		if (null == loginId || "".equals(loginId)) {
			mName.setText(loginName + "");
		} else {
			login(loginName, pwd);
		}
	}

	public void onClickScan(View v) {
		Intent intent = new Intent(this, MipcaActivityCapture.class);
		// The "from" extra of 0 is passed to the scanner; the scanned value comes back through the
		// QrEvent handler below.
		intent.putExtra("from", 0);
		startActivity(intent);
	}

	public void onClickRegister(View v) {
		Intent intent = new Intent(this, Register1Activity.class);
		startActivity(intent);
	}
	
	public void onClickForgotPwd(View v){
		Intent intent = new Intent(this,ForgetPwdPhoneActivity.class);
		startActivity(intent);
	}

	public void onClickLogin(View v) {
		final String name = mName.getText().toString();
		final String pwd = mPwd.getText().toString();
		// The name is checked before the password, so only one toast shows even when both fields
		// are empty.
		if(TextUtils.isEmpty(name)){
			showToast(R.string.toast_empty_name);
		}else if(TextUtils.isEmpty(pwd)){
			showToast(R.string.toast_empty_pwd);
		}else{
			login(name, pwd);
		}
	}
	
	public void onClickExperience(View v){
		this.login("test", "123456");
	}

	public void login(final String name, final String pwd) {

		showTipsDialogs();
		// Restarting at page 1 makes the device download that follows clear and rebuild the list
		// instead of appending to an old one.
		pageNum = 1;
		String pushId = JPushInterface.getRegistrationID(this);
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account", name);
		params.put("password", pwd);
		params.put("push_id",pushId);
		// isSuccess, root and message are inherited from Callback and are read only after
		// super.onSuccess(t) has run.
		final Callback callback = new Callback(tag) {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LoginActivity.this.mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(LoginActivity.this.tag, "login info : " + t);
				if (isSuccess) {
					JsonObject account = root.get("account").getAsJsonObject();
					JsonObject ad = root.get("ad").getAsJsonObject();
					String loginId = account.get("account_id").getAsString();
					String loginName = account.get("user_name").getAsString();
					String nickName = account.get("nick_name").getAsString();
					String mobile = account.get("mobile").getAsString();
					// The password saved is the one used for this request, which is what onResume
					// later reuses.
					SPUtil.getDefault(LoginActivity.this).saveLoginInfo(loginId,
							loginName, pwd, nickName, mobile);
					SPUtil.getDefault(LoginActivity.this).setValue("img", ad.get("img").getAsString());
					SPUtil.getDefault(LoginActivity.this).setValue("url", ad.get("url").getAsString());
					// Runs only after saveLoginInfo, because loadData reads the account id back
					// from SPUtil.
					LoginActivity.this.loadData();
				} else {
					Message msg = new Message();
					msg.what = 4885;
					msg.obj = message;
					LoginActivity.this.mHandler.sendMessage(msg);
				}
			}
		};
		sendCode(Server.LOGIN_URL, params, callback);

	}

	public void loadData() {
		String loginId = SPUtil.getDefault(this).getId();
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("page_num", pageNum + "");
		params.put("page_size", pageSize + "");
		final Callback callback = new Callback(tag) {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LoginActivity.this.mHandler.sendEmptyMessage(272);

			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(LoginActivity.this.tag, "json : " + t);
				if (isSuccess) {
					// Example: total_count 120 and pageSize 50 take three requests, since the list
					// holds 50, then 100 (still below 120), then 120, which stops paging.
					totalSize = root.get("total_count").getAsInt();
					JsonArray jsonArray = root.get("dt").getAsJsonArray();
					Gson gson = new Gson();
					ArrayList<DeviceBean> deviceList = gson.fromJson(
							jsonArray,
							new TypeToken<List<DeviceBean>>() {
							}.getType());
					// An empty page, on the first page or a later one, reports the add-device hint
					// and shows a dialog whose action opens the bind screen.
					if (deviceList != null && deviceList.size() > 0) {
						if (pageNum == 1) {
							// Cleared only on the first page so that later pages append to it.
							App.clearDeviceList();
						}
						App.addDeviceToList(deviceList);
						if (App.deviceList != null
								&& totalSize <= App.deviceList.size()) {
							// The local device store is replaced with the full list, and the first
							// device becomes the current one.
							sqlDeviceImpl.clear();
							sqlDeviceImpl.initDevices(App.deviceList);
							App.curDevice = App.deviceList.get(0);
							LoginActivity.this.mHandler.sendEmptyMessage(4884);
						} else {
							pageNum += 1;
							LoginActivity.this.loadData();
						}
					} else {
						Message msg = new Message();
						msg.what = 4885;
						msg.obj = LoginActivity.this.getString(R.string.add_device_hint);
						LoginActivity.this.mHandler.sendMessage(msg);
						showOperationRemindDialog(-1,R.string.add_device_hint ,-1);
					}
				} else {
					Message msg = new Message();
					msg.what = 4885;
					msg.obj = message;
					LoginActivity.this.mHandler.sendMessage(msg);
				}
			}
		};
		sendCode(Server.QUERY_DEVICE_PAGE_URL, params, callback);
	}

	@Override
	public void onSuccess() {
		super.onSuccess();
		Intent intent = new Intent(this, MainGPSGridActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}
	
	/**
	 * Whatever dialogType is passed, the action opens BindActivity after the base handling.
	 */
	@Override
	public void doOperationDialog(int dialogType){
		super.doOperationDialog(dialogType);
		//跳转到绑定设备界面
		Intent intent = new Intent(this, BindActivity.class);
		startActivity(intent);
	}

	/**
	 * <EVENT> 二维码
	 * 
	 * @param event
	 */
	public void onEventMainThread(QrEvent event) {
		mName.setText(event.scanValue);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so a destroyed activity no longer receives
		// QrEvent.
		EventBus.getDefault().unregister(this);
	}
	
}
