package com.dorravik.wemap.activity;


/**
 * 百度街景
 */
public class BaiduStreetScapeActivity extends BaseActivity {
}
