/*
 * Shows a Baidu street panorama at the location of a device and names that device in the action
 * bar. init() turns the device's stored coordinates into Baidu coordinates and points the panorama
 * at them; it runs again when another device is picked from the list. The panorama's pause, resume
 * and destroy follow the activity lifecycle. The navigation button passes the device and its
 * address to App.naviCheck.
 */
package com.dorravik.wemap.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemapnew.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 百度街景
 */
public class BaiduStreetScapeActivity extends BaseActivity {
	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_action, click = "onClickAction")
	TextView mBarAction;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome")
	ImageView mBarHome;
	@ViewInject(id = R.id.panorama)
	PanoramaView mPanoView;
	@ViewInject(id = R.id.dh, click = "onClickDH")
	Button mBtnDH;

	/**
	 * Starts as the "device" intent extra and is replaced in selectDevice.
	 */
	DeviceBean deviceBean = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 街景引擎须在街景视图创建前初始化
		((App) getApplication()).initEngineManager(this);
		setContentView(R.layout.activity_baidu_streetscape);
		FinalActivity.initInjectedView(this);
		deviceBean = (DeviceBean) getIntent().getSerializableExtra("device");
		init();
	}

	private void init() {
		// Text is "longitude,latitude", so index 1 is latitude, since LatLng takes latitude first;
		// for example "113.9,22.5" gives LatLng(22.5, 113.9).
		String[] lonLatArr = deviceBean.location.lonlat.split(",");
		String bdLonLat = deviceBean.location.bd_lonlat;
		LatLng latLng;
		// The Baidu pair is used only for loc_way "3" when it holds a comma after its first
		// character; otherwise lonlat is taken as GPS and converted.
		if ("3".equals(deviceBean.location.loc_way) && bdLonLat.indexOf(",") > 0) {// Wifi定位直接用百度坐标
			String[] bd = bdLonLat.split(",");
			latLng = new LatLng(Double.parseDouble(bd[1]), Double.parseDouble(bd[0]));
		} else {
			latLng = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
					.coord(new LatLng(Double.parseDouble(lonLatArr[1]), Double.parseDouble(lonLatArr[0]))).convert();
		}
		// setPanorama takes longitude first, the reverse of LatLng's order.
		mPanoView.setPanorama(latLng.longitude, latLng.latitude);
		// 标题初始化
		mBarTitle.setText(getString(R.string.street));
		mBarAction.setText(deviceBean.nick_name);
		Drawable drawable = getResources().getDrawable(R.drawable.list_x);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		mBarAction.setCompoundDrawables(null, null, drawable, null);
	}

	public void onClickHome(View view) {
		finish();
	}

	public void onClickDH(View v) {
		showToast("准备导航,正在定位...");
		((App) getApplication()).naviCheck(deviceBean.location.address, deviceBean);
	}

	@Override
	protected void onPause() {
		mPanoView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mPanoView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mPanoView.destroy();
		super.onDestroy();
	}

	public void onClickAction(View v) {
		showDeviceList(mBarAction);
	}

	@Override
	protected void selectDevice(DeviceBean deviceBean) {
		this.deviceBean = deviceBean;
		init();
	}
}
