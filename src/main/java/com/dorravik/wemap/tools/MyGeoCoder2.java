/*
 * Looks up an address for a Baidu map point through the Baidu cloud search service and posts it on
 * the EventBus as an AddressEvent. searchAddress registers this object with CloudManager, fills
 * the shared CloudRgcInfo with table 145801 and the point as "lat,lng", and starts rgcSearch.
 * onGetSearchResult builds the address text from up to two POI addresses. The other two callbacks
 * do nothing.
 */
package com.dorravik.wemap.tools;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.cloud.CloudRgcInfo;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.model.LatLng;
import com.dorravik.wemap.event.AddressEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyGeoCoder2 implements CloudListener{
	private static MyGeoCoder2 myGeoCoder = null;
	/**
	 * One CloudRgcInfo is reused for every search, so each call overwrites the fields of the
	 * previous request.
	 */
	CloudRgcInfo info = null;
	
	public MyGeoCoder2() {
		info = new CloudRgcInfo();	
	}
	
	public static MyGeoCoder2 getInstance() {
		if(myGeoCoder == null) {
			myGeoCoder = new MyGeoCoder2();
		}
		return myGeoCoder;
	}
	public void searchAddress(LatLng ptCenter) {

		if (ptCenter == null) {
			AddressEvent addressEvent = new AddressEvent();
			addressEvent.address = "位置获取失败";
			EventBus.getDefault().post(addressEvent);
			return;
		}
		// 初始化搜索模块，注册事件监听
		CloudManager.getInstance().init(this);
		info.geoTableId = 145801;
		// Latitude comes first, so a point at lat 39.9, lng 116.4 gives "39.9,116.4".
		info.location = ptCenter.latitude + "," + ptCenter.longitude;
		CloudManager.getInstance().rgcSearch(info);
	}

	@Override
	public void onGetCloudRgcResult(CloudRgcResult rmult, int arg1) {
		
	}

	@Override
	public void onGetDetailSearchResult(DetailSearchResult arg0, int arg1) {

	}

	@Override
	public void onGetSearchResult(CloudSearchResult cResult, int arg1) {

		AddressEvent addressEvent = new AddressEvent();

		// A null result or a null list posts the failure text.
		if (cResult == null || cResult.poiList == null) {
			addressEvent.address = "位置获取失败";
			EventBus.getDefault().post(addressEvent);
		}else {
			
			StringBuffer strBuffer = new StringBuffer("");
			List<CloudPoiInfo> poiList = cResult.poiList;
			// An empty list posts the event without setting address.
			if (poiList != null && poiList.size() > 0) {
				
				for (int i = 0; i < poiList.size()&& i < 2; i++) {
					String address = poiList.get(i).address;
					
					// The first address always starts the text, followed by a semicolon.
					if (i == 0) {
						strBuffer.append(address);
						strBuffer.append(";");
					}
					else {
						// The second address goes in front if it holds a province mark, or a city
						// mark while the text so far has neither; otherwise it is appended.
						// Example: first "朝阳路1号", second "北京市" gives "北京市;朝阳路1号;".
						if(address.contains("省")) {
							strBuffer.insert(0, ";");
							strBuffer.insert(0, address);
						} else if(!strBuffer.toString().contains("省") && !strBuffer.toString().contains("市")&& address.contains("市")) {
							strBuffer.insert(0, ";");
							strBuffer.insert(0, address);
						}else {
							strBuffer.append(address);
							strBuffer.append(";");
						}
					}
					
				}
				addressEvent.address = strBuffer.toString();
			}
			//当获取结果后
			EventBus.getDefault().post(addressEvent);
			// On this branch CloudManager is destroyed only after the event has been posted.
			CloudManager.getInstance().destroy();
		}

		
	}

}
