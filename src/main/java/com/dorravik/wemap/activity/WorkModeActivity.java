/*
 * Shows a device's work mode as three mutually exclusive checkboxes and sends the user's choice to
 * the server. For mode "3" it also sends a work time and a sleep value. onCreate picks the device
 * from the intent's "device" extra, or else from App.curDevice, and initData copies its stored
 * mode and times into the views. Checkbox clicks write the new mode string straight into that same
 * deviceBean. onClickModify checks the input and calls deviceControl, which sends a GET request;
 * on success it posts a DeviceEvent with the changed bean and signals mHandler.
 */
package com.dorravik.wemap.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.event.DeviceEvent;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemap.widget.TimePicker;
import com.dorravik.wemapnew.R;

import de.greenrobot.event.EventBus;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkModeActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(id = R.id.actionbar_title) TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_action, click = "onClickAction") TextView mBarAction;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome") ImageView mBarHome;
	@ViewInject(id = R.id.radio_save_power) CheckBox mRbSavePower;
	@ViewInject(id = R.id.radio_normal) CheckBox mRbNoraml;
	@ViewInject(id = R.id.radio_general_save_power) CheckBox mRbGeneralSavePower;
	@ViewInject(id = R.id.work_time, click = "onClickTime") TextView mWorkTime;
	@ViewInject(id = R.id.sleep_time) EditText mSleepTime;
	@ViewInject(id = R.id.modify_bt, click = "onClickModify") Button mModify;
	@ViewInject(id = R.id.rg_work_mode) RadioGroup mRgWorkMode;
	@ViewInject(id = R.id.lyt_work) LinearLayout mLytWork;
	@ViewInject(id = R.id.lyt_sleep) LinearLayout mLytSleep;
	
	DeviceBean deviceBean = null;
	String deviceId;
	String loginId;
	
	/**
	 * Set each time the time popup is built, by parsing the work-time field with "HH:mm", so it
	 * holds only a time of day on the epoch's first day in the default time zone.
	 */
	long startTimeMillisecond;//记录起始时间

    PopupWindow mDTPPopupWindow;
    TimePicker tp_picker = null;

    /**
     * Only logs the picker's changes; the chosen hour and minute are read from the picker when the
     * confirm button is pressed.
     */
    TimePicker.OnChangeListener tp_onchanghelistener = new TimePicker.OnChangeListener(){
        @Override
        public void onChange(int hourOfDay, int minute){
            Log.i("tag", "onTimeChanged====    " + hourOfDay + "-" + minute);
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_mode);
		FinalActivity.initInjectedView(this);
		loginId = SPUtil.getDefault(this).getId();
		// The extra takes priority; App.curDevice may also be null, and initData handles that
		// case.
		deviceBean = getIntent().hasExtra("device") ? (DeviceBean) getIntent().getSerializableExtra("device") : App.curDevice;
		// setCompoundDrawables draws nothing unless the drawable has bounds, so its minimum size
		// is applied first.
		Drawable rightDrawable = this.getResources().getDrawable(
				R.drawable.list_x);
		rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
				rightDrawable.getMinimumHeight());
		mBarAction.setCompoundDrawables(null, null, rightDrawable, null);
		initData();
	}
	
	/**
	 * Hides both rows and unticks the three modes first, so only mode "3" leaves the rows visible
	 * and only the device's own mode is ticked. With no device, only deviceId
	 * is set (to "") and no checkbox listeners are attached.
	 */
	public void initData() {
		if (deviceBean != null) {
			deviceId = deviceBean.device_id;
			mLytWork.setVisibility(View.GONE);
			mLytSleep.setVisibility(View.GONE);
			mBarTitle.setText(R.string.work_mode1);
			mBarAction.setText(deviceBean.nick_name);
			mRbNoraml.setChecked(false);
			mRbGeneralSavePower.setChecked(false);
			mRbSavePower.setChecked(false);
			// init Data
			if (deviceBean.status.work_mode.mode.equals("1")) {
				//普通
				mRbNoraml.setChecked(true);
			}else if (deviceBean.status.work_mode.mode.equals("2")) {
				//一般省电
				mRbGeneralSavePower.setChecked(true);
			}else if (deviceBean.status.work_mode.mode.equals("3")) {
				//长时间省电
				mRbSavePower.setChecked(true);
				
				mLytWork.setVisibility(View.VISIBLE);
				mLytSleep.setVisibility(View.VISIBLE);
			}
			
			// work_time is stored without a colon and its first two characters are the hour, so
			// "0830" is shown as "08:30"; null or empty shows "08:00".
			String time = deviceBean.status.work_mode.work_time;
			if (time != null && !"".equals(time)) {
				mWorkTime.setText(new StringBuilder(time.substring(0, 2)).append(":").append(time.substring(2, time.length())).toString());
			}else {
				mWorkTime.setText("08:00");
			}
			
			mSleepTime.setText(deviceBean.status.work_mode.sleep);
			
			// These clicks go to onClick, which keeps the three boxes exclusive and updates the
			// mode in deviceBean.
			mRbNoraml.setOnClickListener(this);
			mRbGeneralSavePower.setOnClickListener(this);
			mRbSavePower.setOnClickListener(this);
		}else {
			deviceId = "";
		}
	}
	
	public void onClickHome(View view) {
		finish();
	}
	public void onClickAction(View view) {
		showDeviceList(mBarAction);
	}
	
	public void onClickModify(View view) {
		showTipsDialogs();
		String time = mSleepTime.getText().toString();
		// In mode "3", values under 5 (or none) are rejected before any request is sent.
		if ("3".equals(deviceBean.status.work_mode.mode) && ("".equals(time) || Integer.parseInt(time) < 5)) {
			showToast("工作时间不能少于5分钟");
			return;
		}
		
		deviceControl("");
	}
	
	/**
	 * onoff carries whatever mode string the checkboxes last wrote into deviceBean, not the mode
	 * loaded from the server.
	 */
	public void deviceControl(String related) {
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceId);
		params.put("object_id", "3");
		params.put("onoff", deviceBean.status.work_mode.mode);
		
		// In mode "3", work_time and sleep are written back into deviceBean as they are added to
		// the JSON, so the bean posted on success carries them; for example "08:30" becomes
		// "0830". app_time is the phone's current time as HHmm.
		if ("3".equals(deviceBean.status.work_mode.mode)) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("work_time", deviceBean.status.work_mode.work_time = mWorkTime.getText().toString().replace(":", ""));
				jsonObj.put("app_time", dateToStr("HHmm"));
				jsonObj.put("sleep", deviceBean.status.work_mode.sleep = mSleepTime.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			params.put("related", jsonObj.toString());
		}

		// A failure and both kinds of reply each send mHandler a different message code; a
		// rejected reply also passes its message text as msg.obj.
		com.dorravik.wemap.callback.Callback callback = new com.dorravik.wemap.callback.Callback(tag) {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				LogUtil.v(WorkModeActivity.this.tag, "json : " + json);
				if (isSuccess) {
					DeviceEvent event = new DeviceEvent();
					event.state = DeviceEvent.STATE.MODIFY;
					event.deviceBean = deviceBean;
					// Posts the changed bean on the default EventBus, so subscribers to
					// DeviceEvent get the new mode and times.
					EventBus.getDefault().post(event);

					mHandler.sendEmptyMessage(4884);
				}else {
					Message msg = new Message();
					msg.what = 4885;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		};
		new FinalHttp().get(Server.URL + Server.DEVICE_CONTROL_URL, params, callback);
	}
	
	@Override
	public void onSuccess() {
		super.onSuccess();
		showToast("Modify Success!!!");
	}
	
	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}

	/**
	 * The popup is rebuilt on every tap and anchored at the bottom centre of the window that holds
	 * rg_work_mode.
	 */
	public void onClickTime(View view) {
		initDTPPopupWindowView();
		mDTPPopupWindow.showAtLocation((View) findViewById(R.id.rg_work_mode),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Any earlier popup is dismissed before it is replaced, so only one shows at a time. It is not
	 * focusable, so key presses still reach the activity, which is why onKeyDown handles Back for
	 * it.
	 */
	public void initDTPPopupWindowView() {
		if (mDTPPopupWindow != null) {
			mDTPPopupWindow.dismiss();
		}
		View v = getLayoutInflater().inflate(R.layout.track_date_time_dialog,
				null);

		mDTPPopupWindow = new PopupWindow(v, App.mScreenWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mDTPPopupWindow.setAnimationStyle(R.style.AnimationLRSliding);

		mDTPPopupWindow.setOutsideTouchable(true);
		mDTPPopupWindow.setFocusable(false);
		mDTPPopupWindow.update();
		mDTPPopupWindow.setOnDismissListener(new MyOnDismissListener(
				mDTPPopupWindow));

		tp_picker = (TimePicker)v.findViewById(R.id.tp_picker);

		Button btn = (Button) v.findViewById(R.id.confirm);
		
		startTimeMillisecond = strToDate(mWorkTime.getText().toString().trim(), "HH:mm").getTime();

		tp_picker.setOnChangeListener(tp_onchanghelistener);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both parts are padded to two digits before being written to the field, so hour 9
				// and minute 5 give "09:05".
				int hour = tp_picker.getHourOfDay();
				int minute = tp_picker.getMinute();

				StringBuffer datetimesb = new StringBuffer();
				if(hour < 10){
					datetimesb.append("0" + hour + ":");
				}else{
					datetimesb.append(hour+":");
				}
				if(minute < 10){
					datetimesb.append("0" + minute);
				}else{
					datetimesb.append(minute);
				}
				mWorkTime.setText(datetimesb.toString());
				
				if (mDTPPopupWindow != null) {
					mDTPPopupWindow.dismiss();
				}
			}
		});
	}

	
	/**
	 * Keeps the popup it was registered on, and on dismissal dismisses it again and drops the
	 * reference if it still reports as showing.
	 */
	static class MyOnDismissListener implements PopupWindow.OnDismissListener{
		PopupWindow mPopupWindow;
		MyOnDismissListener(PopupWindow popupWindow){
			this.mPopupWindow = popupWindow;
		}
		@Override
		public void onDismiss(){
			if( mPopupWindow!=null && mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
		}
	}
	
	/**
	 * Builds a new formatter on each call; the ParsePosition overload returns null instead of
	 * throwing when the text does not match.
	 */
	public static Date strToDate(String strDate,String format) {
		SimpleDateFormat formatter = new SimpleDateFormat (format);
	    ParsePosition pos = new ParsePosition(0);
	    return formatter.parse(strDate, pos);
	 }
    
    /**
     * Formats the current time in the default time zone; "HHmm" at 14:07 gives "1407".
     */
    public static String dateToStr(String format) {
       SimpleDateFormat formatter = new SimpleDateFormat(format);
       return formatter.format(new Date());
    }
    
    /**
     * While the popup is showing, Back only closes it and the key is consumed; every other key,
     * and Back with no popup, goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        int code = event.getKeyCode();
        boolean result = true;
        if( code == KeyEvent.KEYCODE_BACK && mDTPPopupWindow!=null && mDTPPopupWindow.isShowing()){
        	mDTPPopupWindow.dismiss();
        }else{
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
    
	/**
	 * Both extra rows are hidden first, so only the long save-power choice shows them again. Each
	 * branch unticks the other two boxes, closes the time popup and stores "1", "2" or "3" in
	 * deviceBean.
	 */
	@Override
	public void onClick(View v) {
		mLytWork.setVisibility(View.GONE);
		mLytSleep.setVisibility(View.GONE);
		
		if (v.getId() == R.id.radio_save_power) {
			mRbGeneralSavePower.setChecked(false);
			mRbNoraml.setChecked(false);
			if (mDTPPopupWindow != null) {
				mDTPPopupWindow.dismiss();
			}

			mLytWork.setVisibility(View.VISIBLE);
			mLytSleep.setVisibility(View.VISIBLE);
			
			deviceBean.status.work_mode.mode = "3";
		}else if (v.getId() == R.id.radio_general_save_power) {
			if (mDTPPopupWindow != null) {
				mDTPPopupWindow.dismiss();
			}
			mRbNoraml.setChecked(false);
			mRbSavePower.setChecked(false);
			
			deviceBean.status.work_mode.mode = "2";
		}else if (v.getId() == R.id.radio_normal) {
			if (mDTPPopupWindow != null) {
				mDTPPopupWindow.dismiss();
			}
			mRbGeneralSavePower.setChecked(false);
			mRbSavePower.setChecked(false);
			
			deviceBean.status.work_mode.mode = "1";
		}
	}
	/**
	 * Called with the device picked from the list popup; only a non-null pick updates deviceId and
	 * redraws the screen.
	 */
	@Override
	protected void selectDevice(DeviceBean bean) {
		deviceBean = bean;
		if (deviceBean != null) {
			deviceId = deviceBean.device_id;
			initData();
		}
	}
}
