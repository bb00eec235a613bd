// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: a view is measured, laid out and drawn to a bitmap.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public final class BitmapDescriptorFactory {
	/**
	 * Keeps only the id; the real SDK loads the drawable into a bitmap.
	 */
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(null, resId, null);
	}

	public static BitmapDescriptor fromAsset(String name) {
		return new BitmapDescriptor(null, 0, name);
	}

	public static BitmapDescriptor fromBitmap(Bitmap b) {
		return b == null ? null : new BitmapDescriptor(b, 0, null);
	}

	public static BitmapDescriptor fromView(View v) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(spec, spec);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getMeasuredWidth()), Math.max(1, v.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return fromBitmap(b);
	}
}
