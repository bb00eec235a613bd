// Stand-in for the Baidu location SDK's LocationClientOption: coordinate type (default gcj02) and scan span in ms.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

	String coorType = "gcj02";
	int scanSpan;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setScanSpan(int ms) {
		scanSpan = ms;
	}

	public void setOpenGps(boolean open) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}

	public void setIsNeedAddress(boolean need) {
	}
}
