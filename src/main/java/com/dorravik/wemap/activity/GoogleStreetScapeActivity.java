/*
 * Shows a Google Street View panorama at the selected device's last location and offers navigation
 * to it. init turns the device location into the panorama position and fills the action bar.
 * onCreate builds the panorama view from those options, so init must run first. The panorama view
 * is driven through the activity lifecycle by hand. Picking another device from the action bar
 * list reruns init and moves the existing panorama.
 */
package com.dorravik.wemap.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.tools.GpsCorrect;
import com.dorravik.wemap.tools.StringUtil;
import com.dorravik.wemapnew.R;
import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.LatLng;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GoogleStreetScapeActivity extends BaseActivity {
	private static final String LTAG = "GoogleStreetScapeActivity";

	private static final String STREETVIEW_BUNDLE_KEY = "StreetViewBundleKey";

	private static final LatLng SYDNEY = new LatLng(-33.87365, 151.20689);
	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_action, click = "onClickAction")
	TextView mBarAction;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome")
	ImageView mBarHome;
	@ViewInject(id = R.id.dh, click = "onClickDH")
	Button mBtnDH;

	private StreetViewPanoramaView mStreetViewPanoramaView;

	DeviceBean deviceBean = null;
	StreetViewPanoramaOptions options = new StreetViewPanoramaOptions();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_streetscape);
		FinalActivity.initInjectedView(this);
		FrameLayout googleLyt = (FrameLayout) findViewById(R.id.googlemapLyt);

		deviceBean = (DeviceBean) getIntent().getSerializableExtra("device");
		init();
		// The options must already hold the position from init, because the view is built from
		// them.
		mStreetViewPanoramaView = new StreetViewPanoramaView(this, options);
		googleLyt.addView(mStreetViewPanoramaView);
		mStreetViewPanoramaView.onCreate(savedInstanceState);
	}

	private void init() {
		// lonlat holds longitude first, e.g. "116.4,39.9" gives lat 39.9 and lon 116.4.
		String[] lonLatArr = deviceBean.location.lonlat.split(",");
		double lat = Double.parseDouble(lonLatArr[1]);
		double lon = Double.parseDouble(lonLatArr[0]);
		double[] latLon = { lat, lon };
		// Coordinates go through GpsCorrect.transform unless loc_way is "3", in which case they
		// are used as stored.
		if (!"3".equals(deviceBean.location.loc_way)) {
			latLon = GpsCorrect.transform(lat, lon);
		}
		LatLng latLng = new LatLng(latLon[0], latLon[1]);
		options.position(latLng);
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
		// 没有地址时按街景坐标导航
		String address = deviceBean.location.address;
		// Without an address the target is "lat,lon" built from the panorama position, e.g.
		// "39.9,116.4".
		LatLng p = options.getPosition();
		((App) getApplication()).startGeoNavi(StringUtil.isEmpty(address) ? p.latitude + "," + p.longitude : address);
	}

	@Override
	protected void onPause() {
		// Each lifecycle call is forwarded to the panorama view, which is created in code rather
		// than from the layout.
		mStreetViewPanoramaView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mStreetViewPanoramaView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mStreetViewPanoramaView.onDestroy();
		super.onDestroy();
	}

	public void onClickAction(View v) {
		showDeviceList(mBarAction);
	}

	@Override
	protected void selectDevice(DeviceBean deviceBean) {
		// Replaces the device and rebuilds options; the view was created with the old options, so
		// the panorama is moved explicitly to the new position.
		this.deviceBean = deviceBean;
		init();
		mStreetViewPanoramaView.getStreetViewPanorama().setPosition(options.getPosition());
	}
}
