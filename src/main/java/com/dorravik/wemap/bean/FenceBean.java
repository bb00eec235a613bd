package com.dorravik.wemap.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 电子围栏类
 * @类名： FenceBean.java 
 * @包名：com.dorravik.wemap.bean 
 */
public class FenceBean implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	public static final long serialVersionUID = -2869442138791120978L;
	public String device_id;//必须	终端唯一标识ID
	public String fence_id = "";//必须	围栏唯一标识符，修改、删除围栏时用到
	public String name;	 //必须	围栏标签
	public String status="1"; //必须	围栏激活状态 0：屏蔽 1：激活 ，默认激活
	public String map_type="1";//必须	围栏数据采用的地图。0：百度地图 1：谷歌地图 与系统默认地图一致
	public int fence_type=0;//必须	围栏类型 0:圆形，1:多边形	
	/**
	 * Which of circle or polygon is used follows fence_type; this class does not enforce that the
	 * other stays empty.
	 */
	public CircleBean circle; //		圆形，fence_type=0 时必须 围栏数据采用的地图。
	public ArrayList<PolygonBean> polygon;//		多边形， fence_type=1 时必填 多边形数组，三个数组成多边形以上。
	public AlarmBean alarm;//		报警模式	
}
