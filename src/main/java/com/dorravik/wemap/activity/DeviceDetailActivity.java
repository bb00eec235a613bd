/*
 * Shows one tracked device's status, location and settings, and sends on/off control commands for
 * it to the server. onCreate reads the DeviceBean and list position from the intent, and initData
 * paints every row from that bean. Each toggle handler reads the current flag from
 * deviceBean.status and calls deviceControl with the opposite value. A successful control reply
 * writes the new flag back into deviceBean, copies it into App.deviceList, posts a DeviceEvent and
 * repaints. Refresh, device-info and locate requests go to the detail endpoint with different
 * object ids, and a locate success starts a countdown thread that later turns the locate switch
 * off again.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.event.AddressEvent;
import com.dorravik.wemap.event.DeviceAddDelModifyEvent;
import com.dorravik.wemap.event.DeviceEvent;
import com.dorravik.wemap.tools.GpsCorrect;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.MyGeoCoder;
import com.dorravik.wemap.tools.MyGoogleCoder;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.StringUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemapnew.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDetailActivity extends BaseActivity {

	// 设备控制对象标识
	public static final String ACC_WRAM_ONOFF = "10";
	/**
	 * Each value is sent as object_id by deviceControl, whose success branch matches it against
	 * these same constants to choose which status field to update.
	 */
	public static final String CAR_DOOR = "15";
	public static final String GPS_ONOFF = "4";
	public static final String HEADLAMPS = "16";
	public static final String Light_ONOFF = "14";
	public static final String NO_POWER_ONOFF = "13";
	public static final String RESET = "12";
	public static final String RESTART = "11";
	public static final String SF = "7";
	public static final String SOS_WRAM_ONOFF = "9";
	public static final String VIBRATE_WRAM_ONOFF = "8";
	public static final String accOff = "2";
	public static final String lowpower_warn = "6";
	public static final String overspeed_warn = "5";
	public static final String phoneListen = "1";

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.tv_device_imei)
	TextView mDeviceImei;// imei
	@ViewInject(id = R.id.iv_device_photo)
	ImageView mDevicePhoto;// 设备图标
	@ViewInject(id = R.id.tv_device_name)
	TextView mDeviceName;// 设备名称
	@ViewInject(id = R.id.tv_device_power)
	TextView mDevicePower;// 电量
	@ViewInject(id = R.id.device_isline)
	TextView mDeviceIsLine;// 设备在线状态
	@ViewInject(id = R.id.device_address)
	TextView mDeviceAddress;// 设备地址
	@ViewInject(click = "onClickspeed", id = R.id.tv_speed_value)
	TextView mSpeed;// 设备速度阀值
	@ViewInject(id = R.id.device_speed)
	TextView mDeviceSpeed;// 设备速度
	@ViewInject(id = R.id.device_sf, click = "onClickSF")
	TextView mDeviceSf;// 设备设防状态
	@ViewInject(id = R.id.device_oil_power, click = "onClickOilPower")
	TextView mDeviceOilPower;// 油电
	@ViewInject(id = R.id.device_lonlat)
	TextView mDeviceLonLat;// 经纬度
	@ViewInject(id = R.id.device_time)
	TextView mDeviceTime;// 定位时间

	@ViewInject(id = R.id.device_sos, click = "onClickSosType")
	TextView mDeviceSOS;// 求救类型
	@ViewInject(click = "onClicklowpower",id = R.id.lowpower)
	TextView mlowpower;
	
	@ViewInject(click = "onClickFence", id = R.id.device_fence)
	TextView mDeviceFence;// 电子围栏
	@ViewInject(click = "onClickNumBind", id = R.id.device_num_bind)
	TextView mDeviceNumBind;// 号码绑定
	@ViewInject(click = "onClicklight", id = R.id.petlight)
	TextView mDeviceLight;// 守护灯
	@ViewInject(click = "onClickDeviceDoor", id = R.id.device_car_door)
	TextView mDeviceDoor; // 解锁车门
	@ViewInject(click = "onClickDeviceHeadlamps", id = R.id.device_headlamps)
	TextView mDeviceHeadlamps;// 设置车灯
	@ViewInject(click = "onClickFrequency", id = R.id.device_frequency)
	TextView mDeviceFrequency;// 汇报频率
	@ViewInject(click = "onClickWork", id = R.id.device_work)
	TextView mDeviceWork;// 工作模式
	@ViewInject(id = R.id.tv_device_lbs_mode)
	TextView mLbsMode;// LBS定位方式
	@ViewInject(click = "onClickOverspeed", id = R.id.overspeed)
	TextView mOverspeed;// 超速提醒
	@ViewInject(click = "onClickRefresh", id = R.id.device_refresh)
	TextView mDeviceRefresh;// 刷新
	@ViewInject(click = "onClickGps", id = R.id.device_gps)
	TextView mDeviceGps;// 定位
	@ViewInject(click = "onClickRestart", id = R.id.device_restart)
	TextView mDeviceRestart;// 重启
	@ViewInject(click = "onClickReset", id = R.id.device_reset)
	TextView mDeviceReset;// 恢复出厂设置

	@ViewInject(click = "onClickVibrate", id = R.id.device_vibrate)
	TextView mDeviceVibrate;// 震动报警

	@ViewInject(click = "onClickNoPower", id = R.id.device_nopower)
	TextView mDeviceNoPower;// 断电报警

	@ViewInject(click = "onClickAcc", id = R.id.device_acc)
	TextView mDeviceAcc;// ACC断电报警

	@ViewInject(click = "onClickDeviceInfo", id = R.id.device_info)
	TextView mDeviceInfo;// 设备信息

	@ViewInject(id = R.id.actionbar_home, click = "onClickHome")
	ImageView mBarHome;

	@ViewInject(click = "onClickAction", id = R.id.actionbar_action)
	TextView mBarAction;

	private FinalBitmap mLoader = null;
	private DeviceBean deviceBean = null;
	/**
	 * Account id from SPUtil, sent as account_id with every request made here.
	 */
	private String loginId = "";
	/**
	 * Index of this device in App.deviceList from the intent extra; -1 when the extra is absent,
	 * which makes deviceControl skip the list update.
	 */
	private int position = -1;

	/**
	 * Switch images drawn at the right of toggle rows; onCreate gives them bounds because
	 * setCompoundDrawables draws a drawable at its own bounds, and unset bounds are empty.
	 */
	Drawable drawableOn = null;
	Drawable drawableOff = null;

	/**
	 * Reused for every GPS-to-Baidu conversion in initData; from() is set again before each
	 * convert.
	 */
	CoordinateConverter converter = new CoordinateConverter();
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	LocationThread locationThread = null;
	/**
	 * Countdown in seconds, static so it is shared by every instance of this activity and by
	 * LocationThread; getLastData sets it to 180 and onDestroy sets it to 0.
	 */
	public static int locationsecond = 60 * 3;

	// 定位超时倒计时，计时结束后重置定位开关
	class LocationThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Trace from 180: each pass sleeps one second, then checks and decrements, so the
			// reset message goes out on the pass that sees 0, about 181 seconds after start, and
			// the counter then drops to -1 and ends the loop.
			while (locationsecond >= 0) {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					// getLastData interrupts the previous thread before starting a new one; the
					// interrupt wakes this sleep and ends that thread here without sending
					// anything.
					return;
				}
				if (locationsecond <= 0)
					locationHandler.sendEmptyMessage(-1);
				locationsecond--;
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so the countdown thread hands the view change
	 * over through it; any message, whatever its what value, turns the locate switch off.
	 */
	Handler locationHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mDeviceGps.setTag("0");
			mDeviceGps.setCompoundDrawables(null, null, drawableOff, null);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_device_detail);
		// Binds the @ViewInject fields and their click methods; it has to run after setContentView
		// and before any of those fields is used.
		FinalActivity.initInjectedView(this);

		mBarTitle.setText(R.string.terminal_detail);

		// Registered here and unregistered in onDestroy; the onEventMainThread methods receive
		// DeviceAddDelModifyEvent and AddressEvent on the main thread.
		EventBus.getDefault().register(this);

		mLoader = FinalBitmap.create(this);
		loginId = SPUtil.getDefault(this).getId();
		googleCoder = MyGoogleCoder.getInstance();
		drawableOn = getResources().getDrawable(R.drawable.setting_on);
		drawableOff = getResources().getDrawable(R.drawable.setting_off);
		drawableOn.setBounds(0, 0, drawableOn.getIntrinsicWidth(), drawableOn.getIntrinsicHeight());
		drawableOff.setBounds(0, 0, drawableOff.getIntrinsicWidth(), drawableOff.getIntrinsicHeight());
		// May be null, in which case initData leaves every view untouched.
		deviceBean = (DeviceBean) getIntent().getSerializableExtra("device");
		geoCoder = MyGeoCoder.getInstance();
		position = this.getIntent()
				.getIntExtra("position", -1);
		// Comes last because it uses mLoader, both drawables, both coders and deviceBean set
		// above.
		initData();
	}

	// 刷新界面上的设备信息
	public void initData() {
		if (deviceBean == null) {
			return;
		}

		mLoader.display(mDevicePhoto, deviceBean.head_icon);
		mDeviceName.setText(getString(R.string.device_name, deviceBean.nick_name));

		mDeviceImei.setText("imei:" + deviceBean.imei);

		// The text goes through Html.fromHtml, so the <br> tags make the line breaks; a bare
		// newline would be collapsed as whitespace.
		StringBuffer work_mode = new StringBuffer("\n<br>");
		// 工作模式
		if ("1".equals(deviceBean.status.work_mode.mode)) {// 1.正常模式，2.普通模式，3.长续航模式
			work_mode.append(getString(R.string.normal_name));
		} else if ("2".equals(deviceBean.status.work_mode.mode)) {
			work_mode.append(getString(R.string.general_name));
		} else if ("3".equals(deviceBean.status.work_mode.mode)) {
			work_mode.append(getString(R.string.long_name));
			work_mode.append("\n<br>");
			work_mode.append(getString(R.string.boot_time));
			String work_time = deviceBean.status.work_mode.work_time;
			// work_time is read as hhmm; for example "0830" renders as "08:30; " followed by the
			// work-time label and the sleep value. A value shorter than four characters adds
			// nothing after the boot-time label.
			if (!"".equals(work_time) && work_time.length() >= 4) {
				work_mode.append(work_time.substring(0, 2) + ":" + work_time.substring(2, 4) + "; ");
				work_mode.append(getString(R.string.work_time));
				work_mode.append(deviceBean.status.work_mode.sleep);
			}
		}
		mDeviceWork.setText(getString(R.string.work_mode, Html.fromHtml(work_mode.toString())));

		String loop = String.valueOf(deviceBean.status.loop) + getString(R.string.ss);
		String speed = String.valueOf(deviceBean.status.top_speed) + "km/h";
		mDeviceFrequency.setText(Html.fromHtml(loop));
		mSpeed.setText(speed);

		mDevicePower.setText(getString(R.string.device_power, String.valueOf(deviceBean.status.power) + "%"));
		// 设防
		if ("1".equals(deviceBean.status.is_defend)) {
			// The tag stores the value a click would request, the opposite of is_defend; onClickSF
			// itself reads is_defend, not the tag.
			mDeviceSf.setTag("0");
			mDeviceSf.setText(R.string.disarm);
			mDeviceSf.setCompoundDrawables(null, null, drawableOn, null);
		} else {
			mDeviceSf.setTag("1");
			mDeviceSf.setText(R.string.fortification);
			mDeviceSf.setCompoundDrawables(null, null, drawableOff, null);
		}

		// 当前油电设置
		if ("1".equals(deviceBean.status.acc)) {// 断电
			mDeviceOilPower.setTag("0");
			mDeviceOilPower.setText(R.string.oil_power_onoff);
			mDeviceOilPower.setCompoundDrawables(null, null, drawableOn, null);
		} else {
			mDeviceOilPower.setTag("1");
			mDeviceOilPower.setText(R.string.re_oil_power_onoff);
			mDeviceOilPower.setCompoundDrawables(null, null, drawableOff, null);
		}

		// 在线状态
		if ("1".equals(deviceBean.online)) {// 0-离线，1-在线，
			mDeviceIsLine.setText(getString(R.string.device_status, getString(R.string.device_online)));
		} else {
			mDeviceIsLine.setText(getString(R.string.device_status, getString(R.string.device_offline)));
		}

		// 求救类型
		if ("1".equals(deviceBean.status.sos_mode)) {// 0-打电话，1-发短信
			// sos_mode "1" shows SMS; doArrayDialog1 sends "1" for the SMS choice and "2" for
			// phone, so any other value shows phone.
			mDeviceSOS.setText(R.string.sms);
		} else {
			mDeviceSOS.setText(R.string.phone);
		}

		// 震动警告
		if ("1".equals(deviceBean.status.shake_warn)) {
			// Each flag in these blocks counts as on only for the exact string "1"; null, "0" or
			// any other value shows the off switch.
			mDeviceVibrate.setCompoundDrawables(null, null, drawableOn, null);
		} else {
			mDeviceVibrate.setCompoundDrawables(null, null, drawableOff, null);
		}

		// ACC警告
		if ("1".equals(deviceBean.status.acc_warn)) {
			mDeviceAcc.setCompoundDrawables(null, null, drawableOn, null);
		} else {
			mDeviceAcc.setCompoundDrawables(null, null, drawableOff, null);
		}

		// 断电警告
		if ("1".equals(deviceBean.status.nopower_warn)) {
			mDeviceNoPower.setCompoundDrawables(null, null, drawableOn, null);
		} else {
			mDeviceNoPower.setCompoundDrawables(null, null, drawableOff, null);
		}

		// 超速提醒
		if ("1".equals(deviceBean.status.overspeed_warn)) {
			mOverspeed.setCompoundDrawables(null, null, drawableOn, null);
		} else {
			mOverspeed.setCompoundDrawables(null, null, drawableOff, null);
		}
		
			
		// 低电提醒
		if ("1".equals(deviceBean.status.lowpower_warn)) {
			mlowpower.setCompoundDrawables(null, null, drawableOn, null);
		} else {
			mlowpower.setCompoundDrawables(null, null, drawableOff, null);
		}
		
		// 守护灯
		if ("1".equals(deviceBean.status.pet_lamp)) {
			mDeviceLight.setCompoundDrawables(null, null, drawableOn, null);
		} else {
			mDeviceLight.setCompoundDrawables(null, null, drawableOff, null);
		}

		// 解锁车门
		if ("1".equals(deviceBean.status.door_open)) {// 车门解锁
			mDeviceDoor.setCompoundDrawables(null, null, drawableOn, null);
		} else {
			mDeviceDoor.setCompoundDrawables(null, null, drawableOff, null);
		}

		// 设置车灯
		if ("1".equals(deviceBean.status.big_lamp)) {// 设置车灯
			mDeviceHeadlamps.setCompoundDrawables(null, null, drawableOn, null);
		} else {
			mDeviceHeadlamps.setCompoundDrawables(null, null, drawableOff, null);
		}

		// 设置位置信息
		if (deviceBean.location != null) {
			// bds "1" overrides loc_way for the mode label.
			if ("1".equals(deviceBean.location.bds)) {
				mLbsMode.setText(getString(R.string.device_lbs_mode, getString(R.string.beidou)));
			} else {
				if ("1".equals(deviceBean.location.loc_way)) {// 定位方式，1-GPS(卫星)，2-LBS(基站)，3-WIFI
					mLbsMode.setText(getString(R.string.device_lbs_mode, "GPS"));
				} else if ("3".equals(deviceBean.location.loc_way)) {
					mLbsMode.setText(getString(R.string.device_lbs_mode, "Wifi"));
				} else {
					mLbsMode.setText(getString(R.string.device_lbs_mode, "LBS"));
				}
			}

			SPUtil spUtil = SPUtil.getDefault(this);
			// The stored map choice decides both the coordinate system and which geocoder looks up
			// the address.
			String mapType = spUtil.getValue("map");

			// lonlat is "longitude,latitude"; with no comma lat falls back to 0 and the block
			// below is skipped, since it needs two parts.
			if (!deviceBean.location.lonlat.equals("")) {
				String[] lonlats = deviceBean.location.lonlat.split(",");
				String bdlonlat = deviceBean.location.bd_lonlat;
				double lng = Double.parseDouble(lonlats[0]);
				double lat = lonlats.length > 1 ? Double.parseDouble(lonlats[1]) : 0;
				LatLng curDeviceLatLng = null;
				if (lonlats.length > 1) {
					// Any map choice other than the two Google labels, including an unset one,
					// takes the Baidu path.
					if (!"Google Map".equals(mapType) && !"谷歌地图".equals(mapType)) {// 设置百度地图
						// For WiFi fixes the server's bd_lonlat pair is used as is; it needs a
						// comma after its first character, otherwise curDeviceLatLng stays null.
						if ("3".equals(deviceBean.location.loc_way)) {
							if (bdlonlat != null && bdlonlat.indexOf(",") > 0) {
								lng = Double.parseDouble(bdlonlat.split(",")[0]);
								lat = Double.parseDouble(bdlonlat.split(",")[1]);
								// A 0,0 pair ends initData here, so the address, speed, coordinate
								// and time rows keep their earlier text.
								if (lng == 0 && lat == 0) {
									return;
								}
								curDeviceLatLng = new LatLng(lat, lng);
							}
						} else {
							LatLng latLng = new LatLng(lat, lng);
							// Other fixes arrive as raw GPS coordinates and are converted to Baidu
							// coordinates before geocoding.
							converter.from(CoordinateConverter.CoordType.GPS);// 转百度坐标
							converter.coord(latLng);
							curDeviceLatLng = converter.convert();
						}

						// Reverse geocoding runs only when the bean has no address; the row is
						// written now with the current value, and onEventMainThread(AddressEvent)
						// overwrites it whenever such an event arrives.
						if (StringUtil.isEmpty(deviceBean.location.address)) {
							geoCoder.searchAddress(curDeviceLatLng);
						}
						mDeviceAddress.setText(getString(R.string.device_address, deviceBean.location.address));
					} else {// 设置谷歌地图
						double[] latLon = null;
						// GpsCorrect.transform takes latitude then longitude, and its result is
						// read in that order by the LatLng constructor below; this branch never
						// writes the address row itself.
						latLon = GpsCorrect.transform(Double.parseDouble(lonlats[1]), Double.parseDouble(lonlats[0]));
						if (!"3".equals(deviceBean.location.loc_way)) {
							latLon = GpsCorrect.transform(lat, lng);
						}

						com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(latLon[0], latLon[1]);
						googleCoder.searchAddress(latLng);
					}
				}
			}

			// Speeds of 10 km/h or less, and a missing speed, show as 0 km/h; for example "8"
			// displays 0 km/h while "42" displays 42km/h.
			if (deviceBean.location.speed != null && !deviceBean.location.speed.equals("")
					&& Integer.parseInt(deviceBean.location.speed) > 10) {
				mDeviceSpeed.setText(getString(R.string.device_speed, deviceBean.location.speed) + "km/h");
			} else {
				mDeviceSpeed.setText(getString(R.string.device_speed, "0 km/h"));
			}

			mDeviceLonLat.setText(getString(R.string.device_lonlat, deviceBean.location.lonlat));
			// time is epoch milliseconds; a null time is treated as 0.
			mDeviceTime.setText(getString(R.string.loc_date1, timeToString(Long.parseLong(deviceBean.location.time == null ? "0" : deviceBean.location.time))));
		}
	}

	/**
	 * 远程刷新
	 * 
	 * @param v
	 */
	public void onClickRefresh(View v) {
		refreshData();
	}

	/**
	 * 设防撤防
	 * 
	 * @param v
	 */
	public void onClickSF(View v) {
		// Requests the opposite of the current flag; the bean and the switch change only after the
		// server confirms, inside deviceControl. The other toggle handlers follow the same
		// pattern.
		if ("1".equals(deviceBean.status.is_defend)) {
			deviceControl(SF, "0");
		} else {
			deviceControl(SF, "1");
		}
	}

	/**
	 * 油电设置
	 * 
	 * @param v
	 */
	public void onClickOilPower(View v) {
		if ("1".equals(deviceBean.status.acc)) {// 1-断电，0-恢复
			deviceControl(accOff, "0");
		} else {
			deviceControl(accOff, "1");
		}

	}

	/**
	 * 监听
	 * 
	 * @param v
	 */
	public void onClickListen(View v) {
		// Dialog type 13 comes back through doOperationDialog, which sends phoneListen only after
		// the user confirms.
		showOperationRemindDialog(-1, R.string.callback_phone, 13);
	}

	/**
	 * 电子围栏
	 * 
	 * @param v
	 */
	public void onClickFence(View v) {
		// The fence, number-binding and work-mode screens each receive the whole bean as the
		// "device" extra.
		Intent i = new Intent(this, FenceActivity.class);
		i.putExtra("device", deviceBean);
		startActivity(i);
	}

	/**
	 * 号码绑定
	 * 
	 * @param v
	 */
	public void onClickNumBind(View v) {
		Intent i = new Intent(this, SosActivity.class);
		i.putExtra("device", deviceBean);
		startActivity(i);
	}

	/**
	 * 震动报警
	 * 
	 * @param v
	 */
	public void onClickVibrate(View v) {
		if ("1".equals(deviceBean.status.shake_warn)) {
			deviceControl(VIBRATE_WRAM_ONOFF, "0");
		} else {
			deviceControl(VIBRATE_WRAM_ONOFF, "1");
		}
	}

	/**
	 * 断电报警
	 * 
	 * @param v
	 */
	public void onClickNoPower(View v) {
		if ("1".equals(deviceBean.status.nopower_warn)) {
			deviceControl(NO_POWER_ONOFF, "0");
		} else {
			deviceControl(NO_POWER_ONOFF, "1");
		}
	}

	/**
	 * 求救类型
	 * 
	 * @param v
	 */
	public void onClickSosType(View v) {
		// Dialog type 15 is handled in doArrayDialog1, where index 0 is the SMS entry.
		showArrayChooseDialog1(getString(R.string.warm_prompt), new String[] { getString(R.string.sms), getString(R.string.phone) }, 15);
	}

	/**
	 * ACC警告
	 * 
	 * @param v
	 */
	public void onClickAcc(View v) {
		if ("1".equals(deviceBean.status.acc_warn)) {
			deviceControl(ACC_WRAM_ONOFF, "0");
		} else {
			deviceControl(ACC_WRAM_ONOFF, "1");
		}
	}

	/**
	 * 定位
	 * 
	 * @param v
	 */
	public void onClickGps(View v) {
		// Tag "1" means the locate switch is on. Turning it off is local only; turning it on sets
		// the tag first and shows the on image only after getLastData succeeds.
		if (mDeviceGps.getTag() != null && "1".equals(mDeviceGps.getTag().toString())) {
			mDeviceGps.setTag("0");
			mDeviceGps.setCompoundDrawables(null, null, drawableOff, null);
		} else {
			mDeviceGps.setTag("1");
			getLastData();
		}

	}

	/**
	 * 守护灯
	 * 
	 * @param v
	 */
	public void onClicklight(View v) {
		if ("1".equals(deviceBean.status.pet_lamp)) {
			deviceControl(Light_ONOFF, "0");
		} else {
			deviceControl(Light_ONOFF, "1");
		}
	}

	/**
	 * 车灯
	 * 
	 * @param v
	 */
	public void onClickDeviceHeadlamps(View v) {
		if ("1".equals(deviceBean.status.big_lamp)) {
			deviceControl(HEADLAMPS, "0");
		} else {
			deviceControl(HEADLAMPS, "1");
		}
	}

	/**
	 * 车门解锁
	 * 
	 * @param v
	 */
	public void onClickDeviceDoor(View v) {
		if ("1".equals(deviceBean.status.door_open)) {// 车门解锁
			deviceControl(CAR_DOOR, "0");
		} else {
			deviceControl(CAR_DOOR, "1");
		}
	}

	/**
	 * 超速提醒
	 * 
	 * @param v
	 */
	public void onClickOverspeed(View v) {
		if ("1".equals(deviceBean.status.overspeed_warn)) {
			deviceControl(overspeed_warn, "0");
		} else {
			deviceControl(overspeed_warn, "1");
		}
	}

	/**
	 * 低电提醒
	 * 
	 * @param v
	 */
	public void onClicklowpower(View v) {
		if ("1".equals(deviceBean.status.lowpower_warn)) {
			deviceControl(lowpower_warn, "0");
		} else {
			deviceControl(lowpower_warn, "1");
		}
	}

	/**
	 * 超速阀值设置
	 * 
	 * @param v
	 */
	public void onClickspeed(View v) {
		// No result comes back to this activity; the rows change only through initData after a
		// later event or control reply.
		chooseValue("type_speed", "speed");

	}

	/**
	 * 回报频率
	 * 
	 * @param v
	 */
	public void onClickFrequency(View v) {
		chooseValue("type_date", "loop");
	}

	/**
	 * 工作模式
	 * 
	 * @param v
	 */
	public void onClickWork(View v) {
		Intent i = new Intent(this, WorkModeActivity.class);
		i.putExtra("device", deviceBean);
		startActivity(i);
	}

	/**
	 * 重启
	 * 
	 * @param v
	 */
	public void onClickRestart(View v) {
		// Restart (11) and factory reset (12) both pass through a confirmation dialog before
		// doOperationDialog sends the command.
		showOperationRemindDialog(-1, getString(R.string.re_start), 11);

	}

	/**
	 * 恢复出厂设置
	 * 
	 * @param v
	 */
	public void onClickReset(View v) {
		showOperationRemindDialog(-1, getString(R.string.re_seting), 12);
	}

	@Override
	public void doOperationDialog(int dialogType) {
		super.doOperationDialog(dialogType);

		// Other dialog types do nothing here beyond the base class call.
		if (dialogType == 11) {
			deviceControl(RESTART, "1");
		} else if (dialogType == 12) {
			deviceControl(RESET, "1");
		} else if (dialogType == 13) {
			deviceControl(phoneListen, "1");
		}
	}

	/**
	 * 设备控制
	 * 
	 * @param objectId
	 *            对象标识
	 */
	public void deviceControl(final String objectId, final String onoff) {
		showTipsDialogs();

		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceBean.device_id);
		params.put("object_id", objectId);
		params.put("onoff", onoff);

		com.dorravik.wemap.callback.Callback callback = new com.dorravik.wemap.callback.Callback(tag) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(tag, "json : " + t);
				if (isSuccess) {
					DeviceEvent deviceEvent = new DeviceEvent();
					deviceEvent.state = DeviceEvent.STATE.MODIFY;

					// The chain maps object_id back to a status field; ids not listed, such as
					// RESTART and RESET, change no field but still post the event and repaint.
					if (objectId.equals(SF)/* 设防撤防 */) {
						deviceBean.status.is_defend = onoff;
					} else if (objectId.equals(accOff)/* 远程断恢复油电 */) {
						deviceBean.status.acc = onoff;
					} else if (objectId.equals(phoneListen)/* 监听 */) {
						deviceBean.status.call_monitor = onoff;
					} else if (objectId.equals(VIBRATE_WRAM_ONOFF)/* 震动报警 */) {
						deviceBean.status.shake_warn = onoff;
					} else if (objectId.equals(GPS_ONOFF)/* 设置GPS开关模式 */) {
						deviceBean.status.gps_status = onoff;
					} else if (objectId.equals(SOS_WRAM_ONOFF)/* 设置SOS求救模式 */) {
						deviceBean.status.sos_mode = onoff;
					} else if (objectId.equals(ACC_WRAM_ONOFF)/* 设置ACC报警 */) {
						deviceBean.status.acc_warn = onoff;
					} else if (objectId.equals(NO_POWER_ONOFF)/* 设置断电报警 */) {
						deviceBean.status.nopower_warn = onoff;
					} else if (objectId.equals(Light_ONOFF)/* 设置宠物灯 */) {
						deviceBean.status.pet_lamp = onoff;
					} else if (objectId.equals(CAR_DOOR)/* 车门解锁 */) {
						deviceBean.status.door_open = onoff;
					} else if (objectId.equals(HEADLAMPS)/* 设置车灯 */) {
						deviceBean.status.big_lamp = onoff;
					} else if (objectId.equals(overspeed_warn)/* 超速提醒 */) {
						deviceBean.status.overspeed_warn = onoff;
					}
					else if (objectId.equals(lowpower_warn)/* 低电提醒 */) {
						deviceBean.status.lowpower_warn = onoff;
					}

					deviceEvent.deviceBean = deviceBean;
					EventBus.getDefault().post(deviceEvent);
					// 更新设备列表内的设备。
					if (App.deviceList.size() > position && position >= 0) {
						App.deviceList.set(position, deviceBean);
					}
					// Repainting from the changed bean flips the switch image and the stored tags.
					initData();
					mHandler.sendEmptyMessage(4884);
				} else {
					Message msg = new Message();
					msg.what = 4885;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		};
		new FinalHttp().get(Server.URL + Server.DEVICE_CONTROL_URL, params, callback);

	}

	/**
	 * 刷新
	 */
	public void refreshData() {
		showTipsDialogs();

		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceBean.device_id);
		// object_id "2" on the detail endpoint is answered with a whole DeviceBean, parsed by Gson
		// below.
		params.put("object_id", "2");

		com.dorravik.wemap.callback.Callback callback = new com.dorravik.wemap.callback.Callback(tag) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(tag, "json : " + t);
				if (isSuccess) {
					Gson gson = new Gson();
					DeviceBean bean = gson.fromJson(t, new TypeToken<DeviceBean>() {
					}.getType());
					// The parsed bean is only posted as a DeviceEvent; deviceBean and the views
					// are not changed here, and onEventMainThread(DeviceAddDelModifyEvent) is what
					// reloads them from App.deviceMap.
					if (bean != null) {
						DeviceEvent deviceEvent = new DeviceEvent();
						deviceEvent.state = DeviceEvent.STATE.MODIFY;
						deviceEvent.deviceBean = bean;
						EventBus.getDefault().post(deviceEvent);
						mHandler.sendEmptyMessage(4884);
					}
				} else {
					Message msg = new Message();
					msg.what = 4885;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		};

		new FinalHttp().get(Server.URL + Server.DEVICE_DETAIL_URL, params, callback);
	}

	/**
	 * 通知修改设备。
	 * 
	 * @param event
	 */
	public void onEventMainThread(DeviceAddDelModifyEvent event) {
		if (event.state == DeviceAddDelModifyEvent.STATE.MODIFY) {
			// Reloads only when App.deviceMap holds this device's id; the map's entry replaces the
			// bean held here, and initData repaints from it.
			if (null != App.deviceMap && App.deviceMap.containsKey(deviceBean.device_id)) {
				deviceBean = App.deviceMap.get(deviceBean.device_id);
				initData();
			}
		}
	}

	/**
	 * 通知得到设备地址。
	 * 
	 * @param event
	 */
	public void onEventMainThread(AddressEvent event) {
		mDeviceAddress.setText(getString(R.string.device_address, event.address));
	}

	@Override
	public void onDestroy() {
		// Zeroing the shared counter makes a running LocationThread send one reset message after
		// its next sleep and then stop.
		locationsecond = 0;
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onSuccess() {
		super.onSuccess();
		showToast(R.string.toast_success);
	}

	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}

	/**
	 * 启动字典 请求
	 * 
	 * @param titleType
	 *            类型字符串
	 */
	private void chooseValue(String titleType, String relatedType) {
		Intent intent = new Intent(this, DataAdapterActivity.class);
		intent.putExtra("title_type", titleType);
		intent.putExtra("relatedType", relatedType);
		intent.putExtra("device", deviceBean);
		startActivity(intent);
	}

	public void onClickHome(View v) {
		finish();
	}

	public void onClickDeviceInfo(View v) {
		selectDeviceInfo();
	}

	/**
	 * 把GPS时间转为几小时几分钟前显示
	 * 
	 * @param time
	 * @return 时间字符串
	 */
	public String timeToString(long time) {
		Date date = new Date();
		long curTime = date.getTime();
		long disTime = curTime - time;
		String result = "";
		// Up to two minutes reads as just now, under an hour as minutes, under a day as hours and
		// minutes, and anything longer as days, hours and minutes.
		if (disTime <= 2 * 60 * 1000) {
			result = getString(R.string.just);
		} else if (disTime < 1 * 60 * 60 * 1000) {// 1小时以内
			int minutes_temp = (int) (disTime / (60 * 1000));
			result = getString(R.string.minutes_ago, minutes_temp);
		} else if (disTime < 1 * 24 * 60 * 60 * 1000) {// 1天以内
			int hour_temp = (int) (disTime / (60 * 60 * 1000));
			// Example: 5,400,000 ms (90 minutes) gives hour_temp 1 and minutes_temp 30.
			int minutes_temp = (int) (((disTime - 60 * 60 * 1000 * hour_temp) / (60 * 1000)));
			result = getString(R.string.hour_ago, hour_temp, minutes_temp);
		} else {
			int day_temp = (int) (disTime / (24 * 60 * 60 * 1000));
			// Example: 26 h 30 min is 95,400,000 ms, giving 1 day, 2 hours and 30 minutes; the L
			// suffix keeps the day product in long arithmetic.
			int hour_temp = (int) ((disTime - 24 * 60 * 60 * 1000L * day_temp) / (60 * 60 * 1000));
			int minutes_temp = (int) (((disTime - 24 * 60 * 60 * 1000L * day_temp - 60 * 60 * 1000 * hour_temp) / (60 * 1000)));
			result = getString(R.string.day_ago, day_temp, hour_temp, minutes_temp);
		}
		return result;
	}

	@Override
	public void doArrayDialog1(int type, int index) {
		if (type == 15) {
			// Index 0 is the SMS entry of the array built in onClickSosType; any other index
			// selects phone.
			if (index == 0) {
				deviceControl(SOS_WRAM_ONOFF, "1");
			} else {
				deviceControl(SOS_WRAM_ONOFF, "2");
			}
		}
	}

	/**
	 * 显示设备信息
	 */
	public void selectDeviceInfo() {
		showTipsDialogs();
		AjaxParams params = new AjaxParams();

		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceBean.device_id);
		// object_id "4" asks the detail endpoint for a text summary, read from the reply's info
		// field; if that field is missing the exception is only printed and no dialog appears.
		params.put("object_id", "4");

		com.dorravik.wemap.callback.Callback callback = new com.dorravik.wemap.callback.Callback(tag) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(tag, "json : " + t);
				if (isSuccess) {
					mHandler.sendEmptyMessage(4884);
					try {
						JSONObject json = new JSONObject(t);
						showRemindUnchoiceDialog(R.string.device_info, json.getString("info"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Message msg = new Message();
					msg.what = 4885;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		};

		new FinalHttp().get(Server.URL + Server.DEVICE_DETAIL_URL, params, callback);

	}

	/**
	 * 请求设备最新定位，成功后启动超时倒计时
	 */
	public void getLastData() {
		showTipsDialogs("定位中。。。");

		if (null != deviceBean) {

			AjaxParams params = new AjaxParams();
			addParams(params);
			params.put("account_id", loginId);// 责任人id
			params.put("device_id", deviceBean.device_id);// 设备id
			// Unlike the toggles, the locate switch is not stored in deviceBean; its state lives
			// only in the view tag.
			params.put("object_id", "5");// 对象标识

			com.dorravik.wemap.callback.Callback callback = new com.dorravik.wemap.callback.Callback(tag) {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					closeTipsDialogs();
					// Failure puts the tag back to off so the next click sends a new request.
					mDeviceGps.setTag("0");
					mHandler.sendEmptyMessage(272);
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					closeTipsDialogs();
					LogUtil.e(tag, "json : " + t);
					if (isSuccess) {
						// Only a confirmed request shows the on image and restarts the countdown.
						mDeviceGps.setCompoundDrawables(null, null, drawableOn, null);
						mHandler.sendEmptyMessage(4884);
						// The previous thread is interrupted before the counter is reset to 180,
						// so that countdown ends on its next sleep instead of firing the reset
						// early.
						if (locationThread != null) {
							locationThread.interrupt();
						}
						locationsecond = 60 * 3;
						locationThread = new LocationThread();
						locationThread.start();
					} else {
						// A refused request also puts the tag back to off, leaving the switch
						// image unchanged.
						mDeviceGps.setTag("0");
						Message msg = new Message();
						msg.what = 4885;
						msg.obj = message;
						mHandler.sendMessage(msg);
					}
				}
			};
			new FinalHttp().get(Server.URL + Server.DEVICE_DETAIL_URL, params, callback);
		}
	}
}
