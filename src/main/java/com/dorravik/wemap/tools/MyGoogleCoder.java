/*
 * Reverse-geocodes a LatLng on a fresh thread per call and posts one AddressEvent to the default
 * EventBus each time. The event holds either the joined address lines or a fixed failure text.
 * init must run first, or geocoder stays null and every search posts the failure text.
 */
package com.dorravik.wemap.tools;

import android.location.Address;
import android.location.Geocoder;

import com.dorravik.wemap.event.AddressEvent;
import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 谷歌地图反地址解析：后台线程调用Geocoder，结果以AddressEvent发出
 */
public class MyGoogleCoder {

	private static MyGoogleCoder myGoogleCoder = null;
	private static Geocoder geocoder = null;

	public static MyGoogleCoder getInstance() {
		if (myGoogleCoder == null) {
			myGoogleCoder = new MyGoogleCoder();
		}
		return myGoogleCoder;
	}

	/**
	 * 由Application创建Geocoder
	 */
	public static void init(android.content.Context context) {
		geocoder = new Geocoder(context.getApplicationContext());
	}

	public void searchAddress(final LatLng latLng) {
		new Thread() {
			@Override
			public void run() {
				AddressEvent addressEvent = new AddressEvent();
				// Set before the lookup, so a null input, an empty result or a thrown exception
				// all still post this text.
				addressEvent.address = "位置获取失败";
				try {
					List<Address> list = latLng == null || geocoder == null ? null
							: geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
					if (list != null && list.size() > 0) {
						Address address = list.get(0);
						StringBuilder sb = new StringBuilder();
						// Lines are joined with no separator, and an address with no lines (max
						// index -1) yields an empty string.
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							sb.append(address.getAddressLine(i));
						}
						addressEvent.address = sb.toString();
					}
				} catch (Exception e) {
					LogUtil.e("MyGoogleCoder", "geocode failed : " + e);
				}
				EventBus.getDefault().post(addressEvent);
			}
		}.start();
	}
}
