/*
 * Adds icon markers to a Baidu map through one process-wide instance created by getDefault.
 */
package com.dorravik.wemap.tools;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.dorravik.wemapnew.R;

public class MapUtil {

	@SuppressWarnings("unused")
	private static final String TAG = MapUtil.class.getSimpleName();

	private static MapUtil mapUtil = null;
	private Context context;

	private MapUtil(Context context) {
		this.context = context;
	}

	/**
	 * The first caller's Context is kept, and the Context passed in any later call is ignored.
	 */
	public static MapUtil getDefault(Context context) {
		if (mapUtil == null) {
			mapUtil = new MapUtil(context);
		}
		return mapUtil;
	}

	/**
	 * 在地图上指定位置添加标注
	 * 
	 * @param point
	 */
	public MarkerOptions addMarker(LatLng point, BaiduMap mBaiduMap) {
		// -1 is the sentinel value that selects the default location drawable.
		return addMarker(point, mBaiduMap, -1);
	}

	/**
	 * 在地图上指定位置添加标注
	 * 
	 * @param point
	 */
	public MarkerOptions addMarker(LatLng point, BaiduMap mBaiduMap, int res) {

		MarkerOptions option = null;
		// With a null map nothing is drawn and null is returned. Otherwise the options that were
		// added as an overlay are returned, so the caller can reuse them.
		if (mBaiduMap != null) {
			BitmapDescriptor bitmap;
			if (res == -1) {
				 bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.location);
			}else {
				 bitmap = BitmapDescriptorFactory
						.fromResource(res);
			}
			option = new MarkerOptions().position(point).icon(bitmap);
			mBaiduMap.addOverlay(option);
		}
		return option;
	}
}
