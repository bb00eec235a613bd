package com.dorravik.wemap.activity;


/**
 * 注册
 */
public class Register1Activity extends BaseActivity {
}
