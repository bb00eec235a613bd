// Stand-in for the Baidu map SDK's Overlay: something kept on a BaiduMap until removed.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
	BaiduMap map;
	Bundle extraInfo;

	public void remove() {
		if (map != null) map.remove(this);
		map = null;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
