// Stand-in for the Baidu map SDK's BitmapDescriptor: keeps a bitmap, a drawable id or an asset name.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	final Bitmap bitmap;
	final int resId;
	final String asset;

	BitmapDescriptor(Bitmap bitmap, int resId, String asset) {
		this.bitmap = bitmap;
		this.resId = resId;
		this.asset = asset;
	}
}
