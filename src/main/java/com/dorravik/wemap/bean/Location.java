package com.dorravik.wemap.bean;

import java.io.Serializable;

/**
 * 设备位置
 * @类名： Location.java 
 * @包名：com.dorravik.wemap.bean 
 */
public class Location implements Serializable {

	public String lonlat = "";	//GPS坐标点 lon,lat
	public String bd_lonlat = "";	//百度坐标点 lon,lat
	public String loc_way = "";	//定位方式 1-GPS(卫星)，2-LBS(基站)，3-WIFI
	public String bds = "";	//1：北斗定位
	public String speed = "";	//速度 km/h
	public String time;	//上报时间 毫秒
	public String address = "";	//地址
	public String direct = "";	//方向
}
