// Stand-in for the Baidu map SDK's UiSettings: gesture and compass switches (nothing is drawn).
package com.baidu.mapapi.map;

public class UiSettings {
	public void setCompassEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}
}
