package com.dorravik.wemap.activity;


/**
 * 谷歌地图跟踪
 */
public class DeviceGeoFollowActivity extends BaseActivity {
}
