/*
 * Shows the account's tracked devices and the phone's own position on either a Baidu map or a
 * Google map, picked by the "map" preference each time onResume runs. The device list first comes
 * from the local database in onCreate. loadData then replaces it from the server, once on every
 * resume and again whenever RefreshThread's countdown in second reaches zero; its callbacks report
 * back through mHandler message codes. Selecting a device by marker tap, the arrow buttons or a
 * list reload updates the shared App.curDevice and App.curIndex, and showMapAction fills the
 * bottom panel from it; AddressEvent later rewrites the address text. Device coordinates are
 * "lon,lat" strings: GPS points become BD09 through CoordinateConverter for Baidu or pass through
 * GpsCorrect.transform for Google, while loc_way "3" points are used as stored.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.event.AddressEvent;
import com.dorravik.wemap.event.DeviceAddDelModifyEvent;
import com.dorravik.wemap.event.DeviceEvent;
import com.dorravik.wemap.tools.GpsCorrect;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.MapUtil;
import com.dorravik.wemap.tools.MyGeoCoder;
import com.dorravik.wemap.tools.MyGoogleCoder;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.StringUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemapnew.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * class_name : MapActivity
 * description : 地图界面
 */
public class MapActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener, BaiduMap.OnMapStatusChangeListener {

	private Overlay baiduTxt, baiduLine;//移动轨迹图层
	@ViewInject(id = R.id.map_action)//地图底部设备信息面板
	LinearLayout mMapAction;

