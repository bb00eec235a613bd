package com.dorravik.wemap.bean;

import java.io.Serializable;

/**
 * 围栏类型为 多边形时，多边形中的经纬度 数据
 * @类名： PolygonBean.java 
 * @包名：com.dorravik.wemap.bean 
 */
public class PolygonBean implements Serializable{

	/**
	 * One vertex per instance; a polygon fence needs three or more of these.
	 */
	public String lonlat;	//必须	围栏坐标
	
	public PolygonBean() {
		super();
	}

	public String getLonlat() {
		return lonlat;
	}

	public void setLonlat(String lonlat) {
		this.lonlat = lonlat;
	}
	
	
}
