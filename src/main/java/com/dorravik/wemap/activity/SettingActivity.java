package com.dorravik.wemap.activity;


/**
 * 系统设置
 */
public class SettingActivity extends BaseActivity {
}
