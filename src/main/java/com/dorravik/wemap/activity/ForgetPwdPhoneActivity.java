/*
 * First step of password recovery: requests an SMS code for the entered phone number, checks the
 * typed code through the SMS SDK and then opens ForgetPwdPhone2Activity with that number. The SDK
 * reports both the code request and the check to the event handler registered in onCreate, which
 * decides whether to move on. Requesting a code also starts a thread that ticks once a second. A
 * handler then swaps the request button for a countdown button until the time runs out. onDestroy
 * stops that loop and unregisters the SDK handlers.
 */
package com.dorravik.wemap.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.dorravik.wemapnew.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint("NewApi")
public class ForgetPwdPhoneActivity extends BaseActivity {

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_action, click = "onClickAction")
	TextView mBarAction;
	@ViewInject(id = R.id.actionbar_home, click = "onClickBack")
	ImageView mBarHome;
	@ViewInject(id = R.id.login_phone)
	EditText mEDPhone;
	@ViewInject(id = R.id.login_code)
	EditText mEDCode;
	@ViewInject(click = "onClickNext", id = R.id.next)
	Button mBtnNext;
	@ViewInject(click = "onClickCode", id = R.id.btn_code)
	Button mBtnCode;
	@ViewInject(id = R.id.btn_time)
	Button mBtnTime;

	/**
	 * Country code passed with the phone number to every SMS SDK call.
	 */
	private String country = "86";
	private String phoneStr;
	private boolean isCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwdphone);
		FinalActivity.initInjectedView(this);

		EventHandler eh = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				// Only a completed verification submit moves on; any other result is shown as a
				// wrong code, and data is cast to Throwable to print it.
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						Intent intent = new Intent(ForgetPwdPhoneActivity.this,
								ForgetPwdPhone2Activity.class);
						intent.putExtra("phone", phoneStr);
						startActivity(intent);
						// Finishing here means Back from the reset screen does not return to this
						// step.
						finish();
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						showToast("验证码获取成功");
					}
				} else {
					showToast("验证码错误");
					((Throwable) data).printStackTrace();
				}

			}
		};
		SMSSDK.registerEventHandler(eh);
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag ends the countdown loop, so the thread stops within about one second.
		countingDown = false;
		SMSSDK.unregisterAllEventHandler();
	}

	private void initData() {
		mBarTitle.setText("找回密码");
		mBarAction.setText("");
	}

	public void onClickBack(View v) {
		finish();
	}

	public void onClickNext(View v) {
		phoneStr = mEDPhone.getText().toString().trim();
		String codeStr = mEDCode.getText().toString().trim();
		if (codeStr == null || "".equals(codeStr)) {
			Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
			return;
		}

		// Codes longer than nine characters are rejected here without calling the SDK.
		if (codeStr.length() > 9) {
			Toast.makeText(this, "验证码有误！", Toast.LENGTH_SHORT).show();
		} else {
			SMSSDK.submitVerificationCode(country, phoneStr, codeStr);
		}
	}

	public void onClickCode(View v) {
		phoneStr = mEDPhone.getText().toString().trim();
		if (phoneStr == null || "".equals(phoneStr)) {
			Toast.makeText(this, "请输入电话号码！", Toast.LENGTH_SHORT).show();
			return;
		}

		// Restarts from 59. The thread posts before each sleep, so the button first shows 59秒.
		// After 59 decrements the handler sees 0, restores the request button and ends the loop.
		time = 59;
		countingDown = true;
		new TimeThread().start();
		SMSSDK.getVerificationCode(country, phoneStr);
	}

	boolean countingDown = true;
	int time = 59;

	public class TimeThread extends Thread {
		@Override
		public void run() {
			while (countingDown) {
				try {
					countdownHandler.sendEmptyMessage(0);
					Thread.sleep(1000);
					time--;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			super.run();
		}
	}

	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (time <= 0) {
				mBtnCode.setVisibility(View.VISIBLE);
				mBtnTime.setVisibility(View.GONE);
				countingDown = false;
			} else {
				mBtnCode.setVisibility(View.GONE);
				mBtnTime.setVisibility(View.VISIBLE);
				mBtnTime.setText(time + "秒");
			}
			super.handleMessage(msg);
		}
	};

}
