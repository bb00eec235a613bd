package com.dorravik.wemap.activity;


/**
 * 服务中心
 */
public class ServiceCenterActivity extends BaseActivity {
}
