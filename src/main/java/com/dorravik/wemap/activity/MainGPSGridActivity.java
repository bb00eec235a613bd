/*
 * Home screen of the tracker: a grid of feature tiles, a right-side sliding menu and a map showing
 * the current device's position. onCreate wires the injected views, both map views, the lamp
 * icons, the menu and the grid, then starts the version check. Each onResume rereads the map
 * choice, places the device marker, refreshes the device list and updates the title and lamp icon.
 * State shared with other screens lives in App.deviceList and App.curDevice. Network results come
 * back as codes sent to mHandler, and the pet-lamp toggle changes curDevice only after the server
 * accepts the request.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import chat.ChatActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorravik.wemap.App;
import com.dorravik.wemap.adapter.GridViewAdapter;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.tools.GpsCorrect;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.VersionUpdate;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemapnew.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class MainGPSGridActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.main_grid)
	GridView mGridView;
	@ViewInject(id = R.id.page_next, click = "onClickPageNext")
	ImageView mPageNext;
	
	VersionUpdate versionUpdate;
	private SlidingMenu menu;
	
	private int[] icon = { 
			R.drawable.grid_gps_1, R.drawable.grid_gps_2, R.drawable.grid_gps_3, 
			R.drawable.grid_gps_4,R.drawable.grid_gps_5, R.drawable.grid_gps_6,
			R.drawable.grid_gps_7, R.drawable.grid_gps_8, R.drawable.grid_gps_9, 
			R.drawable.grid_gps_10, R.drawable.grid_gps_11,R.drawable.grid_gps_12,
			R.drawable.grid_gps_13 };
	
	private BaiduMap baiduMap;
    private String loginId;
    private com.google.android.gms.maps.MapView mGeoMapView;
    private MapView mBaiduMapView;
    private GoogleMap mGoogleMap;
    private String mapType;
    /**
     * One converter is reused for every GPS-to-Baidu conversion in moveDeviceToMap; from() and
     * coord() are set again before each convert().
     */
    private CoordinateConverter converter = new CoordinateConverter();
    
    /**
     * These drawables are shown above the lamp label: on when pet_lamp is "1", off otherwise.
     */
    Drawable drawableOn = null;
    Drawable drawableOff = null;
    
    TextView mDeviceLight = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_gps_grid);
		FinalActivity.initInjectedView(this);
		loginId = SPUtil.getDefault(this).getId();
		
		mGeoMapView = (com.google.android.gms.maps.MapView) findViewById(R.id.geomap);
		// Google's MapView needs the activity lifecycle forwarded to it, starting with the saved
		// state here.
		mGeoMapView.onCreate(savedInstanceState);
		mBaiduMapView = (MapView) findViewById(R.id.baidumap);
		baiduMap = mBaiduMapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMapView.showZoomControls(false);
		
		drawableOn = getResources().getDrawable(R.drawable.lingt_on);
		drawableOff = getResources().getDrawable(R.drawable.lingt_off);
		// setCompoundDrawables draws with the drawable's own bounds, so without these calls the
		// icons would have zero size.
		drawableOn.setBounds(0, 0, drawableOn.getIntrinsicWidth(), drawableOn.getIntrinsicHeight());
		drawableOff.setBounds(0, 0, drawableOff.getIntrinsicWidth(), drawableOff.getIntrinsicHeight());
		

		// The menu must exist before onClickPageNext can open it, and mDeviceLight must be set
		// before onResume uses it.
		initSlidingMenu();
		initData();
		versionUpdate = new VersionUpdate(MainGPSGridActivity.this);
		versionUpdate.versionUpdate(loginId);
	}
	
	private void initSlidingMenu(){
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setSecondaryShadowDrawable(R.drawable.shadow_right);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setSecondaryMenu(R.layout.right);
		TextView offMap = (TextView) findViewById(R.id.offmap);
		offMap.setOnClickListener(this);
		mDeviceLight = (TextView) findViewById(R.id.lingt);
		mDeviceLight.setOnClickListener(this);

	}
	
	private void initData() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		App.mScreenWidth  = metric.widthPixels;  // 屏幕宽度（像素）
		App.mScreenHeight = metric.heightPixels;  // 屏幕高度（像素）
		App.mDensity = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
		
		mGridView.setAdapter(new GridViewAdapter(this, this));
		// With devices known but none selected, the last entry becomes current; for a list of 3
		// that is index 2. loadData and the street-view tile use the same rule.
		if (App.deviceList != null && App.deviceList.size() > 0){
			if (App.curDevice == null)
				App.curDevice = App.deviceList.get(App.deviceList.size() - 1);
		} else {
			showToast("暂无设备");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reread on every resume, so a map choice changed while another screen was open takes
		// effect on return.
		mapType = SPUtil.getDefault(this).getValue("map");
		// Runs before loadData, and loadData answers asynchronously, so the marker uses device
		// data from before this refresh.
		moveDeviceToMap();
		MobclickAgent.onResume(this);
		loadData();
		if (App.curDevice != null) {
			mBarTitle.setText(getString(R.string.cur_device, App.curDevice.nick_name));
			if ("1".equals(App.curDevice.status.pet_lamp))
				mDeviceLight.setCompoundDrawables(null, drawableOn, null, null);
			else 
				mDeviceLight.setCompoundDrawables(null, drawableOff, null, null);
		} else {
			mBarTitle.setText(R.string.my_device);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mBaiduMapView.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBaiduMapView.onDestroy();
		// Destroying this screen also exits the app, not just this activity.
		App.exitApp();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyt:
			// Each tile's tag holds its drawable id as text; the id picks the screen to open.
			int res = Integer.parseInt(v.getTag().toString());
			
			if (res ==R.drawable.grid_gps_1){
				Intent intent = new Intent(MainGPSGridActivity.this, MapActivity.class);
				startActivity(intent);
			} else if (res ==R.drawable.grid_gps_2){
				Intent intent = new Intent(MainGPSGridActivity.this, DeviceTrackActivity.class);
				startActivity(intent);
			} else if (res ==R.drawable.grid_gps_3){
				Intent intent = new Intent(MainGPSGridActivity.this, FenceActivity.class);
				startActivity(intent);
			} else if (res ==R.drawable.grid_gps_4){
				Intent intent = new Intent(MainGPSGridActivity.this, MessageActivity.class);
				startActivity(intent);
			} else if (res ==R.drawable.grid_gps_14){
				Intent intent = new Intent(MainGPSGridActivity.this, ChatActivity.class);
				startActivity(intent);
			} else if (res == R.drawable.grid_gps_6) {
				if (App.deviceList != null && App.deviceList.size() > 0) {
					Intent intent;
					// Either of the two map labels selects the Google variant; any other value,
					// including null, falls back to Baidu.
					if ("Google Map".equals(mapType) || "谷歌地图".equals(mapType))
						intent = new Intent(MainGPSGridActivity.this, GoogleStreetScapeActivity.class);
					else 
						intent = new Intent(MainGPSGridActivity.this, BaiduStreetScapeActivity.class);
					
					if (App.curDevice == null)
						App.curDevice = App.deviceList.get(App.deviceList.size() - 1);
					intent.putExtra("device", App.curDevice);
					startActivity(intent);
				} else {
					showToast("暂无设备街景信息");
				}
			} else if (res ==R.drawable.grid_gps_7){
				Intent intent = new Intent(MainGPSGridActivity.this, DeviceActivity.class);
				startActivity(intent);
			} else if (res ==R.drawable.grid_gps_8){
				Intent intent = new Intent(MainGPSGridActivity.this, SettingActivity.class);
				startActivity(intent);
			} else if (res ==R.drawable.grid_gps_9){
				Intent intent = new Intent(MainGPSGridActivity.this, WorkModeActivity.class);
				startActivity(intent);
			} else if (res ==R.drawable.grid_gps_10){
				Intent intent = new Intent(MainGPSGridActivity.this, PayActivity.class);
				startActivity(intent);
			} else if (res ==R.drawable.grid_gps_11){
				Intent intent = new Intent(MainGPSGridActivity.this, ServiceCenterActivity.class);
				startActivity(intent);
			} else if (res ==R.drawable.grid_gps_12){
				if ("Google Map".equals(mapType) || "谷歌地图".equals(mapType)) {
					Intent intent = new Intent(MainGPSGridActivity.this, DeviceGeoFollowActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MainGPSGridActivity.this, DeviceFollowActivity.class);
					startActivity(intent);
				}
			} else if (res ==R.drawable.grid_gps_13){
				Intent intent = new Intent(MainGPSGridActivity.this, MessageSettingActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.offmap:
			Intent intent = new Intent(MainGPSGridActivity.this, MapOffLineActivity.class);
			startActivity(intent);
			break;
		// Sends the opposite of the stored state: "1" sends "0", and anything else, including
		// null, sends "1".
		case R.id.lingt:	//宠物灯
			if (App.curDevice != null) {
				if ("1".equals(App.curDevice.status.pet_lamp))
					deviceControl("0");
				else 
					deviceControl("1");
			}
			break;
		}
	}
	
	@Override
	public void doOperationDialog(int dialogType) {
		super.doOperationDialog(dialogType);
		// Type 1 clears the saved login and exits; any other type starts downloading the update.
		if (dialogType == 1) {
			SPUtil.getDefault(this).clearLoginInfo();
			App.exitApp();
		} else {
			versionUpdate.showProgressDialog();
			versionUpdate.downloadApp();
		}
	}
	
	public void moveDeviceToMap() {
		if (App.curDevice == null) 
			return;
		
		String lonlat = App.curDevice.location.lonlat;
		// The value is "lng,lat"; a missing comma or a leading comma such as ",22.5" stops here.
		// For "113.9,22.5", lng is 113.9 and lat is 22.5.
		if (lonlat == null || lonlat.indexOf(",") <= 0)
			return;
		
		double lng = Double.parseDouble(lonlat.split(",")[0]);
		double lat = Double.parseDouble(lonlat.split(",")[1]);
		// A position of 0,0 is treated as no fix, and no marker is drawn.
		if (lng == 0 && lat == 0)
			return;
		
		if ("Google Map".equals(mapType) || "谷歌地图".equals(mapType)) {
			// getMap returns null when Google Play services is unavailable, which leads to the
			// toast.
			mGoogleMap = mGeoMapView.getMap();
			mBaiduMapView.setVisibility(View.GONE);
			mGeoMapView.setVisibility(View.VISIBLE);
			// Check if we were successful in obtaining the map.
			if (mGoogleMap == null) {
				Toast.makeText(this,
						"install Goole Play Service", 3000).show();
			} else {
				mGeoMapView.onResume();
				double[] latLon = new double[] { lat, lng };
				// Positions with loc_way "3" are used as they are; all others go through
				// GpsCorrect.transform, whose result is read as [lat, lng].
				if (!"3".equals(App.curDevice.location.loc_way)) {
					latLon = GpsCorrect.transform(lat, lng);
				}
				com.google.android.gms.maps.model.LatLng latlng = new com.google.android.gms.maps.model.LatLng(latLon[0], latLon[1]);
				com.google.android.gms.maps.model.BitmapDescriptor bitmap = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.device_car);
				mGoogleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
						.icon(bitmap)
						.position(latlng));
				// 移动地图到定位点并放大
				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 14));
			}
			
		} else {
			mGeoMapView.setVisibility(View.GONE) ;
			mBaiduMapView.setVisibility(View.VISIBLE);
			mBaiduMapView.onResume();
			// Clears earlier overlays so repeated resumes do not stack device markers.
			baiduMap.clear();
			
			String bd_lonlat = App.curDevice.location.bd_lonlat;
			LatLng desLatLng = null;
			// For loc_way "3", the separate bd_lonlat field is used directly as a Baidu
			// coordinate, with the same comma and 0,0 checks as above.
			if ("3".equals(App.curDevice.location.loc_way)) {
				if (bd_lonlat != null && bd_lonlat.indexOf(",") > 0) {
					lng = Double.parseDouble(bd_lonlat.split(",")[0]);
					lat = Double.parseDouble(bd_lonlat.split(",")[1]);
					if (lng == 0 && lat == 0)
						return; 
					desLatLng = new LatLng(lat, lng);
				}
			} else {
				// Other positions are treated as raw GPS and converted to Baidu coordinates before
				// display.
				LatLng latLng = new LatLng(lat, lng);
				converter.from(CoordinateConverter.CoordType.GPS);
				converter.coord(latLng);
				desLatLng = converter.convert();
			}
	    	MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLngZoom(desLatLng, 14);
			baiduMap.animateMapStatus(mapStatus);
			// 添加图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.device_car);
			MarkerOptions option = new MarkerOptions().position(desLatLng).icon(bitmap);
			baiduMap.addOverlay(option);
		}
	}
	
	/**
	 * The request runs asynchronously, so the lock only covers building and sending it, not
	 * handling the reply.
	 */
	public synchronized void loadData() {
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		Callback callback = new Callback(tag) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(MainGPSGridActivity.this.tag, "json : " + t);
				if (isSuccess) {
					// The "dt" array is mapped straight into DeviceBean objects by Gson.
					JsonArray jsonArray = root.get("dt").getAsJsonArray();
					Gson gson = new Gson();
					ArrayList<DeviceBean> list = gson.fromJson(jsonArray, new TypeToken<List<DeviceBean>>() {}.getType());
					// An empty or missing list leaves the App list, the local store and the
					// current device unchanged.
					if (list != null && list.size() > 0) {
						App.clearDeviceList();
						App.addDeviceToList(list);
						// The local device store is emptied and refilled with the same list, so it
						// matches App.deviceList.
						sqlDeviceImpl.clear();
						sqlDeviceImpl.initDevices(list);
						// An existing selection is kept across refreshes; only a null one defaults
						// to the last device.
						if (App.curDevice == null) 
							App.curDevice = list.get(list.size() - 1);
						mHandler.sendEmptyMessage(4884);
					}
				} else {
					// When the server reports failure, its message goes to the handler as the
					// message object under code 4885.
					Message msg = new Message();
					msg.what = 4885;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		};
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(Server.URL + Server.DEVICE_LIST_URL, params, callback);
	}
	
	@Override
	public void onSuccess() {
		if ("1".equals(App.curDevice.status.pet_lamp))
			mDeviceLight.setCompoundDrawables(null, drawableOn, null, null);
		else 
			mDeviceLight.setCompoundDrawables(null, drawableOff, null, null);
		super.onSuccess();
	}

	public void onClickPageNext(View v) {
		menu.showSecondaryMenu();
	}
	
	public void deviceControl(final String onoff) {
		// The tips dialog is shown before the device check, so it appears even when there is no
		// current device and no request is sent.
		showTipsDialogs();
		if (App.curDevice == null) 
			return;
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", App.curDevice.device_id);
		// The lamp is addressed by the control id defined on DeviceDetailActivity, with onoff
		// carrying the requested state.
		params.put("object_id", DeviceDetailActivity.Light_ONOFF);
		params.put("onoff", onoff);
		Callback callback = new Callback(tag) {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(MainGPSGridActivity.this.tag, "json : " + t);
				if (isSuccess) {
					// The local state changes only after the server accepts the request, so a
					// failed toggle leaves the icon unchanged.
					App.curDevice.status.pet_lamp = onoff;
					mHandler.sendEmptyMessage(4884);
				} else {
					Message msg = new Message();
					msg.what = 4885;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		};
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(Server.URL + Server.DEVICE_CONTROL_URL, params, callback);
	}
}
