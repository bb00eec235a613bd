// Stand-in for the phone's geocoding service behind android.location.Geocoder (a shadow, part of the host):
// getFromLocation answers one address made from the coordinates, worded as the Baidu GeoCoder stand-in does.
package com.dorravik.wemap;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class HostGeocoder {

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address a = new Address(Locale.getDefault());
		a.setLatitude(latitude);
		a.setLongitude(longitude);
		a.setAddressLine(0, String.format(Locale.US, "%.5f,%.5f 附近", latitude, longitude));
		return Collections.singletonList(a);
	}
}
