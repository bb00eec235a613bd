package com.dorravik.wemap.bean;

import java.io.Serializable;

/**
 * 从机状态
 * @类名： Status.java 
 * @包名：com.dorravik.wemap.bean 
 */
public class Status implements Serializable {

	public String time_zone = "";	//从机所在时区
	public String top_speed = "";	//超速报警最高速度（默认80公里每小时）
	public String power = "";	//电源状态 0：未连接电源  1：仪器和电源连接正常
	public String power_saving = "";	//电池电量状态 0：电池正常  1：电池欠压
	public String acc = ""; //ACC开关状态 0：点火 1：熄火
	public String gps_status = ""; //GPS工作状态 1：GPS正常 0：未定位
	public String call_monitor = ""; //是否正在监听环境状态 0：没有  1：正在监听
	public String overspeed_warn = ""; //超速报警状态 1：已经超速 0：未超速
	public String lowpower_warn = ""; //低电压报警状态 1：断开 0：连接正常
	public String speed = "";	//定位目前速度（单位是公里每小时），如果漫游中无法定位，写入上一次定位的速度 
	public String loop = ""; //电路供电状态，1：断电
	public String is_defend = ""; //设防状态 1：处于设防状态 0：未设防
	public String pet_lamp = ""; //小灯工作状态 1：打开 0：关闭
	public String door_open = ""; //门状态， 0：关闭 1：打开 2：异常
	public String big_lamp = ""; //大灯工作状态 1：打开 0：关闭
	/**
	 * From here down, fields have no initializer and the constructor leaves them null, not empty.
	 */
	public String sos_mode; //是否处于SOS状态， 0：没有 1：SOS中，处于20分钟之内
	public WorkMode work_mode; //从机工作状态WorkMode对象
	
	public String shake_warn; //摇头报警
	public String acc_warn; //高低灵敏度下开门报警
	public String nopower_warn; //停电状态报警
	
	/**
	 * Reassigns the same empty defaults as the field initializers; database reads later overwrite
	 * them with whatever the columns hold, including null.
	 */
	public Status() {
		super();
		time_zone = "";
		top_speed = "";
		power = "";
		power_saving = "";
		acc = "";
		gps_status = "";
		call_monitor = "";
		overspeed_warn = "";
		lowpower_warn = "";
		loop = "";
		speed = "";
		is_defend = "";
		pet_lamp = "";
		door_open = "";
		big_lamp = "";
	}
	
}
