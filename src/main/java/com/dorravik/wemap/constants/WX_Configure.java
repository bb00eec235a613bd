package com.dorravik.wemap.constants;

/**
 * 微信生成订单 配置信息
 * @类名： WX_Configure.java 
 * @包名：com.dorravik.wemap.constants 
 */
public class WX_Configure {
	
	// 微信开放平台APP_ID
	public static  String APP_ID = "YOUR_WECHAT_APP_ID";
	// 商户平台的 partner id
	public static final String PARTNER_ID = "YOUR_PARTNER_ID";

	
}
