package com.dorravik.wemap.bean;

import java.io.Serializable;

/**
 * 推送轨迹类
 * @类名： TrackBean.java 
 * @包名：com.dorravik.wemap.bean 
 */
public class TrackBean implements Serializable {

	/**
	 * Held as text: "10" is the newest, and string comparison puts "10" before "9", so compare as
	 * numbers.
	 */
	public String sort;	//必须	数据的时间排序，最新的为10，前面以此类推
	public String speed;	//必须	行驶速度 单位km/h
	public String direct;	//必须	方向 方向范围为0-360度，以正北为0，顺时针计算
	public String times;	//必须	推送数据的产生时间 时间为后台服务器处理后的时间，不属于终端上传时间，格式为2013-01-01 12:00:00
	public String lonlat;	//必须	位置经纬度	格式 lon,lat 编码为wgs84，不加密（经度，纬度）
	public String loc_way;	//必须	定位方式 1：gps定位 2：基站定位 3：wifi定位 4：最后一次定位
	public String bd_lonlat;	//	逆地理位置 格式为百度坐标系 lon,lat 经度，纬度
	public String bds;	//	逆地理位置 拓扑关系如：东,407.1,西
}
