package com.dorravik.wemap.activity;


/**
 * 报警设置
 */
public class MessageSettingActivity extends BaseActivity {
}
