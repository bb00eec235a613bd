package com.dorravik.wemap.bean;

import java.io.Serializable;

/**
 * 圆形围栏
 * @类名： CircleBean.java 
 * @包名：com.dorravik.wemap.bean 
 */
public class CircleBean implements Serializable {

	public String lonlat;	//圆心 经度,纬度
	public String radius;	//半径（单位：米）
}
