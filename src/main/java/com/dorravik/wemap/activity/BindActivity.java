/*
 * Binds a device to the signed-in account. The done button checks that an IMEI was typed, then
 * bindDevice posts it along with the account id and the signed base parameters, and the callback
 * turns the reply into handler codes. Code 4884 reaches onSuccess, which opens MainGPSGridActivity
 * and closes this screen, while 4885 shows the server's message.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemapnew.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class BindActivity extends BaseActivity {

    @ViewInject(id = R.id.actionbar_title)
    TextView mBarTitle;

    @ViewInject(id = R.id.actionbar_home, click = "onClickHome")
    ImageView mBarHome;

    @ViewInject(id = R.id.actionbar_action, click = "onClickAction")
    TextView mBarAction;
    @ViewInject(id = R.id.done_btn, click = "onClickDone")
    Button mDone;
    @ViewInject(id = R.id.imei_ed)
    EditText mImei;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        FinalActivity.initInjectedView(this);
        mBarTitle.setText(R.string.bind_device);
    }

    public void onClickHome(View v) {
        finish();
    }

    public void onClickDone(View v) {
        // Only an exactly empty field is rejected; input made only of spaces passes and is sent
        // unchanged.
        if (!mImei.getText().toString().equals("")) {
            bindDevice(mImei.getText().toString());
        } else {
            showToast(R.string.scan_text3);
        }
    }

    /**
     * 绑定设备
     *
     * @param imei 设备imei
     */
    public void bindDevice(String imei) {
        // The loading dialog opened here is closed by mHandler when any of the result codes posted
        // below arrives.
        showTipsDialogs();
        AjaxParams params = new AjaxParams();
        addParams(params);
        // The account id comes from the stored default account.
        params.put("account_id", SPUtil.getDefault(this).getId());
        params.put("imei", imei);
        com.dorravik.wemap.callback.Callback callback = new com.dorravik.wemap.callback.Callback(tag) {
            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
                BindActivity.this.mHandler.sendEmptyMessage(272);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                LogUtil.v(BindActivity.this.tag, "login info : " + response);
                // isSuccess and message are fields of the callback base class, read after its
                // onSuccess has run. A failed reply forwards message as obj, so the handler shows
                // it as a toast, or skips the toast when it is null.
                if (isSuccess) {
                    BindActivity.this.mHandler.sendEmptyMessage(4884);
                } else {
                    Message msg = new Message();
                    msg.what = 4885;
                    msg.obj = message;
                    BindActivity.this.mHandler.sendMessage(msg);
                }
            }
        };
        sendCode(Server.DEVICE_ADD_URL, params, callback);
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        Intent intent = new Intent(this, MainGPSGridActivity.class);
        // finish() follows startActivity, so going back from the next screen skips the bind
        // screen.
        startActivity(intent);
        finish();
    }

    @Override
    public void onAbnormal() {
        super.onAbnormal();
    }
}
