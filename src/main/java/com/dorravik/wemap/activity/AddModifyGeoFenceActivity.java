/*
 * Lets the user create or edit a geofence for one device on a Google map, either as a circle or as
 * a polygon of tapped points. In circle mode a fixed circle image sits over the map, and every
 * camera change converts the screen centre and the image's radius into a map position and a
 * distance in metres stored in fenceBean.circle. In polygon mode each map tap adds a vertex and a
 * numbered marker, kept in three parallel lists. Alarm settings come from a choice dialog and from
 * a FenceRecEvent posted by FenceRecTipActivity. saveData sends the whole fence in one GET
 * request, and onSuccess broadcasts a FenceAddModifyEvent and closes the screen.
 */
package com.dorravik.wemap.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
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

import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.AlarmBean;
import com.dorravik.wemap.bean.CircleBean;
import com.dorravik.wemap.bean.FenceBean;
import com.dorravik.wemap.bean.PolygonBean;
import com.dorravik.wemap.event.FenceAddModifyEvent;
import com.dorravik.wemap.event.FenceRecEvent;
import com.dorravik.wemap.tools.AppUtils;
import com.dorravik.wemap.tools.GpsCorrect;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemapnew.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class AddModifyGeoFenceActivity extends BaseActivity implements
		GoogleMap.OnCameraChangeListener,GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,View.OnClickListener,
		GoogleMap.OnMapLoadedCallback{
	
	/**
	 * Null when the MapView yields no map; onCreate then skips all map and form setup.
	 */
	private GoogleMap mGoogleMap;
	
	private String loginId = "";
	
	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_action,click="onClickAction")
	TextView mBarAction;
	@ViewInject(id = R.id.actionbar_home,click="onClickHome")
	ImageView mBarHome;
	
	@ViewInject(id = R.id.fence_name)
	TextView mFenceName;
	@ViewInject(id=R.id.view1,click="onClickFenceName")
	LinearLayout mFenceNameLyt;
	@ViewInject(id=R.id.fence_tip_type)
	TextView mFenceType;
	@ViewInject(id=R.id.view2,click="onClickFenceType")
	LinearLayout mFenceTypeLyt;
	@ViewInject(id=R.id.fence_rec_tip)
	TextView mFenceRec;
	@ViewInject(id=R.id.view3,click="onClickFenceRecTip")
	LinearLayout mFenceRecLyt;
	
	private EditText radiusNameEd;
	
	/**
	 * TYPE_ADD or TYPE_MODIFY, read from the "type" extra (default add); onSuccess uses it to pick
	 * the ADD or MODIFY event state.
	 */
	private int type;
	public final static int TYPE_ADD = 1;//新建 
	public final static int TYPE_MODIFY = 2;//修改
	
	@ViewInject(id=R.id.geomap)
	MapView mMapView;
	@ViewInject(id=R.id.zoom_add,click="onClickAdd")
	ImageView mAdd;
	@ViewInject(id=R.id.zoom_sub,click="onClickSub")
	ImageView mSub;
	@ViewInject(id=R.id.staticCircle)
	ImageView circleImg;
	@ViewInject(id=R.id.circleView)
	RelativeLayout mCircleLyt;
	
	private FenceBean fenceBean = null;
	
	private String deviceId = "";
	
	/**
	 * Circle radius in metres; taken from the stored fence when editing, then overwritten by
	 * calcDistance on every camera change.
	 */
	private int distance = 0;//默认的半径，单位米
	/**
	 * Half the side of the square circle image in pixels, a quarter of the screen width, the same
	 * horizontal offset calcDistance samples for the circle's edge.
	 */
	private double defaultRadius = 0;
	private float defaultZoom = 16;//默认的缩放级别
	
	LatLng  centerLatLng = null;
	
	@ViewInject(id=R.id.tv_radius)
	TextView mTvRadius;
	Circle circleMarker;
	Polygon polygonMarker;
	
	/**
	 * Chosen contact method: 0 SMS, 1 email, 2 call; sent to FenceRecTipActivity and returned
	 * through FenceRecEvent.
	 */
	private int rec_typeIndex = 0;
	/**
	 * Index into rec_Space, the alarm interval in minutes.
	 */
	private int rec_SpaceIndex = 0;
	/**
	 * Index into rec_Max, the alarm count limit.
	 */
	private int rec_MaxIndex =0;
	
	private int tipTypeIndex = 0;
	
	/**
	 * Filled in onCreate; setRecTypeValue writes the chosen entry as a string into alarm.rate, and
	 * initData maps a stored rate back to an index.
	 */
	private int[] rec_Space = new int[4];
	private int[] rec_Max = new int[3];
	
	float maxZoom = 0;
	float minZoom = 0;
	
	@ViewInject(id=R.id.fence_type,click="onClickType")
	TextView mTvType;
	
	/**
	 * 0 is circle mode and 1 is polygon mode; starts from the "fence_type" extra and is sent as
	 * the fence_type parameter.
	 */
	int fenceType = 0;
	
	Drawable drawableOn =null;
	Drawable drawableOff =null;
	/**
	 * markerList, polygonList and pts are parallel: index i in each is the same vertex, so they
	 * must always grow and shrink together.
	 */
	List<Marker> markerList = new ArrayList<Marker>();
	List<PolygonBean> polygonList = new ArrayList<PolygonBean>();
	List<LatLng> pts = new ArrayList<LatLng>();
	
	@ViewInject(id = R.id.tv_hint)
	TextView mHint;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geo_fence_add_modify);
		FinalActivity.initInjectedView(this);
		
		EventBus.getDefault().register(this);
		// These tables must be filled before initData and setRecTypeValue, which read them by
		// index.
		rec_Space[0]=5;
		rec_Space[1]=10;
		rec_Space[2]=15;
		rec_Space[3]=30;
		
		rec_Max[0]=1;
		rec_Max[1]=2;
		rec_Max[2]=3;
		
		drawableOn = getResources().getDrawable(R.drawable.setting_on);
		drawableOff = getResources().getDrawable(R.drawable.setting_off);
		// Bounds are required because setCompoundDrawables, used in drawPolygon and onClickType,
		// draws with the bounds as set.
		drawableOn.setBounds(0, 0, drawableOn.getIntrinsicWidth(), drawableOn.getIntrinsicHeight());
		drawableOff.setBounds(0, 0, drawableOff.getIntrinsicWidth(), drawableOff.getIntrinsicHeight());
		
		// Gets the MapView from the XML layout and creates it
		mMapView.onCreate(savedInstanceState);
		
		// Gets to GoogleMap from the MapView and does initialization stuff
		mGoogleMap = mMapView.getMap();
		if (mGoogleMap != null) {
			mGoogleMap.setOnMapClickListener(this);
			mGoogleMap.setOnMarkerClickListener(this);
			
			mGoogleMap.getUiSettings().setCompassEnabled(false);//指南针，默认为true
			mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);//旋转手势
			mGoogleMap.getUiSettings().setZoomControlsEnabled(false);//默认为true，缩放控件
			
			maxZoom = mGoogleMap.getMaxZoomLevel();
			minZoom = mGoogleMap.getMinZoomLevel();
			
			type = getIntent().getIntExtra("type", TYPE_ADD);
			deviceId = getIntent().getStringExtra("deviceId");
			fenceType = getIntent().getIntExtra("fence_type", 0);
			
			// Editing: rebuild the map state from the passed FenceBean.
			if(type == TYPE_MODIFY){
				fenceBean = (FenceBean)getIntent().getSerializableExtra("fence");
				// Circle mode only when the fence has a circle and the caller asked for type 0;
				// anything else is loaded as a polygon.
				if(fenceBean.circle != null && fenceType == 0){
					// Stored as "lon,lat", so index 1 is latitude; for "116.40,39.91" the centre
					// is lat 39.91, lon 116.40, and bd2gcj takes and returns {lat, lon}.
					String[] lonlat = fenceBean.circle.lonlat.split(",");
					if(fenceBean.map_type.equals("1")){
						double[] gcj = GpsCorrect.bd2gcj( 
								new double[]{Double.parseDouble(lonlat[1]), Double.parseDouble(lonlat[0])});
						centerLatLng = new LatLng(gcj[0], gcj[1]);
					}else{
						centerLatLng = new LatLng(
								Double.parseDouble(lonlat[1]),
								Double.parseDouble(lonlat[0]));
					}
					
					// Integer.parseInt throws on a radius that is not a whole number.
					distance = Integer.parseInt(fenceBean.circle.radius);
					drawCircle();
				}else{
					// Polygon path forces polygon mode even when the extra asked for a circle.
					fenceType = 1;
					LatLng latLnglast = null;
					if(fenceBean.polygon != null&& fenceBean.polygon.size() >0){
						for(int i =0; i<fenceBean.polygon.size(); i++){
							
							PolygonBean polygonBean = fenceBean.polygon.get(i);
							String[] lonlats = polygonBean.lonlat.split(",");
							double lng = Double.parseDouble(lonlats[0]);
							double lat =Double.parseDouble(lonlats[1]);
							LatLng latLng = new LatLng(lat, lng);
							LatLng mapLatLng = null;
							// For map_type "1" the vertex is converted and the bean's lonlat is
							// rewritten to the converted "lon,lat", so saveData sends the same
							// coordinates the map shows, matching its map_type "2".
							if(fenceBean.map_type.equals("1")){
								double[] gcj = GpsCorrect.bd2gcj( 
										new double[]{lat,lng});
								mapLatLng = new LatLng(gcj[0], gcj[1]);
								polygonBean.lonlat = gcj[1]+","+gcj[0];
							}else{
								mapLatLng = latLng;
							}
							polygonList.add(polygonBean);
							pts.add(mapLatLng);
							
							// The marker icon is a rendered layout whose label is the vertex's
							// 1-based order, the list size just after adding.
							LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View view = inflater.inflate(R.layout.map_marker, null);
							TextView tvOrder = (TextView)view.findViewById(R.id.order_tv);
							tvOrder.setText(polygonList.size()+"");
							
							AppUtils.getInstanceUtils(AddModifyGeoFenceActivity.this);
							Bitmap bitmap = AppUtils.getBitmapFromView(view);
							BitmapDescriptor bitDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
							MarkerOptions option = new MarkerOptions()
									.position(mapLatLng)
									.icon(bitDescriptor);
							Marker orderMarker = mGoogleMap.addMarker(option);
							markerList.add(orderMarker);
							latLnglast = mapLatLng;
						}
						// Centres on the last vertex at zoom 12.
						mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
								latLnglast, 12));
					}
					// Runs even with no vertices, so the screen always switches to polygon UI on
					// this path.
					drawPolygon();
				}
			}else{
				// New fence: centre on the app's current location, stored in the same "lon,lat"
				// order.
				fenceBean = new FenceBean();
				CircleBean circleBean;
				if(fenceBean.circle == null){
					circleBean = new CircleBean();
				}else{
					circleBean = fenceBean.circle;
				}
				centerLatLng = new LatLng(App.lat, App.lon);
				circleBean.lonlat = String.valueOf(App.lon)+","+String.valueOf(App.lat);
				fenceBean.circle = circleBean;
			}
			
			// Must follow the fenceBean setup because it reads fenceBean and setRecTypeValue
			// writes fenceBean.alarm.
			initData();
			
			mBarTitle.setText(R.string.safe_region);
			mBarAction.setText(R.string.save);
			
			// For a 1080 px wide screen this is 270, giving a 540 x 540 image centred in its
			// parent.
			defaultRadius = App.mScreenWidth / 4;

			RelativeLayout.LayoutParams lP = new RelativeLayout.LayoutParams(
					(int) defaultRadius * 2, (int) defaultRadius * 2);
			lP.addRule(RelativeLayout.CENTER_IN_PARENT);
			circleImg.setLayoutParams(lP);
			
			loginId = SPUtil.getDefault(this).getId();
			
			// Camera listeners are set only after fenceBean and the form are ready, since
			// onCameraChange writes into fenceBean.circle.
			mGoogleMap.setOnMapLoadedCallback(this);
			mGoogleMap.setOnCameraChangeListener(this);
			
			if(centerLatLng != null){
				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 12));
			}
		}
	}
	
	/**
	 * Below 1000 m shows whole metres; otherwise kilometres as a float, so 1500 shows 1.5 km.
	 */
	private void refreshRadius() {
		if (distance < 1000) {
			mTvRadius.setText(getString(R.string.radius)+distance + getString(R.string.m));
		} else {
			float dis = distance / 1000f;
			mTvRadius.setText(getString(R.string.radius)+dis + getString(R.string.km));
		}
	}
	
	/**
	 * Only an existing alarm fills the form; otherwise the indices stay 0, so the defaults are 5
	 * min and 1 time.
	 */
	private void initData(){
		if(fenceBean!=null && fenceBean.alarm!=null ){
			mFenceName.setText(fenceBean.name);
			
			// alarm_type "1" is enter; any other value is shown as leave.
			if("1".equals(fenceBean.alarm.alarm_type)){//进入
				setTipTypeText(0);
			}else{//离开
				setTipTypeText(1);
			}
			
			// Picks the first non-empty method in the order SMS, email, call; a null field also
			// counts as non-empty here because "".equals(null) is false.
			if(!"".equals(fenceBean.alarm.by_sms)){//短信
				rec_typeIndex = 0;
			}else if(!"".equals(fenceBean.alarm.by_email)){//邮件
				rec_typeIndex = 1;
			}else if(!"".equals(fenceBean.alarm.by_call)){//电话
				rec_typeIndex = 2;
			}
			
			// A stored rate or limit that matches no table entry leaves the index at 0.
			for(int i=0;i<rec_Space.length;i++){
				if(String.valueOf(rec_Space[i]).equals(fenceBean.alarm.rate)){
					rec_SpaceIndex = i;
					break;
				}
			}
			
			for(int i=0;i<rec_Max.length;i++){
				if(String.valueOf(rec_Max[i]).equals(fenceBean.alarm.limit)){
					rec_MaxIndex = i;
					break;
				}
			}
			
		}
		setRecTypeValue();
		refreshRadius();
	}
	
	/**
	 * Builds the label "<interval><min>,<limit><count>" and writes rate and limit into
	 * fenceBean.alarm, creating the alarm if absent; afterwards alarm is non-null, which saveData
	 * relies on.
	 */
	private void setRecTypeValue(){
		StringBuffer value = new StringBuffer("");
		value.append(rec_Space[rec_SpaceIndex]+getString(R.string.date_min));
		value.append(",");
		
		value.append(rec_Max[rec_MaxIndex]+getString(R.string.fence_rec_count));
		
		AlarmBean alarmBean;
		if(fenceBean.alarm == null){
			alarmBean = new AlarmBean();
		}else{
			alarmBean = fenceBean.alarm;
		}
		alarmBean.rate = String.valueOf(rec_Space[rec_SpaceIndex]);
		alarmBean.limit = String.valueOf(rec_Max[rec_MaxIndex]);
		fenceBean.alarm = alarmBean;
		mFenceRec.setText(value.toString());
	}
	
	/**
	 * Radius is in metres; drawn only when a circle fence is loaded for editing.
	 */
	private void drawCircle(){
		circleMarker = mGoogleMap.addCircle(new CircleOptions()
		.center(centerLatLng)
		.radius(distance)
		.strokeWidth(3.0f)
		.strokeColor(Color.rgb(0x9c, 0xd3, 0xcc))
		.fillColor(Color.argb(100, 233, 101, 154)));
	}

	public void onClickHome(View v) {
		// 返回 按钮
		finish();
	}

	public void onClickAction(View v) {
		saveData();
	}

	public void onClickFenceName(View v) {

		showEditNameDialog();
		
	}

	public void onClickFenceType(View v) {

		showTipChooseDialog();
		
	}
	
	public void onClickFenceRecTip(View v){
		showFenceRecTipPage();
	}
	
	/**
	 * The name is taken from the label at save time, so a name typed in the dialog is used only
	 * after its confirm button copied it there.
	 */
	public void saveData(){
		fenceBean.name = mFenceName.getText().toString();
		AjaxParams params = new AjaxParams();
		addParams(params);
		
		params.put("account_id", loginId);
		params.put("device_id", deviceId);
		if(fenceBean!=null){
			params.put("fence_id", fenceBean.fence_id);
		}
		params.put("fence_type", "1");
		params.put("name", fenceBean.name);
		params.put("status", fenceBean.status);

		params.put("alarm_rate", fenceBean.alarm.rate);
		params.put("alarm_limit", fenceBean.alarm.limit);
		params.put("alarm_type", fenceBean.alarm.alarm_type);
		params.put("alarm_by_sms", fenceBean.alarm.by_sms);
		params.put("alarm_by_email", fenceBean.alarm.by_email);
		params.put("alarm_by_call", fenceBean.alarm.by_call);
		params.put("circle_radius", fenceBean.circle.radius);
		params.put("circle_lonlat", fenceBean.circle.lonlat);
		params.put("fence_type", fenceType+"");
		// Vertices go as a JSON array of PolygonBean, each holding "lon,lat".
		if(polygonList.size()>0){
			Gson gson = new Gson();
			String polygonStr = gson.toJson(polygonList);
			params.put("polygon", polygonStr);
		}
		
		params.put("map_type", "2");
		
		// Results are passed to the base activity's mHandler as message codes: 272 on network
		// failure, 4884 on success, 4885 with the server message on a rejected request.
		com.dorravik.wemap.callback.Callback callback = new com.dorravik.wemap.callback.Callback(tag){
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(272);
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(AddModifyGeoFenceActivity.this.tag, "json : " + t);
				if (isSuccess && root!=null) {
					// A new fence gets its id from the response; the bean is then completed so
					// listeners receive the saved fence.
					if(root.has("fence_id")){
						fenceBean.fence_id = root.get("fence_id").getAsString();
					}
					fenceBean.device_id = deviceId;
					fenceBean.fence_type = fenceType;
					// Copied so later edits to polygonList do not change the bean sent in the
					// event.
					fenceBean.polygon = new ArrayList<PolygonBean>(polygonList);
					mHandler.sendEmptyMessage(4884);
				}else{
					Message msg = new Message();
					msg.what = 4885;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		};
		new FinalHttp().get(Server.URL + Server.FENCE_OPER_URL, params, callback);
	}
	
	
	@Override
	public void onSuccess() {
		super.onSuccess();
		FenceAddModifyEvent fenceEvent = new FenceAddModifyEvent();
		if(type ==  TYPE_ADD){
			fenceEvent.state = FenceAddModifyEvent.STATE.ADD;
		}else{
			fenceEvent.state = FenceAddModifyEvent.STATE.MODIFY;
		}
		// Coordinates in fenceBean are now map coordinates, the same map_type "2" that saveData
		// sent.
		fenceBean.map_type = "2";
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
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Function:计算屏幕中心点的经纬度，并把屏幕上的半径换算成米
	 */
	public void calcDistance(){
		// Centre point (width/2, h/2) and edge point (width/4, h/2) are defaultRadius pixels
		// apart; on a 1080 px screen x = 540 and x = 270, 270 px, the drawn circle's radius.
		int mapHeight = mMapView.getHeight();
		int centerWidth = App.mScreenWidth /2;
		int centerHeight = mapHeight /2;
		
		int leftWidth = App.mScreenWidth /4;
		int leftHeight = mapHeight /2;
		
		centerLatLng = mGoogleMap.getProjection().fromScreenLocation(
				new Point(centerWidth, centerHeight));
		LatLng leftLatLng = mGoogleMap.getProjection().fromScreenLocation(
				new Point(leftWidth, leftHeight));
		// Truncated to whole metres; the value also goes into circle.radius for saving.
		distance = (int) toRadiusMeters(centerLatLng, leftLatLng);
		
		CircleBean circleBean;
		if(fenceBean.circle == null){
			circleBean = new CircleBean();
		}else{
			circleBean = fenceBean.circle;
		}
		circleBean.radius = String.valueOf(distance);
		fenceBean.circle = circleBean;
		refreshRadius();
	}
	
	/**
	 * Function:计算两个经纬度之间的距离，作为半径(米)
	 */
	private static double toRadiusMeters(LatLng center, LatLng radius) {
		// Location.distanceBetween writes the distance in metres into result[0].
		float[] result = new float[1];
		Location.distanceBetween(center.latitude, center.longitude,
				radius.latitude, radius.longitude, result);
		return result[0];
	}
	
	private void showEditNameDialog(){
		final View view = LayoutInflater.from(this).inflate(R.layout.add_radius_dialog,null,false);
		final Dialog dialog = new Dialog(this,R.style.plan_dialog);
		dialog.setContentView(view);
		dialog.show();

		TextView tvTitle = (TextView)view.findViewById(R.id.title);
		tvTitle.setText(R.string.fence_name);
		// Kept in a field so onClick's quick-name tags fill the dialog currently open.
		radiusNameEd = (EditText)view.findViewById(R.id.radius_name);
		TextView homeTv = (TextView)view.findViewById(R.id.home);
		TextView company = (TextView)view.findViewById(R.id.company);
		TextView schoolTv = (TextView)view.findViewById(R.id.school);
		
		homeTv.setOnClickListener(this);
		company.setOnClickListener(this);
		schoolTv.setOnClickListener(this);
		
		radiusNameEd.setText("");
		Button cancel_btn = (Button)view.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button confirm_btn = (Button)view.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm only updates the label; nothing is saved until saveData.
				String text = radiusNameEd.getText().toString();
				mFenceName.setText(text);
				dialog.cancel();
			}
		});
	}
	
	private void showTipChooseDialog(){
		// Option order must match setTipTypeText: 0 is enter, 1 is leave.
		String[] args = new String[]{
				getString(R.string.fence_into_tip),
				getString(R.string.fence_leave_tip)};
		showArrayChooseDialog(getString(R.string.fence_tip_type), args, 0, 14);
	}
	
	/**
	 * Index 0 stores alarm_type "1" and index 1 stores "2"; any other index leaves the type
	 * unchanged but still attaches the alarm.
	 */
	private void setTipTypeText(int index){
		AlarmBean alarmBean;
		if(fenceBean.alarm == null){
			alarmBean = new AlarmBean();
		}else{
			alarmBean = fenceBean.alarm;
		}
		switch(index){
		case 0:
			mFenceType.setText(getString(R.string.fence_into_tip));
			alarmBean.alarm_type = "1";
			break;
		case 1:
			mFenceType.setText(getString(R.string.fence_leave_tip));
			alarmBean.alarm_type = "2";
			break;
		}
		
		fenceBean.alarm = alarmBean;
	}
	
	@Override
	public void doArrayDialog(int type, int index) {
		tipTypeIndex = index;
		setTipTypeText(index);
		super.doArrayDialog(type, index);
	}
	
	/**
	 * The chosen values come back as a FenceRecEvent rather than an activity result.
	 */
	private void showFenceRecTipPage(){
		Intent intent = new Intent(this,FenceRecTipActivity.class);
		intent.putExtra("rec_type_index", rec_typeIndex);
		intent.putExtra("rec_space_index", rec_SpaceIndex);
		intent.putExtra("rec_max_index",  rec_MaxIndex);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {//点击了底部快捷输入的Dialog中标签的点击事件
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
		}
	}
	
	/**
	 * EventBus calls this on the main thread; only the field for the chosen method is overwritten,
	 * and the others keep their earlier values.
	 */
	public void onEventMainThread(FenceRecEvent event){
		rec_typeIndex = event.rec_typeIndex;
		rec_SpaceIndex = event.rec_SpaceIndex;
		rec_MaxIndex = event.rec_MaxIndex;
		AlarmBean alarmBean;
		if(fenceBean.alarm == null){
			alarmBean = new AlarmBean();
		}else{
			alarmBean = fenceBean.alarm;
		}
		if(rec_typeIndex == 0){//短信
			alarmBean.by_sms = event.recTypeValue;
		}else if(rec_typeIndex == 1){//邮件
			alarmBean.by_email = event.recTypeValue;
		}else if(rec_typeIndex == 2){//电话
			alarmBean.by_call = event.recTypeValue;
		}
		fenceBean.alarm = alarmBean;
		setRecTypeValue();
	}

	@Override
	public void onMapLoaded() {//地图载入完成的回调
		calcDistance();
	}
	
	/**
	 * Recomputes centre and radius, then stores the centre as "lon,lat" for saving.
	 */
	@Override
	public void onCameraChange(CameraPosition position) {
		calcDistance();
		CircleBean circleBean;
		if(fenceBean.circle == null){
			circleBean = new CircleBean();
		}else{
			circleBean = fenceBean.circle;
		}
		circleBean.lonlat = String.valueOf(centerLatLng.longitude)+","+String.valueOf(centerLatLng.latitude);
		fenceBean.circle = circleBean;
	}
	
	public void onClickAdd(View v){
		// Zoom is truncated before the check, so at 20.6 with a maximum of 21 the test 20 < 21
		// still allows one more step.
		defaultZoom = (int)mGoogleMap.getCameraPosition().zoom;
		if(defaultZoom <maxZoom){
			defaultZoom += 1;
			mGoogleMap.moveCamera(CameraUpdateFactory.zoomIn());
		}else{
			showToast("地图已经缩放到最大！");
		}
	}
	
	public void onClickSub(View v){
		defaultZoom= (int)mGoogleMap.getCameraPosition().zoom;
		if(defaultZoom >minZoom){
			defaultZoom -= 1;
			mGoogleMap.moveCamera(CameraUpdateFactory.zoomOut());
		}else{
			showToast("地图已经缩放到最小！");
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
	
		int size = markerList.size();
		if(size > 0){
			// Only the newest vertex can be removed; removing index size-1 from all three lists
			// keeps them parallel.
			if(marker == markerList.get(size-1)){
				markerList.remove(size-1);
				pts.remove(size-1);
				polygonList.remove(size-1);
				
				marker.remove();
				drawPolygon();
			}else{
				showToast("请先删除后面的标注点");
			}
		}
		// Returning false keeps the map's default marker click behaviour.
		return false;
	}
	
	@Override
	public void onMapClick(LatLng latLng) {
	
		// Taps add vertices only in polygon mode; circle mode ignores them.
		if(fenceType == 1){
			PolygonBean polygonBean = new PolygonBean();
			polygonBean.lonlat = String.valueOf(latLng.longitude+","+latLng.latitude);
			polygonList.add(polygonBean);
			
			pts.add(latLng);
			
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.map_marker, null);
			TextView tvOrder = (TextView)view.findViewById(R.id.order_tv);
			tvOrder.setText(polygonList.size()+"");
			
			AppUtils.getInstanceUtils(AddModifyGeoFenceActivity.this);
			Bitmap bitmap = AppUtils.getBitmapFromView(view);
			BitmapDescriptor bitDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
			MarkerOptions option = new MarkerOptions()
					.position(latLng)
					.icon(bitDescriptor);
			Marker orderMarker = mGoogleMap.addMarker(option);
			markerList.add(orderMarker);
			
			drawPolygon();
		}
	}

	/**
	 * Hides the circle UI, removes the previous shapes, then redraws from pts; with fewer than
	 * three vertices no polygon is drawn.
	 */
	public void drawPolygon(){
		mTvType.setCompoundDrawables(null, null, drawableOn, null);
		mCircleLyt.setVisibility(View.GONE);
		mTvRadius.setVisibility(View.GONE);
		if (circleMarker != null) {
			circleMarker.remove();
		}
		if(polygonMarker !=null){
			polygonMarker.remove();
		}
		mHint.setText("请在地图上点击3个以上(包括3个)的坐标来确认围栏范围");
		if(polygonList !=null && polygonList.size() >=3){
			PolygonOptions polygonOption = new PolygonOptions()
					.addAll(pts).strokeColor(Color.rgb(0x9c, 0xd3, 0xcc))
					.strokeWidth(5).fillColor(Color.argb(100, 233, 101, 154));
			polygonMarker = mGoogleMap.addPolygon(polygonOption);
			
		}
	}
	
	/**
	 * Switching to circle mode throws away every vertex and marker; switching to polygon keeps the
	 * circle data but hides it.
	 */
	public void onClickType(View v){
		if(fenceType != 0){
			mTvType.setCompoundDrawables(null, null, drawableOff, null);
			fenceType = 0;
			mCircleLyt.setVisibility(View.VISIBLE);
			mTvRadius.setVisibility(View.VISIBLE);
			for(int i=0; i<markerList.size(); i++){
				markerList.get(i).remove();
				
			}
			if (polygonMarker != null) {
				polygonMarker.remove();
			}
			pts.clear();
			markerList.clear();
			polygonList.clear();
			mHint.setText("移动和缩放地图来修改中心点和半径");
		}else{
			fenceType = 1;
			drawPolygon();
		}
	}
}
