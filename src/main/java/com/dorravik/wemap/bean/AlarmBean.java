package com.dorravik.wemap.bean;

import java.io.Serializable;

/**
 * 围栏报警模式
 * @类名： AlarmBean.java 
 * @包名：com.dorravik.wemap.bean 
 */
public class AlarmBean implements Serializable {

	public String alarm_type = "";	//1：进 2：出
	public String by_sms = "";	//提醒类型 短信，空为关闭
	public String by_email = "";	//提醒类型 邮件，空为关闭
	public String by_call = "";	//提醒类型 电话，空为关闭
	public String rate = "";	//提醒频率 分钟
	public String limit = "";	//最大提醒次数
}
