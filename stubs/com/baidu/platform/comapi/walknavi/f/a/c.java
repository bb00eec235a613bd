// Stand-in for the Baidu walk-navigation icon table: the up and down drawable ids of a route-guide kind ({0, 0} for the invalid kind).
package com.baidu.platform.comapi.walknavi.f.a;

import com.baidu.mapapi.bikenavi.model.RouteGuideKind;
import com.dorravik.wemapnew.R;

public class c {
	public static int[] a(RouteGuideKind kind) {
		if (kind == null || kind == RouteGuideKind.NONE) return new int[] {0, 0};
		return new int[] {R.drawable.fx, R.drawable.location};
	}
}
