/*
 * Registers a new account. onClickDone checks the form in a fixed order and shows a toast for the
 * first failure: empty account, disallowed characters in the account or password, password length,
 * mismatched confirmation, then a bad mobile number. Only when every check passes does register
 * send account, password and mobile through sendCode. On success, onSuccess shows a toast and
 * closes the screen.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.tools.AppUtils;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemapnew.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 注册
 */
public class Register1Activity extends BaseActivity {

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome")
	ImageView mBarHome;
	@ViewInject(id = R.id.reg_account)
	EditText mAccount;
	@ViewInject(id = R.id.reg_pwd)
	EditText mPwd;
	@ViewInject(id = R.id.reg_pwd2)
	EditText mPwd2;
	@ViewInject(id = R.id.reg_mobile)
	EditText mMobile;
	@ViewInject(id = R.id.reg_done, click = "onClickDone")
	Button mDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register1);
		FinalActivity.initInjectedView(this);
		mBarTitle.setText(R.string.register);
	}

	public void onClickHome(View v) {
		finish();
	}

	public void onClickDone(View v) {
		// The account and mobile are trimmed but the passwords are not, so spaces count as
		// password characters and must match exactly in the confirmation.
		String account = mAccount.getText().toString().trim();
		String pwd = mPwd.getText().toString();
		String mobile = mMobile.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			showToast(R.string.toast_empty_name);
		} else if (!mAppUtils.checkPassword(account) || !mAppUtils.checkPassword(pwd)) {
			showToast(R.string.reg_bad_chars);
		} else if (!mAppUtils.pwdLengthCheck(pwd)) {
			showToast(R.string.reg_pwd_length);
		} else if (!pwd.equals(mPwd2.getText().toString())) {
			showToast(R.string.reg_pwd_differ);
		} else if (!AppUtils.phoneNumberCheck(mobile)) {
			showToast(R.string.reg_bad_mobile);
		} else {
			register(account, pwd, mobile);
		}
	}

	public void register(String account, String pwd, String mobile) {
		showTipsDialogs();
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account", account);
		params.put("password", pwd);
		params.put("mobile", mobile);
		// The request goes through sendCode instead of a direct FinalHttp call; only the success
		// and failure handling is set here.
		sendCode(Server.REGISTER_URL, params, new Callback(tag) {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(Register1Activity.this.tag, "register : " + t);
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
		// 注册成功，返回登录界面
		showToast(R.string.reg_success);
		finish();
	}
}
