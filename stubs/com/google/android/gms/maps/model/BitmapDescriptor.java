// Stand-in for Google Play services maps' BitmapDescriptor: a marker image from a resource or a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	public final int resId;
	public final Bitmap bitmap;

	BitmapDescriptor(int resId, Bitmap bitmap) {
		this.resId = resId;
		this.bitmap = bitmap;
	}
}
