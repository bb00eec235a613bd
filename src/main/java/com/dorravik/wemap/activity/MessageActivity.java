package com.dorravik.wemap.activity;


/**
 * 报警消息
 */
public class MessageActivity extends BaseActivity {
}
