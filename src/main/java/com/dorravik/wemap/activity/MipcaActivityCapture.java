package com.dorravik.wemap.activity;


/**
 * 二维码扫描
 */
public class MipcaActivityCapture extends BaseActivity {
}
