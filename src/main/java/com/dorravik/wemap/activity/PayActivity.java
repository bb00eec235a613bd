package com.dorravik.wemap.activity;


/**
 * 充值
 */
public class PayActivity extends BaseActivity {
}
