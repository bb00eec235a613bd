/*
 * Turns a Baidu map point into address text and delivers it on the EventBus as an AddressEvent.
 * searchAddress starts an asynchronous reverse geocode with a fresh GeoCoder, stored in mSearch,
 * with this object as the listener. onGetReverseGeoCodeResult then destroys that GeoCoder and
 * posts the event. A null point or a failed search posts the failure text instead.
 */
package com.dorravik.wemap.tools;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dorravik.wemap.event.AddressEvent;

import de.greenrobot.event.EventBus;

public class MyGeoCoder implements OnGetGeoCoderResultListener{
	GeoCoder mSearch = null;
	private static MyGeoCoder myGeoCoder = null;
	
	
	public static MyGeoCoder getInstance() {
		if(myGeoCoder == null) {
			myGeoCoder = new MyGeoCoder();
		}
		return myGeoCoder;
	}
	public void searchAddress(LatLng ptCenter) {
		
		
		// A null point never reaches the geocoder, and the failure event is posted at once on the
		// calling thread.
		if(ptCenter == null) {
			AddressEvent addressEvent = new AddressEvent();
			addressEvent.address = "位置获取失败";
			EventBus.getDefault().post(addressEvent);
			return;
		}
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(ptCenter));
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		AddressEvent addressEvent = new AddressEvent();
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			addressEvent.address= "位置获取失败";
		} else {
			
			String address = result.getAddress() ;
			
			String str3 = result.getAddressDetail().district ;
			// Only the full address is used, with a semicolon added, so an address A becomes "A;".
			addressEvent.address= address +";";
		}
		// The GeoCoder is released before the event is posted, so each new searchAddress call
		// builds its own instance.
		mSearch.destroy();
		EventBus.getDefault().post(addressEvent);
	}
	

}
