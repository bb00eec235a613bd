/*
 * Lets the user create or edit a safety fence for a device on a map. The fence is either a circle,
 * sized by panning and zooming under a fixed on-screen ring, or a polygon built from tapped
 * points. onCreate reads the intent to choose add or modify mode, seeds the center or the polygon
 * points, and fills the form. Map callbacks then keep fenceBean.circle and the polygon lists in
 * step with what is shown, while dialogs, a separate page and a FenceRecEvent write the name and
 * alarm settings into fenceBean. saveData sends everything to the server, and on success the fence
 * is posted as a FenceAddModifyEvent and the screen closes.
 */
package com.dorravik.wemap.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.AlarmBean;
import com.dorravik.wemap.bean.CircleBean;
import com.dorravik.wemap.bean.FenceBean;
import com.dorravik.wemap.bean.PolygonBean;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.event.FenceAddModifyEvent;
import com.dorravik.wemap.event.FenceRecEvent;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemapnew.R;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 安全围栏（添加/修改页面）
 */
@SuppressLint("NewApi")
public class AddModifyFenceActivity extends BaseActivity implements
		BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMapClickListener, BaiduMap.OnMarkerClickListener,
		View.OnClickListener, BaiduMap.OnMapLoadedCallback {
	
	/**
	 * Values of the "type" intent extra; onCreate treats anything other than TYPE_MODIFY as an
	 * add.
	 */
	public static final int TYPE_ADD = 1;					// 添加
	public static final int TYPE_MODIFY = 2;				// 修改
	
	/** 用户id */
	private String loginId = "";
	/** 操作类型，添加，修改 */
	private int type;
	/** 安全围栏实体 */
	private FenceBean fenceBean = null;
	/** 设备id */
	private String deviceId = "";
	/**中心点到边缘的距离*/
	private int distance = 0;
	/**默认半径*/
	private double defaultRadius = 0;
	/**地图默认的缩放级别*/
	private float defaultZoom = 18;
	
	/**
	 * Fence center in map coordinates. onCreate sets it from the intent or the device position,
	 * and each calcDistance run replaces it with the screen center.
	 */
	LatLng centerLatLng = null;
	
	// 标题栏
	@ViewInject(click = "onClickHome", id = R.id.actionbar_home)
	ImageView mBarHome;
	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(click = "onClickAction", id = R.id.actionbar_action)
	TextView mBarAction;
	
	// 半径名称重命名
	private EditText radiusNameEd;
	// 安全围栏名
	@ViewInject(id = R.id.fence_name)
	TextView mFenceName;
	@ViewInject(click = "onClickFenceName", id = R.id.view1)
	LinearLayout mFenceNameLyt;
	// 提醒类型
	@ViewInject(id=R.id.fence_tip_type)
	TextView mFenceType;
	@ViewInject(click = "onClickFenceType", id = R.id.view2)
	LinearLayout mFenceTypeLyt;
	// 提醒频率和最大提醒次数
	@ViewInject(id=R.id.fence_rec_tip)
	TextView mFenceRec;
	@ViewInject(click = "onClickFenceRecTip", id = R.id.view3)
	LinearLayout mFenceRecLyt;
	@ViewInject(click = "onClickType", id = R.id.fence_type)
	TextView mTvType;
	
	// 限制接收的提醒类型索引
	private int rec_typeIndex = 0;
	// 提醒间隔
	private int rec_SpaceIndex = 0;
	// 最大提醒次数
	private int rec_MaxIndex = 0;
	
	/**
	 * Index last chosen in the alert-direction dialog: 0 for entering, 1 for leaving.
	 */
	private int tipTypeIndex = 0;
	
	/** 提醒间隔数组 */
	private int[] rec_Space = new int[4];
	
	/**
	 * Allowed maximum reminder counts, filled in onCreate. rec_MaxIndex points into this array and
	 * rec_SpaceIndex into rec_Space.
	 */
	private int[] rec_Max = new int[3];
	
	/**地图控件*/
	@ViewInject(id = R.id.map)
	MapView mMapView;
	
	@ViewInject(id=R.id.tv_hint)
	TextView mHint;
	
	@ViewInject(id = R.id.circleView)
	RelativeLayout mCircleLyt;
	
	@ViewInject(id = R.id.tv_radius)
	TextView mTvRadius;
	
	/** 地图 */
	private BaiduMap mBaiduMap;
	/** 半径指示图 */
	@ViewInject(id = R.id.staticCircle)
	ImageView circleImg;
	
	/**
	 * Zoom bounds read from the map in onResume and truncated to int. onClickAdd and onClickSub
	 * compare the current zoom against them.
	 */
	int maxZoom = 0;
	int minZoom = 0;
	/**
	 * Used only for the device position in add mode, where it is switched to GPS input. The modify
	 * path builds its own converters.
	 */
	CoordinateConverter converter =  new CoordinateConverter();
	
	@ViewInject(click = "onClickAdd", id = R.id.zoom_add)
	ImageView mAdd;
	@ViewInject(click = "onClickSub", id = R.id.zoom_sub)
	ImageView mSub;
	
	/**
	 * 0 means a circle fence and 1 a polygon fence. onClickType switches between them, and
	 * onMapClick adds points only while it is 1.
	 */
	int fenceType = 0;
	Drawable drawableOn = null;
	Drawable drawableOff = null;
	/**
	 * Circle overlay drawn in modify mode; drawPolygon removes it.
	 */
	Overlay circleMarker;
	Overlay polygonMarker;
	/**
	 * markerList, polygonList and pts are parallel: entry i of each is the same vertex, numbered
	 * i+1 on its marker. All three must be added to and removed from together.
	 */
	List<Marker> markerList = new ArrayList<Marker>();
	List<PolygonBean> polygonList = new ArrayList<PolygonBean>();
	List<LatLng> pts = new ArrayList<LatLng>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fence_add_modify);
		// Binds the @ViewInject fields and their click handlers; every view field is null until
		// this runs.
		FinalActivity.initInjectedView(this);
		// Lets onEventMainThread receive FenceRecEvent; the matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
		
		drawableOn = getResources().getDrawable(R.drawable.setting_on);
		drawableOff = getResources().getDrawable(R.drawable.setting_off);
		// Compound drawables need explicit bounds, or setCompoundDrawables in onClickType and
		// drawPolygon would show nothing.
		drawableOn.setBounds(0, 0,
				drawableOn.getIntrinsicWidth(),
				drawableOn.getIntrinsicHeight());
		drawableOff.setBounds(0, 0,
				drawableOff.getIntrinsicWidth(),
				drawableOff.getIntrinsicHeight());

		// 提醒间隔(分钟)
		rec_Space[0] = 5;
		rec_Space[1] = 10;
		rec_Space[2] = 15;
		rec_Space[3] = 30;
		// 最大提醒次数
		rec_Max[0] = 1;
		rec_Max[1] = 2;
		rec_Max[2] = 3;
		
		mBaiduMap=mMapView.getMap();
		// 监听事件
		mBaiduMap.setOnMapLoadedCallback(this);
		mBaiduMap.setOnMapStatusChangeListener(this);
		mBaiduMap.setOnMapClickListener(this);
		mBaiduMap.setOnMarkerClickListener(this);
		//不显示指南针，禁止旋转手势
		mBaiduMap.getUiSettings().setCompassEnabled(false);
		mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
		//设置不显示地图缩放控件
		mMapView.showZoomControls(false);
		
		// Modify mode expects a "fence" extra. A fence_type of 0 asks for the circle and any other
		// value for the polygon.
		type = getIntent().getIntExtra("type", TYPE_ADD);
		fenceType = getIntent().getIntExtra("fence_type", 0);
		deviceId = getIntent().getStringExtra("deviceId");
		if(type == TYPE_MODIFY) {
			fenceBean = (FenceBean) getIntent().getSerializableExtra("fence");
			// The circle is used only when the stored fence has one and the caller asked for type
			// 0; every other modify case falls into polygon mode.
			if(fenceBean.circle != null && fenceType == 0) {
				String[] lonlat = fenceBean.circle.lonlat.split(",");
				// map_type "1" means the stored lonlat is already in the map's coordinate system;
				// any other value is converted from common coordinates first. lonlat is "lng,lat",
				// so index 1 is the latitude.
				if(fenceBean.map_type.equals("1")) {
					centerLatLng = new LatLng(Double.parseDouble(lonlat[1]), Double.parseDouble(lonlat[0]));
				} else {
					CoordinateConverter converter  =new CoordinateConverter();
					converter.from(CoordinateConverter.CoordType.COMMON);
					LatLng latlng = new LatLng(Double.parseDouble(lonlat[1]),Double.parseDouble(lonlat[0]));
			        converter.coord(latlng);
			        centerLatLng = converter.convert();
				}
				// The radius is stored in meters as an integer string, so a decimal value would
				// throw NumberFormatException here.
				distance = Integer.parseInt(fenceBean.circle.radius);
				drawCircle();
			} else {
				fenceType = 1;
				// Each stored vertex is converted if needed and written back into its bean, so
				// saveData sends map coordinates. Each vertex also gets a numbered marker, which
				// keeps the three parallel lists aligned.
				if(fenceBean.polygon != null && fenceBean.polygon.size() > 0) {
					LatLng latLng = null;
					for(int i = 0; i < fenceBean.polygon.size(); i++) {
						PolygonBean polygonBean = fenceBean.polygon.get(i);
						String[] lonlats = polygonBean.lonlat.split(",");
						double lng = Double.parseDouble(lonlats[0]);
						double lat = Double.parseDouble(lonlats[1]);
						latLng = new LatLng(lat, lng);
						if(fenceBean.map_type.equals("1")) {
						} else {
							CoordinateConverter converter  =new CoordinateConverter();
							converter.from(CoordinateConverter.CoordType.COMMON);
					        converter.coord(latLng);
					        latLng = converter.convert();
							polygonBean.lonlat = String.valueOf(latLng.longitude) + ","+String.valueOf(latLng.latitude);
						}
						polygonList.add(polygonBean);
						pts.add(latLng);
						// 界面添加点
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = inflater.inflate(R.layout.map_marker, null);
						TextView tvOrder = (TextView) view.findViewById(R.id.order_tv);
						tvOrder.setText(polygonList.size() + "");
						BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
						OverlayOptions option = new MarkerOptions()  
						    .position(latLng)  
						    .icon(descriptor);  
						Marker orderMarker = (Marker) mBaiduMap.addOverlay(option);
						markerList.add(orderMarker);
					}
					//添加覆盖物后，移动到这个覆盖物点上去
					MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLng(latLng);
					// Centers the map on the last vertex added by the loop.
					mBaiduMap.animateMapStatus(mapStatus);
				}
				// Runs even with no vertices, to switch the screen into polygon mode; the outline
				// appears only once there are at least three points.
				drawPolygon();
			}
		} else {
			// Add mode always starts as a circle with a new FenceBean, so the null check below
			// always creates a fresh CircleBean.
			fenceType = 0;
			fenceBean = new FenceBean();
			CircleBean circleBean;
			if(fenceBean.circle == null) {
				circleBean = new CircleBean();
			} else {
				circleBean = fenceBean.circle;
			}
			
			// 经度，纬度，例如：116.297059,39.999278
			if(App.curDevice != null) {
				// loc_way "3" means bd_lonlat is already in map coordinates; otherwise lonlat
				// holds GPS coordinates that are converted. indexOf > 0 requires a comma that is
				// not the first character.
				String lonlat = App.curDevice.location.lonlat;
				String bd_lonlat = App.curDevice.location.bd_lonlat;
				
				// 纬度 lat
				double lat = 0;
				// 经度 lng
				double lng = 0;
				// 直接使用百度坐标
				if ("3".equals(App.curDevice.location.loc_way)) {
					if(bd_lonlat != null && bd_lonlat.indexOf(",") > 0){
						lng = Double.parseDouble(bd_lonlat.split(",")[0]);
						lat = Double.parseDouble(bd_lonlat.split(",")[1]);
						// A 0,0 position leaves the map where it is.
						if(lng != 0 || lat != 0){
							centerLatLng = new LatLng(lat, lng);
						}
					}
				}
				else {
					if (lonlat != null && lonlat.indexOf(",") > 0){
						lng = Double.parseDouble(lonlat.split(",")[0]);
						lat = Double.parseDouble(lonlat.split(",")[1]);
						if(lng != 0 || lat != 0){
							LatLng curDeviceLatLng = new LatLng(lat, lng);
							converter.from(CoordinateConverter.CoordType.GPS);
							converter.coord(curDeviceLatLng);
							centerLatLng = converter.convert();
						}
					}
				}
				
				// Stores the device's lng,lat as read, so in the GPS branch this is the
				// unconverted value. onMapStatusChangeFinish later overwrites it with the map
				// center.
				circleBean.lonlat = String.valueOf(lng)+","+String.valueOf(lat);
			}
			fenceBean.circle = circleBean;
		}
		
		initData();
		mBarTitle.setText(R.string.safe_region);
		mBarAction.setText(R.string.save);// 右上角字体
		//乘以2因为直径
		defaultRadius = App.mScreenWidth/8;
		//半径指示图
		RelativeLayout.LayoutParams lP = new RelativeLayout.LayoutParams((int)(defaultRadius*2),(int)(defaultRadius*2));
		// The indicator image is twice defaultRadius across, centered on the map. For example, a
		// 1080-wide screen gives a 135 px radius and a 270 px image; calcDistance measures the
		// same eighth of the width.
		lP.addRule(RelativeLayout.CENTER_IN_PARENT);
		circleImg.setLayoutParams(lP);
		
		loginId = SPUtil.getDefault(this).getId();
		MapStatus mapStatus = new MapStatus.Builder().target(centerLatLng).zoom(defaultZoom).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
	}
	
	private void refreshRadius() {
		// For example, 850 shows as 850 with the meter label, while 1500 becomes 1500/1000f = 1.5
		// with the kilometer label.
		if(distance < 1000) {
			mTvRadius.setText(getString(R.string.radius) + distance + getString(R.string.m));
		} else {
			float dis = distance/1000f;
			mTvRadius.setText(getString(R.string.radius) + dis + getString(R.string.km));
		}
	}
	
	private void initData() {
		// Only a fence that already has alarm settings fills the form. Otherwise every index stays
		// 0, and setRecTypeValue writes the defaults into a new AlarmBean.
		if(fenceBean != null && fenceBean.alarm != null) {
			mFenceName.setText(fenceBean.name);
			// 1：进 2：出
			if("1".equals(fenceBean.alarm.alarm_type)) {
				setTipTypeText(0);
			} else {
				setTipTypeText(1);
			}
			
			// 视情况而定，这里只选择一个值
			if(!"".equals(fenceBean.alarm.by_sms)) {
				// Also reached when by_sms is null, since "".equals(null) is false. If all three
				// fields are empty strings, the index keeps its value.
				rec_typeIndex = 0;
			} else if(!"".equals(fenceBean.alarm.by_email)) {
				rec_typeIndex = 1;
			} else if(!"".equals(fenceBean.alarm.by_call)) {
				rec_typeIndex = 2;
			}
			
			// Matches the saved rate as text against the allowed minutes; for example, "15" gives
			// index 2. An unmatched value keeps the previous index.
			for(int i = 0; i < rec_Space.length; i++) {
				if(String.valueOf(rec_Space[i]).equals(fenceBean.alarm.rate)) {
					rec_SpaceIndex = i;
					break;
				}
			}
			
			for(int i = 0; i < rec_Max.length; i++) {
				if(String.valueOf(rec_Max[i]).equals(fenceBean.alarm.limit)) {
					rec_MaxIndex = i;
					break;
				}
			}
		}
		setRecTypeValue();
		refreshRadius();
	}
	
	/**
	 * 设置页面3的内容
	 */
	private void setRecTypeValue() {
		// Builds the summary on the reminder row and writes the chosen rate and limit back into
		// the alarm as strings. For example, indices 1 and 2 give 10 with the minute label, a
		// comma, then 3 with the count label.
		StringBuffer value = new StringBuffer("");
		value.append(rec_Space[rec_SpaceIndex] + getString(R.string.date_min));
		
		value.append(",");
		
		value.append(rec_Max[rec_MaxIndex] + getString(R.string.fence_rec_count));
		AlarmBean alarmBean =null;
		if(fenceBean.alarm == null) {
			alarmBean = new AlarmBean();
		} else {
			alarmBean = fenceBean.alarm;
		}
		alarmBean.rate = String.valueOf(rec_Space[rec_SpaceIndex]);
		alarmBean.limit = String.valueOf(rec_Max[rec_MaxIndex]);
		fenceBean.alarm = alarmBean;
		mFenceRec.setText(value.toString());
	}
	
	
	/**
	 * 画圆圈
	 */
	private void drawCircle() {
		// Draws distance in meters around centerLatLng. The returned overlay is kept so
		// drawPolygon can remove it.
		OverlayOptions ooCircle = new CircleOptions()
	    .fillColor(Color.argb(100, 233, 101, 154))
	    .center(centerLatLng)
	    .stroke(new Stroke(3, Color.rgb(156, 211, 204)))
	    .radius(distance); 
	    circleMarker = mBaiduMap.addOverlay(ooCircle);  
	}
	
	public void onClickHome(View v) {
		finish();
	}
	
	public void onClickAction(View v) {
		saveData();
	}
	
	/** 安全围栏名 */
	public void onClickFenceName(View v) {
		showEditNameDialog();
	}
	/** 安全围栏提醒类型 */
	public void onClickFenceType(View v) {
		showTipChooseDialog();
	}
	/** 安全围栏提醒频率等*/
	public void onClickFenceRecTip(View v) {
		showFenceRecTipPage();
	}

	/**
	 * 保存数据
	 */
	public void saveData() {
		// The fence name is read from the label that the name dialog updates, not from the
		// dialog's edit field.
		showTipsDialogs();
		// 名称
		fenceBean.name = mFenceName.getText().toString();
		
		AjaxParams params = new AjaxParams();
		// The base class adds the common parameters first; the fence fields follow.
		addParams(params);
		
		params.put("account_id", loginId);
		params.put("device_id", deviceId);
		if (fenceBean != null) {
			params.put("fence_id", fenceBean.fence_id);
		}
		
		// 0 围栏 1 多边形
		params.put("fence_type", "1");
		params.put("name", fenceBean.name);
		params.put("status", fenceBean.status);
		// 提醒频率
		params.put("alarm_rate", fenceBean.alarm.rate);
		// 最大提醒次数
		params.put("alarm_limit", fenceBean.alarm.limit);
		// 1：进 2：出
		params.put("alarm_type", fenceBean.alarm.alarm_type);
		// 提醒类型
		params.put("alarm_by_sms", fenceBean.alarm.by_sms);
		params.put("alarm_by_email", fenceBean.alarm.by_email);
		params.put("alarm_by_call", fenceBean.alarm.by_call);
		// 半径（单位：米）
		params.put("circle_radius", fenceBean.circle.radius);
		// 经度，纬度，例如：116.297059,39.999278
		params.put("circle_lonlat", fenceBean.circle.lonlat);
		
		// 多边形
		params.put("fence_type", fenceType+"");
		// fence_type was put again just above with the live mode, 0 for circle and 1 for polygon.
		// The circle fields are sent in both modes. The vertex list is sent as a JSON array of
		// PolygonBean only when it has at least one point.
		if(polygonList.size() > 0) {
			Gson gson = new Gson();
			String polygonStr = gson.toJson(polygonList);
			params.put("polygon", polygonStr);
		}
		// All coordinates sent are in the map's own system, which map_type "1" marks; onCreate
		// reads the same flag when loading.
		params.put("map_type", "1");
		Callback callback = new Callback(tag) {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(272);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				
				LogUtil.v(AddModifyFenceActivity.this.tag, "json : " + t);
				// isSuccess, root and message are fields of the Callback base. fence_id is taken
				// from the response only when present; otherwise the existing id stays.
				if(isSuccess) {
					// 添加
					if(root.has("fence_id")) {
						fenceBean.fence_id = root.get("fence_id").getAsString();
					}
					
					fenceBean.device_id = deviceId;
					fenceBean.fence_type = fenceType;
					// Copied, so later changes to polygonList do not alter the saved bean.
					fenceBean.polygon = new ArrayList<PolygonBean>(polygonList);
					mHandler.sendEmptyMessage(4884);
				} else {
					Message msg = new Message();
					msg.what = 4885;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		};
		// Sends everything as a GET request; the result arrives through the callback above.
		new FinalHttp().get(Server.URL + Server.FENCE_OPER_URL, params, callback);
	}
	
	/**
	 * 通过EventBus来同步数据
	 */
	@Override
	public void onSuccess() {
		super.onSuccess();
		// Posts the fence with an ADD or MODIFY state chosen by the launch type, marks its
		// coordinates as map-system ones, then closes the screen.
		FenceAddModifyEvent fenceEvent = new FenceAddModifyEvent();
		if(type == TYPE_ADD) {
			fenceEvent.state = FenceAddModifyEvent.STATE.ADD;
		} else {
			fenceEvent.state = FenceAddModifyEvent.STATE.MODIFY;
		}
		//增加地图类型
		fenceBean.map_type="1";
		
		fenceEvent.fenceBean = fenceBean;
		EventBus.getDefault().post(fenceEvent);
		finish();
	}

	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on each resume and truncated to whole levels for the zoom buttons.
		maxZoom  = (int) mBaiduMap.getMaxZoomLevel();
		minZoom  = (int) mBaiduMap.getMinZoomLevel();
		// MapView must receive the activity lifecycle calls; onPause and onDestroy forward the
		// rest.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Matches the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onMapStatusChange(MapStatus status) {
	}

	/**
	 * ChangeFinish
	 */
	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		// Refreshes the center and radius from the screen first, then stores the new center as
		// lng,lat for saveData.
		calcDistance();
		CircleBean circleBean;
		if(fenceBean.circle == null) {
			circleBean = new CircleBean();
		} else {
			circleBean = fenceBean.circle;
		}
		circleBean.lonlat 
		= String.valueOf(centerLatLng.longitude)+","+String.valueOf(centerLatLng.latitude);
		fenceBean.circle = circleBean;
	}
	
	/**
	 * Measures the ring radius on the ground. The screen center and a point an eighth of the
	 * screen width to its left, both at half the map height, are projected to map coordinates, and
	 * their distance in meters becomes the radius. For example, width 1080 gives points at x 540
	 * and x 405, matching the 135 px indicator radius.
	 */
	public void calcDistance() {
		int mapHeight = mMapView.getHeight();
		int centerWidth = App.mScreenWidth/2;
		int centerHeight = mapHeight/2;
		int leftWidth = (App.mScreenWidth/8)*3;
		int leftHeight = mapHeight/2;
		centerLatLng = mBaiduMap.getProjection().fromScreenLocation(new Point(centerWidth, centerHeight));
		LatLng leftLatLng = mBaiduMap.getProjection().fromScreenLocation(new Point(leftWidth, leftHeight));
		// Truncated to whole meters, then stored as the circle's radius string.
		distance = (int) DistanceUtil.getDistance(leftLatLng, centerLatLng);
		
		CircleBean circleBean;
		if(fenceBean.circle == null) {
			circleBean = new CircleBean();
		} else {
			circleBean = fenceBean.circle;
		}
		circleBean.radius = String.valueOf(distance);
		fenceBean.circle = circleBean;
		refreshRadius();
	}
	
	@Override
	public void onMapStatusChangeStart(MapStatus status) {
	}
	
	/**
	 * 编辑名称对话框
	 */
	private void showEditNameDialog() {
		// radiusNameEd is kept in a field so onClick can fill it from the home, company and school
		// shortcuts. Confirming copies its text to the name label, and cancelling leaves the label
		// unchanged.
		View view = LayoutInflater.from(this).inflate(R.layout.add_radius_dialog, null,false);
		final Dialog dialog = new Dialog(this, R.style.plan_dialog);
		dialog.setContentView(view);
		dialog.show();

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(R.string.fence_name);
		radiusNameEd = (EditText) view.findViewById(R.id.radius_name);

		TextView homeTv = (TextView) view.findViewById(R.id.home);
		TextView company = (TextView) view.findViewById(R.id.company);
		TextView schoolTv = (TextView) view.findViewById(R.id.school);

		homeTv.setOnClickListener(this);
		company.setOnClickListener(this);
		schoolTv.setOnClickListener(this);

		// Always starts empty, not with the current name.
		radiusNameEd.setText("");

		Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = radiusNameEd.getText().toString();
				mFenceName.setText(text);
				dialog.cancel();
			}
		});
	}
	
	private void showTipChooseDialog() {
		// Option 0 is entering and option 1 is leaving; the pick comes back through doArrayDialog.
		String[] args = { getString(R.string.fence_into_tip),
				getString(R.string.fence_leave_tip) };
		showArrayChooseDialog(getString(R.string.fence_tip_type),
				args, 0, 14);
	}
	
	/**
	 * 0：进 1：出
	 */
	private void setTipTypeText(int index) {
		// Index 0 stores alarm_type "1" and index 1 stores "2". Any other index changes neither
		// the label nor the type but still attaches the alarm bean.
		AlarmBean alarmBean =null;
		if(fenceBean.alarm == null) {
			alarmBean = new AlarmBean();
		} else {
			alarmBean = fenceBean.alarm;
		}
		switch (index) {
		// 进
		case 0:
			mFenceType.setText(getString(R.string.fence_into_tip));
			alarmBean.alarm_type = "1";
			break;
		// 出
		case 1:
			mFenceType.setText(getString(R.string.fence_leave_tip));
			alarmBean.alarm_type = "2";
		default:
			break;
		}
		fenceBean.alarm = alarmBean;
	}
	
	private void showFenceRecTipPage() {
		// Passes the three current indices to the reminder page. New choices are applied when a
		// FenceRecEvent reaches onEventMainThread.
		Intent intent = new Intent(this, FenceRecTipActivity.class);
		intent.putExtra("rec_type_index", rec_typeIndex);
		intent.putExtra("rec_space_index", rec_SpaceIndex);
		intent.putExtra("rec_max_index", rec_MaxIndex);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Handles only the three name shortcuts from showEditNameDialog, which must have set
		// radiusNameEd first.
		switch (v.getId()) {
		case R.id.home:
			radiusNameEd.setText(R.string.safe_region_radius_name_home);
			break;
		case R.id.company:
			radiusNameEd.setText(R.string.safe_region_radius_name_company);
			break;
		case R.id.school:
			radiusNameEd.setText(R.string.safe_region_radius_name_school);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 接收安全围栏提醒频率等，在主线程中处理
	 * 
	 * @param event
	 */
	public void onEventMainThread(FenceRecEvent event) {
		// Copies the indices, then stores recTypeValue only in the channel field chosen by
		// rec_typeIndex; the other two channels keep their old values. setRecTypeValue then
		// refreshes the summary, the rate and the limit.
		rec_typeIndex = event.rec_typeIndex;
		rec_SpaceIndex = event.rec_SpaceIndex;
		rec_MaxIndex = event.rec_MaxIndex;
		AlarmBean alarmBean =null;
		if(fenceBean.alarm == null) {
			alarmBean = new AlarmBean();
		} else {
			alarmBean = fenceBean.alarm;
		}
		if(rec_typeIndex == 0) {
			alarmBean.by_sms = event.recTypeValue;
		} else if(rec_typeIndex == 1) {
			alarmBean.by_email = event.recTypeValue;
		} else if(rec_typeIndex == 2) {
			alarmBean.by_call = event.recTypeValue;
		}
		fenceBean.alarm = alarmBean;
		setRecTypeValue();
	}

	@Override
	public void onMapLoaded() {
		// Gives the first radius and center once the map has loaded.
		calcDistance();
	}
	
	public void onClickAdd(View v) {
		// The current zoom is truncated first, so 17.6 compares as 17 against maxZoom. defaultZoom
		// is only tracked here; the map itself moves through zoomIn.
		defaultZoom = (int)mBaiduMap.getMapStatus().zoom;
		if(defaultZoom < maxZoom) {
			defaultZoom += 1;
			MapStatusUpdate mapStatus = MapStatusUpdateFactory.zoomIn();
			mBaiduMap.animateMapStatus(mapStatus);
		}else {
			showToast("地图已经缩放到最大！");
		}
	}

	public void onClickSub(View v) {
		defaultZoom = (int)mBaiduMap.getMapStatus().zoom;
		// Same check against minZoom, using zoomOut.
		if(defaultZoom > minZoom) {
			defaultZoom -= 1;
			MapStatusUpdate mapStatus = MapStatusUpdateFactory.zoomOut();
			mBaiduMap.animateMapStatus(mapStatus);
		}else {
			showToast("地图已经缩放到最小！");
		}
	}
	
	@Override
	public void doArrayDialog(int type, int index) {
		// Records and applies the chosen alert direction before the base class handles the dialog.
		tipTypeIndex = index;
		setTipTypeText(index);
		super.doArrayDialog(type, index);
	}
	
	public void onClickType(View v) {
		// Leaving polygon mode discards all vertices, markers and the outline, and shows the ring
		// again. Entering it only switches the view and keeps any existing points.
		if(fenceType != 0) {
			mTvType.setCompoundDrawables(null,
					null, drawableOff, null);
			fenceType = 0;
			mCircleLyt.setVisibility(View.VISIBLE);
			mTvRadius.setVisibility(View.VISIBLE);
			
			for(int i = 0; i < markerList.size(); i++) {
				markerList.get(i).remove();
			}
			if(polygonMarker != null) {
				polygonMarker.remove();
			}
			pts.clear();
			markerList.clear();
			polygonList.clear();
			mHint.setText("移动和缩放地图来修改中心点和半径");
			return;
		}
		fenceType = 1;
		drawPolygon();
	}
	
	public void drawPolygon() {
		mTvType.setCompoundDrawables(null,
				null, drawableOn, null);
		// Hides the ring and radius and removes the circle and the old outline, so at most one
		// polygon overlay exists. A new outline is drawn only with three or more points.
		mCircleLyt.setVisibility(View.GONE);
		mTvRadius.setVisibility(View.GONE);
		if(circleMarker != null) {
			circleMarker.remove();
		}
		if(polygonMarker != null) {
			polygonMarker.remove();
		}
		mHint.setText("请在地图上点击3个以上(包括3个)的坐标来确认围栏范围");
		
		if(polygonList != null && polygonList.size() >= 3) {
			OverlayOptions polygonOption = new PolygonOptions()  
		    .points(pts)  
		    .stroke(new Stroke(5, Color.rgb(156, 211, 204)))  
		    .fillColor(Color.argb(100, 233, 101, 154));  
			
			polygonMarker = mBaiduMap.addOverlay(polygonOption);
		}
	}
	
	@Override
	public void onMapClick(LatLng latLng) {
		// In polygon mode, each tap appends one vertex to all three parallel lists. The vertex is
		// numbered by the new list size, and the outline is then redrawn.
		if(fenceType == 1) {
			PolygonBean polygonBean = new PolygonBean();
			polygonBean.lonlat = String.valueOf(latLng.longitude) + ","+String.valueOf(latLng.latitude);
			polygonList.add(polygonBean);
			pts.add(latLng);
			
			// 界面添加点
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.map_marker, null);
			TextView tvOrder = (TextView) view.findViewById(R.id.order_tv);
			tvOrder.setText(polygonList.size() + "");
			BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
			OverlayOptions option = new MarkerOptions()  
			    .position(latLng)  
			    .icon(descriptor);  
			Marker orderMarker = (Marker) mBaiduMap.addOverlay(option);
			markerList.add(orderMarker);
			drawPolygon();
		}
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only the newest marker can be removed, which keeps the numbering 1..n and the parallel
		// lists aligned. Removing index size-1 from all three drops that vertex before the redraw.
		int size = markerList.size();
		if(size > 0) {
			if(marker == markerList.get(size - 1)) {
				markerList.remove(size - 1);
				pts.remove(size - 1);
				polygonList.remove(size - 1);
				marker.remove();
				drawPolygon();
			} else {
				showToast("请先删除后面的标注点");
			}
		}
		
		return false;
	}
}