	@ViewInject(id = R.id.actionbar_home, click = "onClickHome")
	ImageView mBarHome;
	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_action, click = "onClickAction")
	TextView mBarAction;
	@ViewInject(id = R.id.actionbar_refresh)
	TextView mRefreshTime;//刷新时间

	@ViewInject(id = R.id.device_info, click = "onClickInfo")//设备信息和地址
	LinearLayout mDeiceInfo;

	@ViewInject(id = R.id.device_name)//设备名称
	TextView mName;
	@ViewInject(id = R.id.device_address)//设备当前地址
	TextView mAddress;
	@ViewInject(id = R.id.device_imei)//设备IMEI号
	TextView mImei;

	@ViewInject(id = R.id.img_left, click = "onClickLeft")//上一个设备按钮
	ImageView mLeft;
	@ViewInject(id = R.id.img_right, click = "onClickRight")//下一个设备按钮
	ImageView mRight;
	@ViewInject(id = R.id.mRadioButton, click = "onClickCenterBtn")//地图卫星按钮
	RadioButton mCenterRadioButton;
	@ViewInject(id = R.id.lRadioButton, click = "onClickLeftBtn")//地图默认按钮
	RadioButton mLeftRadioButton;

	@ViewInject(id = R.id.tv_follow, click = "onClickFollow")//跟踪
	TextView mFollow;
	@ViewInject(id = R.id.tv_street, click = "onClickStreet")//街景
	TextView mStreet;
	@ViewInject(id = R.id.tv_navigation, click = "onClickNavigation")//导航
	TextView mNavigation;
	@ViewInject(id = R.id.tv_playback, click = "onClickPlayback")//行车记录
	TextView mPlayBack;
	
	@ViewInject(id = R.id.zoom_sub, click = "onClickSub")//减号(缩小)按钮
	ImageView mSub;
	@ViewInject(id = R.id.zoom_add, click = "onClickAdd")//加号（放大）按钮
	ImageView mAdd;
	@ViewInject(id = R.id.device_location, click = "onClickDevice")//设备定位按钮
	ImageView deviceLocation;
	@ViewInject(id = R.id.phone_location, click = "onClickPhone")//手机定位按钮
	ImageView phoneLocation;
	
	@ViewInject(id = R.id.phone_call, click = "onClickListener")//拨打设备电话
	ImageView phoneCall;
	
	@ViewInject(id = R.id.adImg, click = "onClickAd")//广告点击方法
	ImageView adImg;
	@ViewInject(id = R.id.delImg, click = "onClickDel")//关闭广告按钮
	ImageView delImg;

	FinalBitmap mLoader;//广告图片加载器
	private App mApp = null;
	private String loginId = "";
	private LayoutInflater mLayoutInflater = null;
	FinalBitmap mFinalBitmap = null;
	SimpleDateFormat formatter = null;

	/**
	 * Rebuilt on every call to showDeviceToBaiduMarker from the current App.lat and App.lon,
	 * because that method clears all overlays first.
	 */
	private MarkerOptions phoneMarker = null;// 手机的MarkerOption
	private BitmapDescriptor phoneBitmap = null;// 手机位置描述
	private com.google.android.gms.maps.model.BitmapDescriptor GooglephoneBitmap=null;
	BitmapDescriptor mBlueTexture = BitmapDescriptorFactory.fromAsset("icon_road_blue_arrow.png");//道路路况箭头样式

	private BaiduMap mBaiduMap;//百度地图
	MapView mGeoMapView;//谷歌地图
	com.baidu.mapapi.map.MapView mMapView;//百度地图容器
	private GoogleMap mGoogleMap;//谷歌地图对象
	/**
	 * Set by moveDeviceToMap and showMapAction; showMapAction also requires it to be non-null
	 * before it fills the panel in Baidu mode.
	 */
	private LatLng curDeviceLatLng = null;//设备百度坐标点
	private LatLng phoneLatLng = null;//手机百度坐标点
	/**
	 * Despite the name, movePhoneToMap also stores the phone's position here.
	 */
	private com.google.android.gms.maps.model.LatLng GooglecurDeviceLatLng=null;//谷歌地图设备坐标点

	private com.google.android.gms.maps.model.LatLng GooglePhoneLatLng=null;//谷歌地图手机坐标点

	DecimalFormat df = new DecimalFormat("#.00");//Decimal格式化对象
	/**
	 * Shared by every coordinate conversion in this class, so each caller sets the source type and
	 * the point right before calling convert().
	 */
	CoordinateConverter converter = new CoordinateConverter();//百度坐标转换器

	private MapUtil mMapUtil;//地图类
	private SPUtil spUtil = null;
	private LocationClient mLocClient;//百度地图定位对象
	/**
	 * The device whose details the panel, street view, navigation, call and detail buttons act on;
	 * showMapAction overwrites it with App.curDevice each time it runs.
	 */
	DeviceBean curDeviceBean = null;//当前选中的设备对象

	String curAddress = "";//当前设备所在地址
	/**
	 * "Google Map" or "谷歌地图" selects the Google map; any other value, including an empty one,
	 * falls through to the Baidu branches.
	 */
	String mapType = "";//地图类型
	/**
	 * Becomes true in onMapStatusChangeFinish once a finished map move ends at a zoom level
	 * different from the previous one.
	 */
	boolean isChange = false;//地图缩放状态，是否缩放改变

	/**
	 * maxZoom and minZoom are taken from whichever map onResume activates, and onClickAdd and
	 * onClickSub compare the truncated current zoom against them.
	 */
	int maxZoom = 0;//地图最大的缩放级别
	int minZoom = 0;//地图最小的缩放级别
	int curZoom = 18;//当前地图的缩放级别
	String img = "";
	String url = "";

	/**
	 * Seconds left until the next automatic loadData; RefreshThread decrements it once per tick
	 * and refreshHandler shows it in mRefreshTime.
	 */
	public static int second = 30;
	public static int locationsecond = 30 * 6000;
	/**
	 * Loop condition of RefreshThread; onDestroy clears it so the thread ends.
	 */
	public boolean refreshFlag = true;
	public static boolean locationFlag = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		// Must run before any @ViewInject field is used below, or those fields are still null and
		// the click methods named in the annotations are not bound.
		FinalActivity.initInjectedView(this);//注入Afinal注解
		mLoader = FinalBitmap.create(this);//初始化Afinal中的加载器

		// Gives the map a device list to draw from the database before the first network reply
		// arrives.
		App.deviceList = sqlDeviceImpl.findDeviceLst();//获取本地数据库中的设备列表

		mLayoutInflater = LayoutInflater.from(this);//初始化布局加载器
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");//日期格式化对象
		mFinalBitmap = FinalBitmap.create(this);//初始化Afinal图片加载器

		mBarTitle.setText(R.string.tab_home);//设置标题
		mRefreshTime.setVisibility(View.VISIBLE);////刷新时间显示出来

		mApp = (App) getApplication(); //应用App全局对象
		mLocClient = mApp.mLocationClient;//百度地图定位对象
		loginId = SPUtil.getDefault(this).getId();//当前登陆帐号ID
		
		// The two onEventMainThread methods receive the events; onDestroy unregisters to match.
		EventBus.getDefault().register(this);//注册EventBus

		geoCoder = MyGeoCoder.getInstance();//初始化百度地图反地址解析工具
		googleCoder=MyGoogleCoder.getInstance();//初始化谷歌地图反坐标转地址工具

		mMapView = (com.baidu.mapapi.map.MapView) findViewById(R.id.map);//初始化百度地图容器
		mGeoMapView = (MapView) findViewById(R.id.geomap);

        // The Google MapView needs the activity's lifecycle forwarded to it; onResume, onPause and
        // onDestroy forward the rest.
        mGeoMapView.onCreate(savedInstanceState);
		mBaiduMap = mMapView.getMap();//初始化百度地图对象
		mBaiduMap.setMyLocationEnabled(true);//设置百度地图定位
		mBaiduMap.setOnMarkerClickListener(this);//百度地图Maker点击监听
		mMapView.showZoomControls(false);//不显示百度缩放按钮
		mBaiduMap.setOnMapStatusChangeListener(this);//百度地图缩放状态监听
		mBaiduMap.setOnMapClickListener(this);//百度地图点击监听

		phoneBitmap = BitmapDescriptorFactory.fromResource(R.drawable.phone_icon);// 初始化百度手机定位图标

		spUtil = SPUtil.getDefault(this);//用作记录Android本地配置的Sp工具类
		img = spUtil.getValue("img");//记录url和img
		url = spUtil.getValue("url");
		// The ad image URL and its link come from preferences; an empty image value hides both the
		// ad and its close button.
		if (!"".equals(img)){
			mLoader.display(adImg, img);
		}else {//如果不存在就隐藏
			adImg.setVisibility(View.GONE);
			delImg.setVisibility(View.GONE);
		}

		// Runs before RefreshThread starts so the first countdown already uses the stored
		// interval.
		initRefreshTime();//初始化刷新时间
		mMapUtil = MapUtil.getDefault(this);//地图工具类
		// Starts the shared location client whose results fill App.lat and App.lon; onDestroy
		// stops it.
		initStartLocation();//开始手机定位
		refreshFlag = true;//允许刷新线程运行

		new RefreshThread().start();

	}
	
	/**
	 * method name：initRefreshTime
	 * description：初始化刷新时间
	 */
	private void initRefreshTime() {
		// A numeric preference such as "60" gives 60 seconds between reloads; null or empty gives
		// 15. A non-numeric value makes Integer.parseInt throw NumberFormatException.
		String listenTime = spUtil.getValue("listen_date");
		if(listenTime != null && !"".equals(listenTime)){
		    second = Integer.parseInt(listenTime);
		}else{
		    second = 15;
		}
	}


	// 左右按钮，切换当前显示的设备
	public void onClickLeft(View v) {//上一个设备
		// 先判断当前界面上是否有定位的车辆
		if (App.deviceList != null && App.deviceList.size() > 0) {
			// Wraps backwards: with 5 devices, index 0 becomes 4, and so does -1, which indexOf
			// leaves when a tapped device was not found in the list.
			if (App.curIndex <= 0) {
				App.curIndex = App.deviceList.size() - 1;
			} else {
				App.curIndex--;
			}
			App.curDevice = App.deviceList.get(App.curIndex);
		}
		// Both calls return early when App.curDevice is null, so an empty list simply changes
		// nothing on screen.
		moveDeviceToMap();
		showMapAction();//地图底部出现框
	}

	public void onClickRight(View v) {//下一个设备
		if (App.deviceList != null && App.deviceList.size() > 0) {
			// Wraps forwards: the last index goes back to 0, and -1 from a failed indexOf becomes
			// 0 through the increment.
			if (App.curIndex >= App.deviceList.size() - 1) {
				App.curIndex = 0;
			} else {
				App.curIndex++;
			}
			App.curDevice = App.deviceList.get(App.curIndex);
		}
		
		moveDeviceToMap();
		showMapAction();
		
	}
	
	/**
	 * method name：moveDeviceToMap
	 * description：把设备位置移动到地图屏幕的中央
	 */
	public void moveDeviceToMap() {//移动设备位置到中心，并缩放到最大
		if (App.curDevice == null) {//没有选中的设备
			return;
		}
		String lonlat = App.curDevice.location.lonlat;//GPS坐标点

		String bd_lonlat = App.curDevice.location.bd_lonlat;//百度坐标点

		// Requires a comma after at least one character; "113.9,22.5" gives lon 113.9 and lat
		// 22.5, while a missing or leading comma stops here.
		if (lonlat == null || lonlat.indexOf(",") <= 0){
			return;
		}
		double lon = Double.parseDouble(lonlat.split(",")[0]);//经度
		double lat = Double.parseDouble(lonlat.split(",")[1]);//纬度
		
		// A (0, 0) pair is treated as having no fix at all.
		if(lon ==0.0 && lat == 0 ){//经纬度同时为0时不显示
			return;
		}

		// The Google camera keeps its current zoom because newLatLng only moves the center, while
		// the Baidu branch below always zooms to 18.
		if("Google Map".equals(mapType)||"谷歌地图".equals(mapType)) {
			double[] latLon = new double[]{lat, lon};//Wifi定位坐标直接拿来用
			if(!"3".equals(App.curDevice.location.loc_way)) {//非Wifi定位的情况下
				latLon = GpsCorrect.transform(lat, lon);//纠偏
			}
			GooglecurDeviceLatLng = new com.google.android.gms.maps.model.LatLng(latLon[0],latLon[1]);
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(GooglecurDeviceLatLng));//中心点设置到指定位置
		}else{
			LatLng DeviceLatLng = null;//设备的坐标点
			// Wifi fixes (loc_way "3") carry a ready-made Baidu point in bd_lonlat, so no GPS
			// conversion is done.
			if ("3".equals(App.curDevice.location.loc_way)){//Wifi定位
				if (bd_lonlat == null || bd_lonlat.indexOf(",") <= 0){
					return;
				}
				lon = Double.parseDouble(bd_lonlat.split(",")[0]);//百度经度
				lat = Double.parseDouble(bd_lonlat.split(",")[1]);//百度纬度
				if(lon ==0.0 && lat == 0.0 ){
					return;
				}
				DeviceLatLng = new LatLng(lat, lon);//直接使用百度坐标点
			}else{
				// curDeviceLatLng keeps the raw GPS point here; only the local DeviceLatLng
				// receives the converted BD09 point.
				curDeviceLatLng = new LatLng(lat, lon);//一般情况下为GPS坐标点
				converter.from(CoordinateConverter.CoordType.GPS);//设置转换器为GPS转换器
				converter.coord(curDeviceLatLng);//源坐标
				DeviceLatLng = converter.convert();////转换百度地图中文称为：百度坐标系(ｂｄ０９）
			}

			if(DeviceLatLng !=null){
				// Centers on the device at zoom level 18 with an animated move.
				MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLngZoom(DeviceLatLng, 18);
				System.out.println(DeviceLatLng);
				mBaiduMap.animateMapStatus(mapStatus);//百度地图移动到屏幕中央
			}
		}


	}
	
	public void movePhoneToMap() {//移动手机位置到中心，并缩放到最大
		// Unlike the device check, this returns when either phone coordinate is zero.
		if (App.lat == 0 || App.lon == 0 ) {
			return;
		}
		if("Google Map".equals(mapType)||"谷歌地图".equals(mapType)) {
			// Google mode uses the GCJ02 fix as it comes from the location client, with no
			// GpsCorrect step.
			GooglecurDeviceLatLng = new com.google.android.gms.maps.model.LatLng(App.lat, App.lon);//手机定位已为GCJ02坐标系
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(GooglecurDeviceLatLng));//中心点设置到指定位置
		}else {
			LatLng latlng = new LatLng(App.lat, App.lon);
			// COMMON treats the point as GCJ02, matching the "gcj02" coordinate type requested in
			// initStartLocation, and convert() turns it into BD09.
			converter.from(CoordinateConverter.CoordType.COMMON);//手机定位已为GCJ02坐标系
			converter.coord(latlng);
			phoneLatLng = converter.convert();
			MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLngZoom(phoneLatLng, 18);
			System.out.println(phoneLatLng);
			mBaiduMap.animateMapStatus(mapStatus);
		}
	}
	
	/**
	 * method name：loadData
	 * description： 加载设备列表数据
	 */
	public synchronized void loadData() {
		// 获取设备列表数据
		AjaxParams params = new AjaxParams();
		// Common parameters are added first, then account_id selects whose device list the server
		// returns.
		addParams(params);
		params.put("account_id", loginId);

		// A network failure and a reply that is not a success both go to mHandler under different
		// message codes; only the latter carries the server's message text as obj.
		Callback callback = new Callback(tag) {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.e(tag, "json : " + t);
				if (isSuccess) {

					// The "dt" array is turned into DeviceBean objects by Gson through a TypeToken
					// for List<DeviceBean>.
					JsonArray jsonArray = root.get("dt").getAsJsonArray();
					Gson gson = new Gson();
					ArrayList<DeviceBean> list = gson.fromJson(jsonArray, new TypeToken<List<DeviceBean>>() {
					}.getType());
					// An empty "dt" list leaves the in-memory list, the local database
					// and App.curDevice untouched, and sends no message.
					if (list != null && list.size() > 0) {
						// The in-memory list and map are replaced before the database, and the
						// database is emptied before the new rows go in, so both end up holding
						// exactly this response.
						App.clearDeviceList();// 将设备列表及对应的设备保存的hashMap清除
						App.addDeviceToList(list);// 保存数据到hashmap

						sqlDeviceImpl.clear();// 清除数据库中的数据
						sqlDeviceImpl.initDevices(list);// 添加最新数据

						// The first load selects the last device in the response. Later loads look
						// the selected device up again by device_id in App.deviceMap, so curDevice points
						// at the fresh object.
						if (App.curDevice == null) {
							App.curDevice = list.get(list.size() - 1);
						} else {
							if (App.deviceMap != null && curDeviceBean != null){
								App.curDevice = App.deviceMap.get(curDeviceBean.device_id);
							}
						}
						// The same message code that onResume and getLastData send once their data
						// is ready.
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

		// The request runs asynchronously, so loadData returns before either callback method runs.
		new FinalHttp().get(Server.URL + Server.DEVICE_LIST_URL, params, callback);
	}

	/**
	 * method name：showDeviceToBaiduMarker
	 * description： 在地图上显示所有设备位置
	 */
	private void showDeviceToBaiduMarker() {// 显示全部地位的车辆

		// Everything on the Baidu map is cleared, then the phone marker and every usable device
		// marker are added again.
		if (App.deviceList == null || mBaiduMap == null) {
			return;
		}
		mBaiduMap.clear();

		//在地图上显示手机
		LatLng latlngPhone = new LatLng(App.lat, App.lon);
		converter.from(CoordinateConverter.CoordType.COMMON);//手机定位已为GCJ02坐标系
		converter.coord(latlngPhone);
		phoneLatLng = converter.convert();
		System.out.println(phoneLatLng);
		// The phone marker gets zIndex 18, while device markers set none.
		phoneMarker = new MarkerOptions().position(phoneLatLng).icon(phoneBitmap).zIndex(18);
		mBaiduMap.addOverlay(phoneMarker);

		for (int i = 0; i < App.deviceList.size(); i++) {
			DeviceBean deviceBean = App.deviceList.get(i);
			String lonlat = deviceBean.location.lonlat;//GPS坐标点
			String bdlonlat = deviceBean.location.bd_lonlat;//百度坐标点

			LatLng DeviceLatLng = null;//设备的坐标点
			// Each device is converted on its own; a malformed or (0, 0) entry is skipped with
			// continue and the rest are still drawn.
			if ("3".equals(deviceBean.location.loc_way)) {//Wifi定位
				if (bdlonlat == null || bdlonlat.indexOf(",") <= 0){
					continue;
				}
				double lon = Double.parseDouble(bdlonlat.split(",")[0]);//百度经度
				double lat = Double.parseDouble(bdlonlat.split(",")[1]);//百度纬度
				if (lon == 0.0 && lat == 0.0) {
					continue;
				}
				DeviceLatLng = new LatLng(lat, lon);
			} else {//GPS定位
				if (lonlat == null || lonlat.indexOf(",") <= 0){
					continue;
				}
				double lon = Double.parseDouble(lonlat.split(",")[0]);
				double lat = Double.parseDouble(lonlat.split(",")[1]);
				if (lon == 0.0 && lat == 0.0) {
					continue;
				}
				LatLng latlng = new LatLng(lat, lon);
				converter.from(CoordinateConverter.CoordType.GPS);//设置为GPS坐标
				converter.coord(latlng);
				DeviceLatLng = converter.convert();//转换百度地图中文称为：百度坐标系(ｂｄ０９）
			}

			if (DeviceLatLng != null) {
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.device_car);//设置颜色
				Bundle bundle = new Bundle();
				// The marker carries its DeviceBean under "device", which onMarkerClick reads back
				// to select that device.
				bundle.putSerializable("device", deviceBean);
				MarkerOptions markerOptions = new MarkerOptions().position(DeviceLatLng).extraInfo(bundle).icon(bitmap);
				mBaiduMap.addOverlay(markerOptions);
				// 定位到当前位置
				if (deviceBean.imei.equals(App.curDevice.imei)) {
					// Only the device whose imei matches App.curDevice moves the camera, zooming
					// to level 18.
					MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLngZoom(DeviceLatLng, 18);
					mBaiduMap.animateMapStatus(mapStatus);
				}
			}
		}
	}

	/**
	 * 在google map中显示设备
	 */
	public void showDeviceToGoogleMarker(){

		if (App.deviceList == null || mGoogleMap == null) {
			return;
		}
		// Removes all Google markers, including the phone marker, before redrawing.
		mGoogleMap.clear();

        for (int i = 0; i < App.deviceList.size(); i++) {
            DeviceBean deviceBean = App.deviceList.get(i);
            String lonlat = deviceBean.location.lonlat;
            if (lonlat == null || lonlat.indexOf(",") <= 0){
                continue;
            }
            // Same "lon,lat" layout and GpsCorrect rule as moveDeviceToMap, with Wifi points used
            // unchanged.
            double lon = Double.parseDouble(deviceBean.location.lonlat.split(",")[0]);
            double lat = Double.parseDouble(deviceBean.location.lonlat.split(",")[1]);
            // A device is skipped only when both coordinates are zero.
            if(lon!=0.0||lat!=0.0) {
				double[] latLon = new double[]{lat, lon};
				if(!"3".equals(deviceBean.location.loc_way)) {
					latLon = GpsCorrect.transform(lat, lon);
				}
				com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(latLon [0], latLon [1]);
                com.google.android.gms.maps.model.BitmapDescriptor bitmap = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.device_car);//设置颜色
                // The snippet holds device_id, and geoMarkerListener uses it as the key into
                // App.deviceMap.
                mGoogleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().title(deviceBean.nick_name).icon(bitmap).position(latLng).snippet(deviceBean.device_id));
                if (deviceBean.imei.equals(App.curDevice.imei)) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));//中心点设置到指定位置并缩放到18级
                }
			}
		}
		// The phone marker is added last with no snippet and uses App.lat and App.lon directly as
		// GCJ02.
		GooglephoneBitmap=com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.phone_icon);//设置颜色
		GooglePhoneLatLng=new com.google.android.gms.maps.model.LatLng(App.lat,App.lon);
		mGoogleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().icon(GooglephoneBitmap)
				.position(GooglePhoneLatLng));

	}
	/**
	 * 生成地图底部设备信息的HTML文本
	 * @param address 设备地址
	 * @param deviceBean 设备
	 * @return 设备信息文本，设备为空时返回定位失败提示
	 */
	public String initSnippet(String address, DeviceBean deviceBean) {
		// Without a device, the result is just the loc_over string.
		String content = getString(R.string.loc_over);
		if (deviceBean != null) {
			StringBuffer sb = new StringBuffer();
			// loc_way "1" shows GPS, "3" shows Wifi, any other value shows the LBS string; a bds
			// value of "1" replaces all three with the BeiDou label.
			String locWay = "1".equals(deviceBean.location.loc_way) ? "GPS" : "3".equals(deviceBean.location.loc_way) ? "Wifi": getString(R.string.loc_lbs);
			// Long speeds are cut to six characters, so "12.345678" shows as "12.345km/h".
			if (deviceBean.location.speed.length() > 6) {
				sb.append(new StringBuilder(getString(R.string.speed)).append(deviceBean.location.speed.substring(0, 6)).append("km/h").toString());
			} else {
				sb.append(new StringBuilder(getString(R.string.speed)).append(deviceBean.location.speed).append("km/h").toString());
			}
			sb.append("\t" + getString(R.string.device_power, new StringBuilder().append(deviceBean.status.power).append("%").toString()));
			// Lines are separated with <br/> because callers pass the result through
			// Html.fromHtml.
			sb.append("<br/>");
			sb.append(new StringBuilder(getString(R.string.loc_way)).append("1".equals(deviceBean.location.bds) ? getString(R.string.beidou) : locWay).toString());
			sb.append(new StringBuilder("\t")
					.append(getString(R.string.device_status, deviceBean.online.equals("1") ? getString(R.string.device_online) : getString(R.string.device_offline)))
					.toString());
			sb.append("<br/>");
			// A null time is parsed as 0, so the age is measured from the epoch; a non-numeric
			// time makes Long.parseLong throw.
			sb.append(new StringBuilder(getString(R.string.loc_date)).append(timeToString(Long.parseLong(deviceBean.location.time == null ? "0" : deviceBean.location.time))).toString());
			sb.append("<br/>");
			sb.append(new StringBuilder(getString(R.string.address)).append(address).toString());
			content = sb.toString();
		}
		return content;
	}

	// 开始定位
	/**
	 * method name：initStartLocation
	 * description： 实现实时定位的监听器
	 */
	private void initStartLocation() {
		// Asks for a battery-saving fix every 2000 ms, in GCJ02 coordinates and with an address
		// attached.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
		option.setCoorType("gcj02");// 返回的定位结果是国测局经纬度
		option.setScanSpan(2000);// 设置发起定位请求的间隔时间
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocClient.setLocOption(option);
		mLocClient.start();
	}



	/**
	 * 左按钮
	 * @param view
	 */
	public void onClickLeftBtn(View view) {
        //两地图同时进行切换
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// mGoogleMap is null until onResume has run in Google mode, and stays null when getMap
		// returned nothing.
		if (mGoogleMap != null) {
			mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
	}

	/**
	 * 中部按钮
	 * @param view
	 */
	public void onClickCenterBtn(View view) {
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		if (mGoogleMap != null) {
			mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		}
	}

	/**
	 * 街景按钮
	 * @param view
	 */
	public void onClickStreet(View view) {
		// Needs at least one device; with no selection yet it falls back to the last device in the
		// list, the same default the first loadData picks.
		if(App.deviceList == null || App.deviceList.size() <= 0){
			showToast("暂无设备街景信息");
			return;
		}
		Intent intent = new Intent(this,BaiduStreetScapeActivity.class);
		if(curDeviceBean == null){
			curDeviceBean = App.deviceList.get(App.deviceList.size()-1);
		}
		
		intent.putExtra("device", curDeviceBean);
		startActivity(intent);
	}

	/**
	 * 行车记录
	 */
	public void onClickPlayback(View view) {//行车记录
	}

	/**
	 * 手机的跟踪按钮
	 * @param view
	 */
	public void onClickFollow(View view) {
		//暂时没有跟踪功能
	}

	public void onClickNavigation(View view) {//跳转到导航页面
		// curAddress is the stored address or the one the AddressEvent handler sets, so navigation
		// does nothing before an address is known.
		if(!"".equals(curAddress)){
            // Google mode hands the address to the Google Maps app through startNavi; Baidu mode
            // passes the address and the device to mApp.naviCheck.
            if ("Google Map".equals(mapType)||"谷歌地图".equals(mapType)) {
				showToast("准备导航,正在定位...");
            	startNavi(curAddress);
            }else{
				showToast("准备导航,正在定位...");
				mApp.naviCheck(curAddress, curDeviceBean);
			}
		}
	}

	public void onClickInfo(View view) {//跳转到设备详情
		// Makes the panel's device the global selection before opening its detail screen; both may
		// be null when no device was ever shown.
		App.curDevice = curDeviceBean;
		Intent intent = new Intent(this,DeviceDetailActivity.class);
		intent.putExtra("device",curDeviceBean);
		startActivity(intent);
	}


	public void showMapAction(String address, String name, String imei) {
		// address is the HTML built by initSnippet, not a plain address.
		mAddress.setText(Html.fromHtml(address));
		mName.setText(getString(R.string.device_name, name));
		mImei.setText("(imei:" + imei +")");
	}

	private void stopLocation() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}

	//监听百度地图上的标记被点击
	@Override
	public boolean onMarkerClick(com.baidu.mapapi.map.Marker marker) {

		// The phone marker carries no extra info, so tapping it leaves the selection unchanged.
		Bundle bundle = marker.getExtraInfo();
		if(bundle != null){
			App.curDevice = (DeviceBean)bundle.getSerializable("device");
			// indexOf gives -1 when the device is not in the list, which the arrow buttons then
			// wrap to a valid index.
			App.curIndex = App.deviceList.indexOf(App.curDevice);
			showMapAction();
		}
		return true;
	}
	
	public void showMapAction() {//显示地图页面底部Action
		// The panel always shows App.curDevice (a tapped marker's device becomes it first), and
		// curDeviceBean is replaced by it before anything else.
		curDeviceBean = App.curDevice;
		// mBaiduMap is set to null in onDestroy, so this check also stops late calls in Google
		// mode.
		if (mBaiduMap == null || curDeviceBean == null) {
			return;
		}

		// The panel becomes visible before the coordinate checks, so a device without a valid
		// lonlat leaves the panel showing its previous text.
		mMapAction.setVisibility(View.VISIBLE);
		String lonlat = curDeviceBean.location.lonlat;//GPS经纬度
		String bdlonlat = curDeviceBean.location.bd_lonlat;//百度经纬度

		if (lonlat == null || lonlat.indexOf(",") <= 0){
			return;
		}

		String [] lonlats = lonlat.split(",");
		double lon = Double.parseDouble(lonlats[0]);
		double lat = Double.parseDouble(lonlats[1]);
		// In Google mode the address is resolved in the background and the panel first shows the
		// "加载中..." placeholder; curAddress is set only when an AddressEvent arrives.
		if ("Google Map".equals(mapType)||"谷歌地图".equals(mapType)){//谷歌
			double[] latLon = new double[] { lat, lon };
			if (!"3".equals(curDeviceBean.location.loc_way)) {//非Wifi定位的经纬度需纠偏
				latLon = GpsCorrect.transform(lat, lon);
			}
			com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(latLon[0],latLon[1]);
			googleCoder.searchAddress(latLng);
			GooglecurDeviceLatLng = latLng;
			showMapAction(initSnippet("加载中...", curDeviceBean), curDeviceBean.nick_name, curDeviceBean.imei);
		} else {//百度
			if ("3".equals(curDeviceBean.location.loc_way)) {//Wifi的定位，直接显示百度的经纬度
				if (bdlonlat != null && bdlonlat.indexOf(",") > 0) {
					lon = Double.parseDouble(bdlonlat.split(",")[0]);
					lat = Double.parseDouble(bdlonlat.split(",")[1]);
					if (lon == 0.0 && lat == 0.0) {
						return;
					}
					curDeviceLatLng = new LatLng(lat, lon);
				}
			} else {
				LatLng latlng = new LatLng(lat, lon);
				converter.from(CoordinateConverter.CoordType.GPS);
				converter.coord(latlng);
				curDeviceLatLng = converter.convert();
			}

			if (curDeviceLatLng != null) {
				// A stored address is shown at once and kept for navigation; an empty one starts a
				// reverse geocode while the panel shows the empty value.
				curAddress = curDeviceBean.location.address;
				if (StringUtil.isEmpty(curDeviceBean.location.address)) {
					//在地图后台调用百度地图的地址逆编码进行获取
					geoCoder.searchAddress(curDeviceLatLng);
				}
				showMapAction(initSnippet(curDeviceBean.location.address, curDeviceBean),
						curDeviceBean.nick_name, curDeviceBean.imei);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so a map type changed elsewhere takes effect when the user comes
		// back.
		mapType = SPUtil.getDefault(MapActivity.this).getValue("map");//读取地图类型
        if ("Google Map".equals(mapType)||"谷歌地图".equals(mapType)){//谷歌地图
			mGoogleMap = mGeoMapView.getMap();
        	mMapView.setVisibility(View.GONE);
        	mGeoMapView.setVisibility(View.VISIBLE);
        	mGeoMapView.onResume();
			if (mGoogleMap == null) {//没有安装谷歌服务框架，导致无法获取地图对象
				Toast.makeText(this, "install Goole Play services",
						3000).show();
				// Returning here skips the radio button reset, the redraw message and loadData.
				return;
			}
			// Listeners are set again on every resume; a tap on empty Google map space hides the
			// panel.
			mGoogleMap.setOnMarkerClickListener(geoMarkerListener);//监听谷歌地图上的标记被点击
			mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(com.google.android.gms.maps.model.LatLng point) {
					mMapAction.setVisibility(View.GONE);//隐藏地图底部框
				}
			});
			// Zooms to 18 before drawing, and showDeviceToGoogleMarker then re-centers on the
			// selected device if it has a position.
			mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(18));//缩放到18级
			mGoogleMap.getUiSettings().setCompassEnabled(false);
			mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
			showDeviceToGoogleMarker();
			// Float zoom limits are truncated to int, e.g. 21.0 becomes 21.
			maxZoom = (int) mGoogleMap.getMaxZoomLevel();//获取最大的地图缩放级别
			minZoom = (int) mGoogleMap.getMinZoomLevel();//获取最小的地图缩放级别
        }else{//百度地图
        	mMapView.setVisibility(View.VISIBLE);
        	mGeoMapView.setVisibility(View.GONE);
        	// Baidu always comes back in normal mode, which matches the radio buttons checked
        	// below.
        	mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            mMapView.onResume();
            maxZoom = (int) mBaiduMap.getMaxZoomLevel();//获取最大的地图缩放级别
    		minZoom = (int) mBaiduMap.getMinZoomLevel();//获取最小的地图缩放级别
        }
        
		mLeftRadioButton.setChecked(true);//初始化地图按钮 两地图同时进行切换
		mCenterRadioButton.setChecked(false);
		
		// Redraws from the list already in memory at once, then asks the server for a fresh one.
		mHandler.sendEmptyMessage(4884);//显示设备到地图上
		loadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both map views get the pause, even though only one is visible.
		mMapView.onPause();
        mGeoMapView.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops location updates, releases both map views, clears App.headMp, unregisters from
		// EventBus and lets RefreshThread end.
		stopLocation();
		mMapView.onDestroy();//百度地图销毁
		mGeoMapView.onDestroy();//谷歌地图销毁
		mBaiduMap = null;//百度地图设置为null
		mGeoMapView = null;//谷歌地图设置为null
		App.headMp.clear();//设置map空
		EventBus.getDefault().unregister(this);//取消EventBus的注册
		refreshFlag = false;//停止刷新线程
		locationsecond=-1;
	}


	// ------------------------onClick Events-----------------------------
	public void onClickExperience(View v) {

	}

	public void onClickAdd(View v) {//地图缩小后，点击此按钮放大
		if("Google Map".equals(mapType)||"谷歌地图".equals(mapType)){
        	// The current zoom is truncated to an int, so 20.5 counts as 20 and with a maximum of
        	// 21 still zooms in by one level.
        	curZoom = (int) mGoogleMap.getCameraPosition().zoom;
		}else{
			curZoom = (int) mBaiduMap.getMapStatus().zoom;//获取当前地图的缩放级别
		}
		if (curZoom < maxZoom) {
			curZoom++;
			if ("Google Map".equals(mapType)||"谷歌地图".equals(mapType)){//谷歌地图
				mGoogleMap.moveCamera(CameraUpdateFactory.zoomIn());
			}else{
				MapStatusUpdate mapStatus = MapStatusUpdateFactory.zoomIn();
				mBaiduMap.animateMapStatus(mapStatus);//动画展现
			}
		} else {
			showToast("地图已经缩放到最大！");
		}
	}

	public void onClickDevice(View v) {//定位设备
		// Centers on the cached position first, then asks the server for the device's latest data.
		moveDeviceToMap();
		getLastData();//获取最新的设备数据
	}

	public void onClickPhone(View v) {//定位手机
		movePhoneToMap();//移动手机到地图中心点
	}

	// 电话
	public void onClickListener(View v) {//拨打设备电话
		if (curDeviceBean != null) {
			call(curDeviceBean.sim_mobile);
		}
	}

	/**
	 * method name：call
	 * description： 拨打电话
	 */
	private void call(String phone) {// 打电话
		// A null, empty or blank number shows a toast instead of opening the dialer.
		if (phone == null || "".equals(phone.trim())) {
			showToast("该设备没有设置电话号码");
			return;
		}
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}

	public void onClickSub(View v) {//地图放大后，点击此按钮缩小
		
		if("Google Map".equals(mapType)||"谷歌地图".equals(mapType)){
        	curZoom = (int) mGoogleMap.getCameraPosition().zoom;
		}else{
			curZoom = (int) mBaiduMap.getMapStatus().zoom;//获取当前地图的缩放级别
		}
		
		// Mirror of onClickAdd: 3.9 counts as 3, and nothing happens beyond a toast once the
		// truncated zoom reaches minZoom.
		if (curZoom > minZoom) {
			curZoom--;
			if ("Google Map".equals(mapType)||"谷歌地图".equals(mapType)){//谷歌地图
				mGoogleMap.moveCamera(CameraUpdateFactory.zoomOut());
			}else{
				MapStatusUpdate mapStatus = MapStatusUpdateFactory.zoomOut();
				mBaiduMap.animateMapStatus(mapStatus);//动画展现
			}
		} else {
			showToast("地图已经缩放到最小！");
		}
	}

	// -------------------override---------------------
	@Override
	public void onSuccess() {
		super.onSuccess();
		// Draws Google markers only when Google is selected and its map object exists; otherwise
		// the Baidu overlays are rebuilt. Either way the panel is then refreshed.
		if (("谷歌地图".equals(mapType)||"Google Map".equals(mapType)) && mGoogleMap != null) {
			showDeviceToGoogleMarker();
		} else {
			showDeviceToBaiduMarker();
		}
		showMapAction();
	}

	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}

	// -------------------EventBus---------------------
	/**
	 * method name: onEventMainThread
	 * description：
	 * remark : 用于设备添加删除后刷新地图，再发一次事件用于更新列表fragment
	 */
	public void onEventMainThread(DeviceEvent event) {
		// Applies the add, modify or delete to both the in-memory list and the database, then
		// posts a DeviceAddDelModifyEvent with the matching state before redrawing the active map.
		DeviceBean deviceBean = event.deviceBean;
		DeviceAddDelModifyEvent ddEvent = new DeviceAddDelModifyEvent();// 添加或删除完成通用事件
		if (event.state == DeviceEvent.STATE.ADD) {
			App.deviceList.add(deviceBean);
			sqlDeviceImpl.add(deviceBean);
			ddEvent.state = DeviceAddDelModifyEvent.STATE.ADD;
		} else if (event.state == DeviceEvent.STATE.MODIFY) {
			App.modifyDeviceToList(deviceBean);
			sqlDeviceImpl.updata(deviceBean);
			ddEvent.state = DeviceAddDelModifyEvent.STATE.MODIFY;
		} else if (event.state == DeviceEvent.STATE.DEL) {
			App.removeDeviceFromList(deviceBean.device_id);
			sqlDeviceImpl.delete(deviceBean.device_id);
			ddEvent.state = DeviceAddDelModifyEvent.STATE.DEL;
		}
		// If the event state matches none of the three branches, the event is still posted with
		// its default state.
		EventBus.getDefault().post(ddEvent);
		if (("谷歌地图".equals(mapType)||"Google Map".equals(mapType))&& mGoogleMap != null) {
			mGoogleMap.clear();
			showDeviceToGoogleMarker();// 地图上的设备，进行刷新
		} else {
			mBaiduMap.clear();
			showDeviceToBaiduMarker();// 地图上的设备，进行刷新
		}

	}

	/**
	 * method name: onEventMainThread
	 * description： 接收解析出的地址，刷新界面
	 */
	public void onEventMainThread(AddressEvent event) {
		// Keeping curAddress in step gives onClickNavigation a destination; the panel text is
		// rebuilt for curDeviceBean with the new address.
		curAddress = event.address;
		mAddress.setText(Html.fromHtml(initSnippet(event.address, curDeviceBean)));
	}

	// 将时间转成汉字描述
	public String timeToString(long time) {//将时间转成汉字描述
		// Up to 2 minutes, or a future time, gives "just"; 150000 ms gives 2 minutes; 5400000 ms
		// gives 1 hour 30 minutes; 26 hours gives 1 day, 2 hours, 0 minutes.
		Date date = new Date();
		long timeInv = date.getTime() - (time);
		String r = "";
		if (timeInv <= 2 * 60 * 1000) {
			r = getString(R.string.just);
		} else if (timeInv < 60 * 60 * 1000) {
			int minutes = (int) (timeInv / (60 * 1000));
			r = getString(R.string.minutes_ago, minutes);
		} else if (timeInv < 1000 * 3600 * 24) {
			int hours = (int) ((timeInv) / (60 * 60 * 1000));
			int minutes = (int) ((timeInv - hours * 60 * 60 * 1000) / (60 * 1000));
			r = getString(R.string.hour_ago, hours, minutes);
		} else {
			int days = (int) ((timeInv) / (1000 * 3600 * 24));
			// The 1000L factor makes the day arithmetic long before it is subtracted from timeInv.
			int hours = (int) ((timeInv - days * 1000L * 3600 * 24) / (60 * 60 * 1000));
			int minutes = (int) ((timeInv - days * 1000L * 3600 * 24 - hours * 60 * 60 * 1000) / (60 * 1000));
			r = getString(R.string.day_ago, days, hours, minutes);
		}
		return r;
	}

	@Override
	public void onMapClick(LatLng point) {//地图点击
		// Tapping empty Baidu map space hides the device panel.
		mMapAction.setVisibility(View.GONE);//隐藏地图下部弹出框
	}




	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}
    
	/**
	 * 
	 * method name：startNavi
	 * description： 谷歌地图跳转到导航
	 */
	public void startNavi(String address) {
		// The address is encoded into a daddr query, and setPackage limits the intent to the
		// Google Maps app.
		Uri uri = Uri.parse("http://maps.google.com/maps?daddr="+Uri.encode(address));

		Intent it = new Intent(Intent.ACTION_VIEW, uri);

		it.setPackage("com.google.android.apps.maps");
		it.setData(uri);
		
		startActivity(it);	
	}
	
	@Override
	public void onMapStatusChange(MapStatus status) {
		// 当前地图发生变化
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		// 移动结束，缩放过程中也算移动结束
		if (lastZoom != 0) {
			if (lastZoom != status.zoom) {
				isChange = true;
			}
		}
		lastZoom = status.zoom;
	}

	/**
	 * Zoom level of the previous finished map move, read and updated in onMapStatusChangeFinish.
	 */
	float lastZoom = 0;

	@Override
	public void onMapStatusChangeStart(MapStatus status) {
		// 手势操作地图，设置地图状态等操作导致地图状态开始改变
	}

	public void onClickAd(View v){
		// url is the link stored in preferences next to the ad image.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	public void onClickDel(View v){
		adImg.setVisibility(View.GONE);
		delImg.setVisibility(View.GONE);
	}

	public void onClickHome(View v){
		finish();
	}

	public void getLastData(){//获取页面数据
		// Only runs with a selected device; the tips dialog opened here is closed in both
		// callbacks before mHandler is told the result.
		if(curDeviceBean != null){
			showTipsDialogs("定位中。。。");
			AjaxParams params = new AjaxParams();
			addParams(params);
			params.put("account_id", loginId);
			params.put("device_id", curDeviceBean.device_id);
			// The reply body is not parsed here; success only sends the same redraw message code
			// as loadData.
			params.put("object_id","5");
	
			Callback callback = new Callback(tag) {
	
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					closeTipsDialogs();
					mHandler.sendEmptyMessage(272);
				}
	
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					closeTipsDialogs();
					LogUtil.e(tag, "json : " + t);
					if (isSuccess) {
						mHandler.sendEmptyMessage(4884);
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
	}
	
	/**
	 * Inner thread that reads and writes the activity's refreshFlag and second directly.
	 */
	class RefreshThread extends Thread{

		@Override
		public void run() {
			super.run();
			// Ticks once per second until its activity's refreshFlag is cleared in onDestroy. The
			// loop is never interrupted, so it ends only after its current sleep.
			while(refreshFlag){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// UI work is posted to refreshHandler, which was created on the main thread as a
				// field of the activity.
				refreshHandler.sendEmptyMessage(0);
				if(second <= 0){
					initRefreshTime();
					// Called from this background thread; the request itself still runs
					// asynchronously.
					loadData();
				}
				second--;
			}
		}
	}
	
	//刷新handler
	Handler refreshHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Shows the seconds left followed by the R.string.ss suffix.
			mRefreshTime.setText(second + getString(R.string.ss));
		}
	};

	//谷歌地图标记点击监听
	GoogleMap.OnMarkerClickListener geoMarkerListener=new GoogleMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			mMapAction.setVisibility(View.VISIBLE);
			String deviceId=marker.getSnippet();
			// A tap on the phone marker yields no device here, but showMapAction resets
			// curDeviceBean from App.curDevice, so the panel shows the previously selected device
			// again.
			curDeviceBean = App.deviceMap.get(deviceId);
			if (curDeviceBean != null) {//手机标记没有snippet
				App.curDevice = curDeviceBean;
				App.curIndex = App.deviceList.indexOf(curDeviceBean);
			}
			showMapAction();
			return true;
		}
	};

}
