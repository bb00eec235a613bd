package com.dorravik.wemap.activity;


/**
 * 超速阀值与回报频率选择
 */
public class DataAdapterActivity extends BaseActivity {
}
