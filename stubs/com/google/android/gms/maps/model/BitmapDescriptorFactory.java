// Stand-in for Google Play services maps' BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Works before MapsInitializer is called, unlike the real factory, which throws.
 */
public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId, null);
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(0, bitmap);
	}
}
