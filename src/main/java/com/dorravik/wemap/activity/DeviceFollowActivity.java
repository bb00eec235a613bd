/*
 * Shows one tracked device on a Baidu map and keeps it current. A background thread counts down an
 * interval taken from preferences and calls refreshData, which fetches the device's latest
 * location into beanLocation. The overridden onSuccess callback then runs updateDeviceLocation,
 * which converts the coordinate, recentres the map, extends the green trail and animates a heading
 * marker between the last two positions on a short-lived worker thread. EventBus events start or
 * stop following and deliver reverse-geocoded addresses. isRunning, read by the countdown loop and
 * the location update, is cleared only in onDestroy.
 */
package com.dorravik.wemap.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.Location;
import com.dorravik.wemap.event.AddressEvent;
import com.dorravik.wemap.event.FollowEvent;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.MapUtil;
import com.dorravik.wemap.tools.MyGeoCoder;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.StringUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemapnew.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * @ClassName: DeviceFollowActivity
 * @Description:设备跟踪
 */
public class DeviceFollowActivity extends BaseActivity implements
		BaiduMap.OnMarkerClickListener {

	@ViewInject(click = "onClickNavigation", id = R.id.tv_navigation)
	TextView mNavigation;
	@ViewInject(id = R.id.map)
	MapView mMapView;
	MapUtil mMapUtil;
	@ViewInject(click = "onClickAction", id = R.id.actionbar_action)
	TextView mBarAction;
	@ViewInject(click = "onClickHome", id = R.id.actionbar_home)
	ImageView mBarHome;
	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.device_name)
	TextView mName;
	@ViewInject(id = R.id.tv_follow)
	TextView mFollow;
	@ViewInject(id = R.id.tv_playback)
	TextView mPlayBack;
	@ViewInject(id = R.id.device_address)
	TextView mAddress;
	@ViewInject(id = R.id.map_action)
	LinearLayout mMapAction;
	@ViewInject(click = "onClickInfo", id = R.id.device_info)
	LinearLayout mDeiceInfo;
	@ViewInject(id = R.id.tv_refresh_time)
	TextView mRefreshTime;
	@ViewInject(id = R.id.tv_street)
	TextView mStreet;
	@ViewInject(id = R.id.changeRly)
	RelativeLayout mChangeRly;

	private App mApp = null;
	private DeviceBean deviceBean;
	/**
	 * Account id read once from SPUtil in onCreate and sent as account_id on every refresh.
	 */
	private String loginId = "";
	private SPUtil spUtil = null;

	private BaiduMap mBaiduMap;
	/**
	 * Latest parsed location: the device's stored one at startup, then each server result;
	 * updateDeviceLocation copies it into deviceBean.location.
	 */
	private Location beanLocation = null;

	/**
	 * Loop condition of refreshThread and early-exit guard of updateDeviceLocation; only onDestroy
	 * sets it to false.
	 */
	private boolean isRunning = true;
	/**
	 * Base step per animation frame in degrees; getXMoveDistance scales it to a latitude step so
	 * each frame moves about this far along the segment.
	 */
	private static final double DISTANCE = 0.00002;// 坐标移动的距离
	/**
	 * Every converted position received for the current device, drawn as the trail; cleared on
	 * follow stop, device change and destroy.
	 */
	List<LatLng> points = new ArrayList<LatLng>();//point集合  
	/**
	 * One converter is reused for every GPS-to-Baidu conversion; its source type is set again
	 * before each use.
	 */
	CoordinateConverter converter = new CoordinateConverter();
	private Marker mMoveMarker;  
	/**
	 * Pause in milliseconds between animation frames, so 40 gives about 25 marker moves per
	 * second.
	 */
	private static int TIME_INTERVAL = 40;
	private Polyline mPolyline;  
	/**
	 * Seconds left until the next refresh; the refresh thread writes it and refreshHandler reads
	 * it on the main thread to show the countdown.
	 */
	private int second = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_follow);
		// Views must be injected before any of the fields below are touched.
		FinalActivity.initInjectedView(this);

		spUtil = SPUtil.getDefault(this);
		loginId = spUtil.getId();
		mMapUtil = MapUtil.getDefault(this);
		// Bound to the main looper so moveLooper's worker threads can post marker moves to the UI
		// thread.
		mUiHandler = new Handler(Looper.getMainLooper());
		
		geoCoder = MyGeoCoder.getInstance();

		mApp = (App) getApplication();
		// May be null; refreshData then returns without a request, and nothing is drawn until
		// selectDevice supplies a device.
		deviceBean = App.curDevice;

		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setOnMarkerClickListener(this);
		mBaiduMap.getUiSettings().setCompassEnabled(false);
		mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
		mPlayBack.setVisibility(View.GONE);
		mFollow.setVisibility(View.GONE);
		mName.setVisibility(View.GONE);
		mMapAction.setVisibility(View.VISIBLE);
		mStreet.setVisibility(View.GONE);
		mDeiceInfo.setVisibility(View.GONE);

		EventBus.getDefault().register(this);
		Log.e("onCreate", "onCreate..........");

		// Runs before the thread starts so the first countdown already uses the preference
		// interval.
		initRefreshTime();
		refreshThread.start();

		if (deviceBean != null) {
			beanLocation = deviceBean.location;
			mAddress.setText(Html
					.fromHtml(initSnippet("加载中...", deviceBean)));
			mChangeRly.setVisibility(View.INVISIBLE);
			mBarAction.setText(deviceBean.nick_name);
			// setCompoundDrawables draws nothing without bounds, so the icon is sized to its
			// intrinsic minimum first.
			Drawable rightDrawable = getResources().getDrawable(
					R.drawable.list_x);
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
					rightDrawable.getMinimumHeight());
			mBarAction.setCompoundDrawables(null, null, rightDrawable, null);
		}
		mBarTitle.setText(R.string.follow);
	}

	/**
	 * Last address given to initSnippet or an AddressEvent; navigation is offered only while it is
	 * non-empty.
	 */
	private String curAddress = "";

	public void onClickNavigation(View v) {
		if (!"".equals(curAddress)) {
			showToast("准备导航,正在定位...");
			mApp.naviCheck(curAddress, deviceBean);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("onResume", "onResume..........");
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("onPause", "onPause..........");
		mMapView.onPause();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("onStop", "onStop..........");
	}

	/**
	 * Each success redraws from beanLocation, which refreshData's callback has just replaced.
	 */
	@Override
	public void onSuccess() {
		super.onSuccess();
		updateDeviceLocation();
	}

	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}

	/**
	 * Adds the base parameters plus account, device and object_id "1", then GETs Server.URL +
	 * DEVICE_DETAIL_URL. It is called on the refresh thread (which prepared a Looper) as well as
	 * on the main thread from events and device selection.
	 */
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
				// Failures go to the inherited mHandler as code 272.
				DeviceFollowActivity.this.mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(DeviceFollowActivity.this.tag, "json : " + t);
				// isSuccess, root and message come from the Callback base class after it parses
				// the response.
				if (isSuccess) {
					Gson gson = new Gson();
					// The "location" object is turned back into JSON text and parsed into
					// Location; a null result sends no message and leaves the map unchanged.
					String location = root.get("location").toString();
					beanLocation = gson.fromJson(location,
							new TypeToken<Location>() {
							}.getType());
					if (beanLocation != null) {
						DeviceFollowActivity.this.mHandler.sendEmptyMessage(4884);
					}
				} else {
					// A server-side failure forwards its message text as msg.obj under code 4885.
					Message msg = new Message();
					msg.what = 4885;
					msg.obj = message;
					DeviceFollowActivity.this.mHandler.sendMessage(msg);
				}
			}

		};
		FinalHttp http = new FinalHttp();
		http.get(Server.URL + Server.DEVICE_DETAIL_URL, params, cb);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The refresh loop sees this at its next check, up to one sleep of a second later.
		isRunning = false;
		EventBus.getDefault().unregister(this);
		mMapView.onDestroy();
		points.clear();
	}

	/**
	 * 更新车辆的位置。 在车辆改变了位置后调用此方法将车辆在地图上移动到新位置。
	 */
	public void updateDeviceLocation() {
		if(!isRunning){
			return ;
		}
		if (mBaiduMap == null) {
			return;
		}
		// Needs "lon,lat" with the comma after at least one character; for example ",5" gives
		// indexOf 0 and is rejected.
		if (beanLocation == null
				|| "".equals(beanLocation.lonlat)
				|| beanLocation.lonlat == null
				|| beanLocation.lonlat.indexOf(",") <= 0) {
			return;
		}
		// initSnippet reads deviceBean.location, so the new data must be written back before the
		// text is built.
		deviceBean.location = beanLocation;
		String[] lonLat = beanLocation.lonlat.split(",");
		LatLng desLatLng = null;
		String [] bdlonLat = null;
		String bd09LonLat = beanLocation.bd_lonlat;
		// For loc_way "3" the Baidu-frame bd_lonlat is used as is; if it is missing or has no
		// comma, desLatLng stays null and the method returns below, and "0,0" returns at once.
		if("3".equals(deviceBean.location.loc_way)) {//wifi定位
			if (bd09LonLat != null && bd09LonLat.indexOf(",") > 0) {
				bdlonLat = bd09LonLat.split(",");
				double lon = Double.parseDouble(bdlonLat[0]);
				double lat = Double.parseDouble(bdlonLat[1]);
				if (lon == 0 && lat == 0) {
					return;
				}
				desLatLng = new LatLng(lat, lon);
			}
		} else {
			// All other ways send lonlat as "lon,lat" in GPS coordinates, so index 1 is latitude
			// and the point is converted to Baidu coordinates.
			double lat = Double.parseDouble(lonLat[1]);
			double lon = Double.parseDouble(lonLat[0]);
			LatLng latLng = new LatLng(lat, lon);
			converter.from(CoordinateConverter.CoordType.GPS);
			converter.coord(latLng);
			desLatLng = converter.convert();
		}
		// 没有可用的百度坐标时不更新
		if (desLatLng == null) {
			return;
		}
		// A new car marker is added on every update; old ones stay until mBaiduMap.clear() runs on
		// follow stop or device change.
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.device_car);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions markerOptions = new MarkerOptions().position(desLatLng)
				.icon(bitmap);
		// 在地图上添加Marker，并显示
		Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
		// Zoom level 19 centred on the new point, applied at once and then animated.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(desLatLng,19);
		mBaiduMap.setMapStatus(u);        
		mBaiduMap.animateMapStatus(u);
		// The point must be in points before drawLine so the newest segment is drawn, and
		// moveMarker then animates from the previous point to this one.
		points.add(desLatLng);
		drawLine();
		moveMarker(desLatLng);
		mAddress.setText(Html.fromHtml(initSnippet(
				deviceBean.location.address, deviceBean)));
		// With no address from the server a reverse geocode starts; its result arrives later as an
		// AddressEvent.
		if(StringUtil.isEmpty(deviceBean.location.address)) {
			geoCoder.searchAddress(desLatLng);
		}
		showMapAction(
				initSnippet(deviceBean.location.address, deviceBean),
				deviceBean.nick_name);
		
	}
	 /**
	  * Sliding window of the last two positions, the start and end of the current animation.
	  */
	 List<LatLng> polylines = new ArrayList<LatLng>();    
	 LatLng desLatLng0 = null;
	 OverlayOptions markerOptions ;
	 private Handler mUiHandler ;
	/**
	 * Example: first call gives [A], creates the heading marker, and moveLooper does nothing;
	 * second gives [A,B] and animates A to B; third drops A, giving [B,C].
	 */
	public void moveMarker(LatLng desLatLng) {
		if (polylines != null){    
            if (polylines.size() < 2){    
            	polylines.add(desLatLng);
            } else {    
                    polylines.remove(0);  //把上一次的终点设为起点，所以每次都是保留两个值    
                    polylines.add(desLatLng);  
            }    
            if(polylines.size() == 1){  
                 markerOptions = new MarkerOptions().flat(true).anchor(0.5f,0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.fx)).  
                        position(polylines.get(0)).rotate((float) 0.0);  
                mMoveMarker = (Marker) mBaiduMap.addOverlay(markerOptions);  
            }  
            moveLooper();  
        }  
	}
	/**
	 * Builds HTML-ish text with <br/> and tab separators, and stores address in curAddress as a
	 * side effect. Speed is cut to six characters, so "12.345678" shows as "12.345". loc_way "1"
	 * is GPS, "3" is Wifi, and anything else is the LBS label, while bds "1" overrides all with
	 * the Beidou label. A null time becomes "0", which timeToString reports as days since the
	 * epoch, and non-numeric time throws NumberFormatException.
	 */
	public String initSnippet(String address, DeviceBean deviceBean) {
		curAddress = address;
		String snippet = null;
		if (deviceBean != null) {
			String loc_way = null;
			StringBuffer content = new StringBuffer();
			loc_way = "1".equals(deviceBean.location.loc_way) ? "GPS"
					: "3".equals(deviceBean.location.loc_way) ? "Wifi"
							: getString(R.string.loc_lbs);
			if (deviceBean.location.speed.length() > 6) {
				content.append(getString(R.string.speed)
						+ deviceBean.location.speed.substring(0, 6) + "km/h");
			} else {
				content.append(getString(R.string.speed)
						+ deviceBean.location.speed + "km/h");
			}
			content.append("\t"+ getString(R.string.device_power, deviceBean.status.power + "%"));
			content.append("<br/>");
			content.append(getString(R.string.loc_way) +("1".equals(deviceBean.location.bds) ? getString(R.string.beidou) : loc_way));
			content.append("\t"+ getString(R.string.device_status, deviceBean.online.equals("1") ? getString(R.string.device_online) : getString(R.string.device_offline)));
			content.append("<br/>");
			String time = deviceBean.location.time == null ? "0"
					: deviceBean.location.time;// 上报时间
			content.append(getString(R.string.loc_date) + timeToString(Long.parseLong(time)));
			content.append("<br/>");
			content.append(getString(R.string.address) + curAddress);
			snippet = content.toString();
		} else {
			snippet = getString(R.string.loc_over);
		}
		return snippet;
	}

	/**
	 * Needs two or more points; each call adds a new polyline over the whole list without removing
	 * earlier ones.
	 */
	public void drawLine() {
		if (points != null && points.size() > 1) {
			OverlayOptions ooPolyline = new PolylineOptions().width(10) .color(Color.GREEN).points(points);
			mBaiduMap.addOverlay(ooPolyline);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the click unconsumed, so the map's default marker handling runs.
		return false;
	}

	/**
	 * Same text as initSnippet but with beanLocation.address, plus a navigation icon bound to that
	 * address; the window sits 100 pixels above the marker position.
	 */
	public void showInfoWindow(Marker marker) {
		View v = getLayoutInflater().inflate(R.layout.infowindow_alert, null);
		TextView location = (TextView) v.findViewById(R.id.device_location);
		ImageView nav = (ImageView) v.findViewById(R.id.img_navigation);
		if (beanLocation != null && beanLocation.address != null
				&& !beanLocation.address.equals("")) {
			String loc_way = null;
			loc_way = "1".equals(deviceBean.location.loc_way) ? "GPS"
					: "3".equals(deviceBean.location.loc_way) ? "Wifi"
							: getString(R.string.loc_lbs);
			StringBuffer content = new StringBuffer();
			if (deviceBean.location.speed.length() > 6) {
				content.append(getString(R.string.speed)
						+ deviceBean.location.speed.substring(0, 6) + "km/h");
			} else {
				content.append(getString(R.string.speed) + deviceBean.location.speed + "km/h");
			}
			content.append("\t"+ getString(R.string.device_power, deviceBean.status.power + "%"));
			content.append("<br/>");
			content.append(getString(R.string.loc_way) +("1".equals(deviceBean.location.bds) ? getString(R.string.beidou) : loc_way));
			content.append("\t"+ getString(R.string.device_status, deviceBean.online.equals("1") ? getString(R.string.device_online) : getString(R.string.device_offline)));
			content.append("<br/>");
			String time = deviceBean.location.time == null ? "0"
					: deviceBean.location.time;// 上报时间
			content.append(getString(R.string.loc_date) + timeToString(Long.parseLong(time)));
			content.append("<br/>");
			content.append(getString(R.string.address) +beanLocation.address);
			location.setText(Html.fromHtml(content.toString()));
			final String address = beanLocation.address;
			nav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					showToast("准备导航,正在定位...");
					mApp.naviCheck(address, deviceBean);
				}
			});
		} else {
			location.setText(R.string.loc_over);
		}
		InfoWindow infoWindow = new InfoWindow(v, marker.getPosition(), -100);
		mBaiduMap.showInfoWindow(infoWindow);
	}

	/**
	 * time is epoch milliseconds. Example: 90 minutes ago gives 5,400,000 ms, the hour branch, 1
	 * hour and 30 minutes; anything up to 2 minutes, or a future time (negative difference), gives
	 * the "just" text.
	 */
	public String timeToString(long time) {
		String rs = "";
		java.util.Date date = new java.util.Date();
		long curTime = date.getTime();
		long disTime = curTime - time;
		if (disTime <= 2 * 60 * 1000) {
			rs = getString(R.string.just);
		} else if (disTime < 60 * 60 * 1000) {
			int minutes = (int) (disTime / (60 * 1000));
			rs = getString(R.string.minutes_ago,minutes);
		} else if (disTime < 24 * 60 * 60 * 1000) {
			int hourTemp = (int) (disTime / (60 * 60 * 1000));
			int minutesTemp = (int) ((disTime - (60 * 60 * 1000) * hourTemp) / (60 * 1000));
			rs = getString(R.string.hour_ago,hourTemp,minutesTemp);
		} else {
			int days = (int) (disTime / (86400 * 1000));
			int hourTemp = (int) ((disTime - days * 86400000L)
					/ (60 * 60 * 1000));
			int minutesTemp = (int) ((disTime - days * 86400000L - (hourTemp * 60 * 60 * 1000)) / (60 * 1000));
			rs = getString(R.string.day_ago,days,hourTemp,minutesTemp);
		}
		return rs;
	}

	 /**
	  * Refreshes once immediately, then each pass sleeps a second, posts a tick and decrements.
	  * From 10, ten ticks reach 0, and the next pass resets the interval and refreshes, so a
	  * refresh comes every 10 seconds.
	  */
	 Thread refreshThread = new Thread() {
		public void run() {
			Looper.prepare();
			refreshData();
			while (isRunning) {
				try {
					if(second <= 0){
						initRefreshTime();
						refreshData();
					}
					Thread.sleep(1000);
					refreshHandler.sendEmptyMessage(0);
					second --;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			super.run();
		}
	};
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * update the TextView.
	 */
	Handler refreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mRefreshTime.setText(second + getString(R.string.ss));
		};
	};
	/**
	 * "follow_date" holds the interval in seconds; empty or missing gives 10, and a non-numeric
	 * value throws NumberFormatException.
	 */
	private void initRefreshTime(){
		String followTime = spUtil.getValue("follow_date");
		if(followTime == null || "".equals(followTime)){
			second = 10;
		} else {
			second = Integer.parseInt(followTime);
		}
	}
	/**
	 * START resumes the map and fetches at once; STOP clears all overlays and both point lists and
	 * pauses the map, while the countdown thread keeps running.
	 */
	public void onEventMainThread(FollowEvent event) {
		if(event.state == FollowEvent.STATE.FOLLOW_START){
			Log.e("onStart", "onStart..........");
			mMapView.onResume();
			refreshData();
		} else if(event.state == FollowEvent.STATE.FOLLOW_STOP){
			Log.e("Stop", "Stop..........");
			mBaiduMap.clear();
			points.clear();
			polylines.clear();
			mMapView.onPause();
		}
	}
	/**
	 * The geocoded address replaces the placeholder and becomes the navigation target.
	 */
	public void onEventMainThread(AddressEvent event) {
		curAddress = event.address;
		mAddress.setText(Html.fromHtml(initSnippet(
				event.address, deviceBean)));
	}
	public void showMapAction(String address, String nickname) {
		mAddress.setText(Html.fromHtml(address));
		mName.setText(getString(R.string.device_name, nickname));
	}

	public void onClickHome(View v) {
		finish();
	}

	public void onClickAction(View v) {
		showDeviceList(mBarAction);
	}

	/**
	 * Trail, window and overlays are reset so the new device's path is not joined to the old one;
	 * the heading marker is recreated when polylines next holds a single point.
	 */
	@Override
	protected void selectDevice(DeviceBean deviceBean) {
		this.deviceBean = deviceBean;
		mBarAction.setText(deviceBean.nick_name);
		points.clear();
		polylines.clear();
		mBaiduMap.clear();
		refreshData();
	}
	
	//移动marker
	private double getAngle(int startIndex) {  
	    // Heading between points startIndex and startIndex + 1 of mPolyline; throws when there is
	    // no following point.
	    if ((startIndex + 1) >= mPolyline.getPoints().size()){  
	        throw new RuntimeException("index out of bonds");    
	    }  
	    LatLng startPoint = mPolyline.getPoints().get(startIndex);    
	    LatLng endPoint = mPolyline.getPoints().get(startIndex + 1);    
	    return getAngle(startPoint, endPoint);    
	}    
	/** 
	 * 根据点获取图标转的角度 
	 */  
	private double getAngle(LatLng fromPoint, LatLng toPoint) {  
	    double slope = getSlope(fromPoint, toPoint);    
	    if (slope == Double.MAX_VALUE) {    
	        if (toPoint.latitude > fromPoint.latitude) {    
	            return 0;    
	        } else {    
	            return 180;    
	        }    
	    }    
	    float deltAngle = 0;   
	    if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {    
	        deltAngle = 180;    
	    }    
	    double radio = Math.atan(slope);    
	    return 180 * (radio / Math.PI) + deltAngle - 90;    
	}  
	
	/**
	 * b in latitude = slope * longitude + b, used to solve each frame's longitude from its
	 * latitude.
	 */
	private double getInterception(double slope, LatLng point) {    
	    return point.latitude - slope * point.longitude;    
	}   
	/**   
	 * 计算斜率 
	 * @param fromPoint  
	 * @param toPoint 
	 * @return  
	 */  
	private double getSlope(LatLng fromPoint, LatLng toPoint) {    
	    // Equal longitudes, including identical points, return Double.MAX_VALUE as a vertical
	    // sentinel that every caller tests for.
	    if(toPoint.longitude == fromPoint.longitude){   
	        return Double.MAX_VALUE;    
	    }   
	    return ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));    
	}  
	private double getXMoveDistance(double slope) {    
	    if (slope == Double.MAX_VALUE || slope == 0){//东西向一步到终点
	        return DISTANCE;    
	    }    
	    // Equals DISTANCE times |sin| of the segment angle, the latitude share of one step; for
	    // slope 1 that is 0.00002 / sqrt(2), about 0.0000141.
	    return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));    
	}   
	
	/**
	 * Starts a new thread per call that only acts when the window holds exactly two points. It
	 * first snaps and rotates the marker to the start, then walks the latitude toward the end,
	 * posting a position every TIME_INTERVAL ms.
	 */
	public void moveLooper() {  
	    new Thread() {  
	        public void run() {  
	            int size = polylines.size();
	            if(size == 2){
		            for (int i = 0; i < size -1; i++) {  
		                final LatLng startPoint = polylines.get(i);   
		                final LatLng endPoint = polylines.get(i + 1);    
		                mUiHandler.post(new Runnable() {    
		                    @Override 
		                    public void run() {    
		                        if (mMapView == null) {    
		                            return;    
		                        }    
		                        mMoveMarker.setPosition(startPoint);    
		                        mMoveMarker.setRotate((float) getAngle(startPoint, endPoint)); 
		                    }    
		                });    
		                double slope = getSlope(startPoint, endPoint);    
		                boolean isReverse = (startPoint.latitude > endPoint.latitude);    
		                double intercept = getInterception(slope, startPoint);    
		                // Moving south the positive step is subtracted so j falls; moving north it
		                // is negated so j rises.
		                double xMoveDistance = isReverse ? getXMoveDistance(slope) : -1 * getXMoveDistance(slope);    
		                
		                // Northward the loop runs while j <= end, southward while j > end.
		                // Example: a vertical northward move of 0.0001 steps 0.00002 per frame,
		                // about six positions over roughly 240 ms.
		                for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isReverse); j = j - xMoveDistance) {    
		                           LatLng latLng = null;    
		                    if (slope == Double.MAX_VALUE) {    
		                        latLng = new LatLng(j, startPoint.longitude);    
		                    } else if (slope == 0) {
		                        // East-west moves keep the same latitude, so the marker jumps to
		                        // the end in one frame and the next step leaves the loop.
		                        latLng = endPoint;
		                    } else {    
		                    	// Longitude comes from the line equation for the current latitude.
		                    	latLng = new LatLng(j, (j - intercept) / slope);    
		                    }   
		                    final LatLng finalLatLng = latLng;  
		                       mUiHandler.post(new Runnable() {    
		                              @Override    
		                              public void run() {    
		                                  if (mMapView == null) {    
		                                      return;    
		                                  }    
		                                  mMoveMarker.setPosition(finalLatLng);    
		                              }    
		                          });    
		                    try {  
		                        Thread.sleep(TIME_INTERVAL);  
		                    } catch (InterruptedException e) {  
		                        e.printStackTrace();  
		                    }  
		                }    
		            }  
	            }
	        };     
	    }.start();    
	}  
}
