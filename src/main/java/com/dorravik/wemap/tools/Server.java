/*
 * Holds the server base address and the relative path for each service call. A request address is
 * URL followed by a path, as in VersionUpdate with URL + VERSION_UPDATE_URL. Every path has the
 * form number/s1.
 */
package com.dorravik.wemap.tools;

public class Server {

	/**
	 * 基本地址
	 */
	public final static String BASE_URL =  "https://app.tracker.example/android/";//正式
	public final static String TEST_URL =  "http://203.0.113.10:9001/android/";
	/**
	 * The JVM system property wemap.server overrides the base and is read once, when the class is
	 * initialized; without it BASE_URL is used. Paths are appended directly, so an override has to
	 * end in a slash as BASE_URL does.
	 */
	public final static String URL =  System.getProperty("wemap.server", BASE_URL);
	public final static String LOGIN_URL = "1/s1";//登录
	public final static String DEVICE_DETAIL_URL = "2/s1";//设备详情
	public final static String DEVICE_LIST_URL = "3/s1";//设备列表
	public final static String DEVICE_ADD_URL = "4/s1";//添加设备
	public final static String DEVICE_DEL_URL = "5/s1";//删除设备
	public final static String DEVICE_CONTROL_URL = "6/s1";//设备控制
	public final static String DEVICE_PARAMS_URL = "7/s1";//设备高级设置
	public final static String MESSAGE_LIST_URL = "8/s1";// 消息列表
	public final static String FAMILY_NUM_URL = "9/s1";// 添加家庭成员号码
	public final static String SOS_NUM_URL = "10/s1";// 添加SOS号码
	public final static String FENCE_LIST_URL = "11/s1";//学校围栏列表
	public final static String FENCE_OPER_URL = "12/s1";
	public final static String FENCE_STATE_OPER_URL = "13/s1";//学校围栏状态操作
	public final static String TRACK_QUERY_URL = "14/s1";//设备轨迹
	public final static String VERSION_UPDATE_URL = "15/s1";//版本更新
	public final static String MODIFY_PWD_URL = "17/s1";//修改密码
	public final static String DEL_MESSAGE_URL = "18/s1";//删除消息
	public final static String REGISTER_URL = "25/s1";//注册
	public final static String ALARM_QUERY_URL = "19/s1";//查询报警设置
	public final static String ALARM_SETTING_URL = "20/s1";//报警设置
	public final static String RESET_PWD_URL = "26/s1";//重置密码
	public final static String QUERY_DEVICE_PAGE_URL = "28/s1";//分页查询设备
	/**
	 * WX_PAY_URL and WECHAT_PAY hold the same path, so either constant reaches the same service.
	 */
	public final static String WX_PAY_URL = "29/s1";//微信充值
	public final static String WECHAT_PAY = "29/s1";//微信支付
	public static final String VOICE_LIST = "30/s1";//语音列表数据查询
	public static final String VOICE_SEND = "31/s1";//语音发送设备
	public static final String WX_PAY_RESULT = "32/s1";//充值结果查询
}
