package com.dorravik.wemap.bean;

import java.io.Serializable;

/**
 * 设备
 * @类名： DeviceBean.java 
 * @包名：com.dorravik.wemap.bean 
 */
public class DeviceBean implements Serializable {

	public String device_id;	//终端唯一标识ID
	public String online = "";	//0-离线，1-在线
	public String nick_name = "";	//设备名称
	public String head_icon = "";	//设备头像地址
	public String sim_mobile = "";	//设备SIM卡号码
	public String imei = "";	//设备IMEI号
	public Status status = new Status();	//从机状态
	public Location location = new Location();	//位置
}
