/*
 * Follows the selected device on a Google map. A background thread polls the device detail URL on
 * a countdown. Each good reply moves the device marker, adds the point to a green track line, and
 * shows speed, time and address under the map. The countdown comes from the follow_date
 * preference, 10 seconds by default, and its label is updated each second through refreshHandler.
 * Picking another device clears the track and map and fetches at once, and onDestroy ends the loop
 * by clearing isRunning.
 */
package com.dorravik.wemap.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.Location;
import com.dorravik.wemap.event.AddressEvent;
import com.dorravik.wemap.tools.GoogleMarkerManager;
import com.dorravik.wemap.tools.GpsCorrect;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.MyGoogleCoder;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemap.tools.StringUtil;
import com.dorravik.wemapnew.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 谷歌地图跟踪
 */
public class DeviceGeoFollowActivity extends BaseActivity {

	@ViewInject(click = "onClickNavigation", id = R.id.tv_navigation)
	TextView mNavigation;
	@ViewInject(id = R.id.geomap)
	MapView mMapView;
	@ViewInject(click = "onClickAction", id = R.id.actionbar_action)
	TextView mBarAction;
	@ViewInject(click = "onClickHome", id = R.id.actionbar_home)
	ImageView mBarHome;
	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.device_address)
	TextView mAddress;
	@ViewInject(id = R.id.tv_refresh_time)
	TextView mRefreshTime;

	/**
	 * Starts as App.curDevice; when that is null, no thread starts and nothing is fetched until a
	 * device is selected.
	 */
	private DeviceBean deviceBean;
	private String loginId = "";
	private SPUtil spUtil = null;
	private GoogleMap mGoogleMap;
	private GoogleMarkerManager markerManager;
	private Location beanLocation = null;
	/**
	 * Volatile because onDestroy writes it on the main thread while the refresh thread reads it.
	 */
	private volatile boolean isRunning = true;
	/**
	 * Seconds left before the next fetch; the refresh thread changes it and refreshHandler
	 * displays it.
	 */
	private int second = 10;
	private String curAddress = "";
	/**
	 * Track points after GpsCorrect.transform; cleared when another device is selected.
	 */
	List<LatLng> points = new ArrayList<LatLng>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_geo_follow);
		FinalActivity.initInjectedView(this);

		spUtil = SPUtil.getDefault(this);
		loginId = spUtil.getId();
		googleCoder = MyGoogleCoder.getInstance();
		deviceBean = App.curDevice;

		// MapView needs onCreate and the other lifecycle calls forwarded to it before the map can
		// be used.
		mMapView.onCreate(savedInstanceState);
		mGoogleMap = mMapView.getMap();
		markerManager = new GoogleMarkerManager(this, mGoogleMap);
		EventBus.getDefault().register(this);

		mBarTitle.setText(R.string.follow);
		if (deviceBean != null) {
			mAddress.setText("加载中...");
			mBarAction.setText(deviceBean.nick_name);
			Drawable rightDrawable = getResources().getDrawable(R.drawable.list_x);
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
					rightDrawable.getMinimumHeight());
			mBarAction.setCompoundDrawables(null, null, rightDrawable, null);
			initRefreshTime();
			// The thread starts only here, so when there was no device at creation, later device
			// choices fetch once but never start the countdown.
			refreshThread.start();
		}
	}

	public void onClickNavigation(View v) {
		// Does nothing until initSnippet has stored a non-empty address.
		if (!"".equals(curAddress)) {
			((App) getApplication()).startGeoNavi(curAddress);
		}
	}

	public void onClickHome(View v) {
		finish();
	}

	public void onClickAction(View v) {
		showDeviceList(mBarAction);
	}

	@Override
	protected void selectDevice(DeviceBean deviceBean) {
		this.deviceBean = deviceBean;
		mBarAction.setText(deviceBean.nick_name);
		points.clear();
		// Also removes the marker and every track line from the map.
		mGoogleMap.clear();
		refreshData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loop notices this after at most one more one-second sleep; a request already sent
		// may still complete.
		isRunning = false;
		EventBus.getDefault().unregister(this);
		mMapView.onDestroy();
	}

	@Override
	public void onSuccess() {
		super.onSuccess();
		updateDeviceLocation();
	}

	public void refreshData() {// 获取跟踪数据
		if (deviceBean == null) {// 没有当前设备时等选择设备
			return;
		}
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceBean.device_id);
		params.put("object_id", "1");

		com.dorravik.wemap.callback.Callback cb = new com.dorravik.wemap.callback.Callback(tag) {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				DeviceGeoFollowActivity.this.mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(DeviceGeoFollowActivity.this.tag, "json : " + t);
				if (isSuccess) {
					// A reply without a location object gives null, and then nothing is posted.
					beanLocation = new Gson().fromJson(root.get("location"), Location.class);
					if (beanLocation != null) {
						DeviceGeoFollowActivity.this.mHandler.sendEmptyMessage(4884);
					}
				} else {
					Message msg = new Message();
					msg.what = 4885;
					msg.obj = message;
					DeviceGeoFollowActivity.this.mHandler.sendMessage(msg);
				}
			}
		};
		new FinalHttp().get(Server.URL + Server.DEVICE_DETAIL_URL, params, cb);
	}

	/**
	 * 设备标注移到新位置，轨迹线加上新点
	 */
	public void updateDeviceLocation() {
		// Skips when the screen is stopping, or when lonlat is missing or has no comma after its
		// first character.
		if (!isRunning || beanLocation == null || beanLocation.lonlat == null
				|| beanLocation.lonlat.indexOf(",") <= 0) {
			return;
		}
		deviceBean.location = beanLocation;
		String[] lonLat = beanLocation.lonlat.split(",");
		double lon = Double.parseDouble(lonLat[0]);
		double lat = Double.parseDouble(lonLat[1]);
		// A reading of 0,0 counts as no fix, though the device already holds the new location.
		if (lon == 0 && lat == 0) {
			return;
		}
		markerManager.showDeviceToGoogleMarker(deviceBean);
		// transform takes latitude then longitude and, as used here, returns latitude at index 0.
		double[] latLng = GpsCorrect.transform(lat, lon);
		LatLng desLatLng = new LatLng(latLng[0], latLng[1]);
		points.add(desLatLng);
		// A line needs two points; each fetch adds a new polyline over the whole list, and older
		// ones stay drawn until the map is cleared.
		if (points.size() > 1) {
			mGoogleMap.addPolyline(new PolylineOptions().addAll(points).width(10).color(Color.GREEN));
		}
		mAddress.setText(Html.fromHtml(initSnippet(beanLocation.address)));
		// The text first shows the empty address; an AddressEvent received later rewrites it.
		if (StringUtil.isEmpty(beanLocation.address)) {
			googleCoder.searchAddress(desLatLng);
		}
	}

	/**
	 * Also stores the address in curAddress, which is what enables the navigation button.
	 */
	public String initSnippet(String address) {
		curAddress = address;
		StringBuffer content = new StringBuffer();
		content.append(getString(R.string.speed) + deviceBean.location.speed + "km/h");
		content.append("<br/>");
		// A missing time is shown as epoch 0.
		String time = deviceBean.location.time == null ? "0" : deviceBean.location.time;// 上报时间
		content.append(getString(R.string.loc_date) + markerManager.timeToString(Long.parseLong(time)));
		content.append("<br/>");
		content.append(getString(R.string.address) + address);
		return content.toString();
	}

	public void onEventMainThread(AddressEvent event) {
		if (deviceBean != null) {
			mAddress.setText(Html.fromHtml(initSnippet(event.address)));
		}
	}

	Thread refreshThread = new Thread() {
		public void run() {
			refreshData();
			// With second at 10, each pass sleeps one second and counts down, so a fetch happens
			// every tenth pass; refreshData only queues the request and does not block this loop.
			while (isRunning) {
				try {
					if (second <= 0) {
						initRefreshTime();
						refreshData();
					}
					Thread.sleep(1000);
					// Views cannot be touched from this thread, so the label update goes through a
					// Handler created on the main thread with the activity.
					refreshHandler.sendEmptyMessage(0);
					second--;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	Handler refreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mRefreshTime.setText(second + getString(R.string.ss));
		};
	};

	private void initRefreshTime() {
		String followTime = spUtil.getValue("follow_date");
		// The preference holds whole seconds as digits; empty means 10.
		second = StringUtil.isEmpty(followTime) ? 10 : Integer.parseInt(followTime);
	}
}
