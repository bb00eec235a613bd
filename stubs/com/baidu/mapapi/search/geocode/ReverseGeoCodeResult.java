// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: an address made from the coordinates (no address server here).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String district = "";
	}

	private final String address;
	private final AddressComponent detail = new AddressComponent();

	ReverseGeoCodeResult(LatLng p) {
		if (p == null) error = ERRORNO.RESULT_NOT_FOUND;
		address = p == null ? null : String.format(Locale.US, "%.5f,%.5f 附近", p.latitude, p.longitude);
	}

	public String getAddress() {
		return address;
	}

	public String getSematicDescription() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return detail;
	}

	public String getBusinessCircle() {
		return "";
	}
}
