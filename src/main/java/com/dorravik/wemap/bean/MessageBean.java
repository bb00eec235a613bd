package com.dorravik.wemap.bean;

import java.io.Serializable;

/**
 * 报警消息
 * @类名： MessageBean.java 
 * @包名：com.dorravik.wemap.bean 
 */
public class MessageBean implements Serializable {

	public String id;	//消息ID
	public String device_id;	//设备ID
	public String nick_name;	//设备名称
	public String t;	//时间 毫秒
	public String c;	//类型 1围栏 2低电 3超速 4SOS 5ACC 6震动 7断电
	public String msg;	//内容
}
