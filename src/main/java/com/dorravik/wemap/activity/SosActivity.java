package com.dorravik.wemap.activity;


/**
 * 亲情号码与SOS号码
 */
public class SosActivity extends BaseActivity {
}
