/*
 * Recharges the current device through WeChat Pay. onClickPay asks the server for a new order,
 * stores its id in App.orderId and keeps the whole response in order. onSuccess then sees order
 * set, clears it and launches a payment request built from its fields. When the screen resumes
 * with an order id, queryOrder asks for that order's status, and the next onSuccess, with order
 * now null, shows paid or unpaid. The two requests share onSuccess, and a non-null order is what
 * tells them apart.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.constants.WX_Configure;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemapnew.R;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 充值
 */
public class PayActivity extends BaseActivity {

	@ViewInject(id = R.id.actionbar_title) TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome") ImageView mBarHome;
	@ViewInject(id = R.id.pay_device) TextView mDevice;
	@ViewInject(id = R.id.pay_state) TextView mState;
	@ViewInject(id = R.id.pay_btn, click = "onClickPay") View mPayBtn;

	String loginId;
	JsonObject order;// 新建的订单，待发起支付
	/**
	 * Status string from the last result query; "1" shows as paid, and anything else, including
	 * null, shows as unpaid.
	 */
	String payStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		FinalActivity.initInjectedView(this);
		mBarTitle.setText(R.string.recharge);
		loginId = SPUtil.getDefault(this).getId();
		if (App.curDevice != null)
			mDevice.setText(getString(R.string.pay_device, App.curDevice.nick_name));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 有订单时查询支付结果
		if (!"".equals(App.orderId))
			queryOrder();
	}

	public void onClickHome(View v) {
		finish();
	}

	// 生成订单
	public void onClickPay(View v) {
		// Without a current device, only a toast is shown and nothing is sent.
		if (App.curDevice == null) {
			showToast("暂无设备");
			return;
		}
		showTipsDialogs();
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", App.curDevice.device_id);
		new FinalHttp().get(Server.URL + Server.WX_PAY_URL, params, new Callback(tag) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(PayActivity.this.tag, "json : " + t);
				if (isSuccess) {
					// The order id goes into App.orderId, which onResume checks to query the
					// result after returning from WeChat.
					App.orderId = root.get("order_id").getAsString();
					order = root;
					mHandler.sendEmptyMessage(4884);
				} else {
					sendError(message);
				}
			}
		});
	}

	// 查询支付结果
	private void queryOrder() {
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("order_id", App.orderId);
		new FinalHttp().get(Server.URL + Server.WX_PAY_RESULT, params, new Callback(tag) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(PayActivity.this.tag, "json : " + t);
				if (isSuccess) {
					payStatus = root.get("pay_status").getAsString();
					mHandler.sendEmptyMessage(4884);
				} else {
					sendError(message);
				}
			}
		});
	}

	private void sendError(String message) {
		Message msg = new Message();
		msg.what = 4885;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onSuccess() {
		super.onSuccess();
		if (order != null) {
			// order is cleared before paying so a later onSuccess from the status query shows the
			// status instead of starting a second payment.
			JsonObject o = order;
			order = null;
			pay(o);
		} else {
			mState.setText("1".equals(payStatus) ? R.string.pay_paid : R.string.pay_unpaid);
		}
	}

	// 调起微信支付
	private void pay(JsonObject o) {
		IWXAPI api = WXAPIFactory.createWXAPI(this, WX_Configure.APP_ID);
		// The app id is registered with the WeChat API before sendReq is used.
		api.registerApp(WX_Configure.APP_ID);
		PayReq req = new PayReq();
		// Each PayReq field is copied as a string from the matching key of the order response,
		// e.g. "prepayid" into prepayId.
		req.appId = o.get("appid").getAsString();
		req.partnerId = o.get("partnerid").getAsString();
		req.prepayId = o.get("prepayid").getAsString();
		req.packageValue = o.get("package").getAsString();
		req.nonceStr = o.get("noncestr").getAsString();
		req.timeStamp = o.get("timestamp").getAsString();
		req.sign = o.get("sign").getAsString();
		// Shows pay_no_wx when WeChat is not installed or sendReq returns false; sendReq is not
		// called at all when WeChat is missing.
		if (!api.isWXAppInstalled() || !api.sendReq(req))
			showToast(R.string.pay_no_wx);
	}
}
