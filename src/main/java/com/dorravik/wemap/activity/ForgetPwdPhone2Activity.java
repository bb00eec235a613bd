/*
 * Second step of password recovery: collects an account name and a new password for the phone
 * number handed over by the previous screen, and sends them to the reset endpoint. onClickDone
 * validates the fields and calls rePwd, whose callback turns the server reply into handler
 * messages. The overridden onSuccess shows a toast and closes the screen.
 */
package com.dorravik.wemap.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemapnew.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

@SuppressLint("NewApi")
public class ForgetPwdPhone2Activity extends BaseActivity {

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_action, click = "onClickAction")
	TextView mBarAction;
	@ViewInject(id = R.id.actionbar_home, click = "onClickBack")
	ImageView mBarHome;
	@ViewInject(id = R.id.login_name)
	EditText mLoginName;
	@ViewInject(id = R.id.login_phone)
	EditText mLoginPhone;
	@ViewInject(id = R.id.login_new1)
	EditText mNewPwd1;
	@ViewInject(id = R.id.login_new2)
	EditText mNewPwd2;
	@ViewInject(click = "onClickDone", id = R.id.done)
	Button mBtnDone;

	private String phoneStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwdphone2);
		FinalActivity.initInjectedView(this);
		// Number verified on the SMS step; it is shown in the phone field and sent as the mobile
		// parameter straight from this field, not read back from the view.
		phoneStr = getIntent().getStringExtra("phone");

		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initData() {
		mBarTitle.setText("重置密码");
		mBarAction.setText("");

		mLoginPhone.setText(phoneStr);
	}

	public void onClickBack(View v) {
		finish();
	}

	public void onClickDone(View v) {
		String Pwd1 = mNewPwd1.getText().toString().trim();
		String Pwd2 = mNewPwd2.getText().toString().trim();
		String name = mLoginName.getText().toString().trim();
		if ("".equals(name)) {
			Toast.makeText(this, "请输入用户名！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both entries are trimmed before comparison, so leading or trailing spaces never become
		// part of the new password.
		if (Pwd1 == null || "".equals(Pwd1)) {
			Toast.makeText(this, "请输入新密码！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Pwd1.equals(Pwd2)) {
			showToast("2次密码不一致");
			return;
		}
		rePwd(name, Pwd1);
	}

	public void rePwd(String account, String pwd) {
		// The tips dialog is opened before the request is built and sent.
		showTipsDialogs();
		AjaxParams params = new AjaxParams();
		// addParams fills the common request fields from BaseActivity before the reset-specific
		// ones are added.
		addParams(params);

		params.put("account", account);
		params.put("mobile", phoneStr);
		params.put("password", pwd);

		Callback callback = new Callback(tag) {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A network failure sends a bare message code, while a reply the server rejects
				// carries its message text in msg.obj so the handler can show it.
				mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(ForgetPwdPhone2Activity.this.tag, "login info : " + t);

				if (isSuccess) {
					mHandler.sendEmptyMessage(4884);
				} else {
					Message msg = new Message();
					msg.what = 4885;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}

		};
		sendCode(Server.RESET_PWD_URL, params, callback);
	}

	@Override
	public void onSuccess() {
		// Runs the base success handling first, then shows the "修改成功" toast and closes the screen.
		super.onSuccess();
		showToast("修改成功");
		finish();
	}
}
