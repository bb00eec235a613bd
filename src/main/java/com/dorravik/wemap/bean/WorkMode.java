package com.dorravik.wemap.bean;

import java.io.Serializable;

/**
 * 从机工作模式
 * @类名： WorkMode.java 
 * @包名：com.dorravik.wemap.bean 
 */
public class WorkMode implements Serializable {

	public String mode = "";	//1：正常模式 2：普通省电模式 3：长续航模式
	public String work_time = "";	//开机时间 HHmm
	public String sleep = "";	//工作时间 分钟
}
