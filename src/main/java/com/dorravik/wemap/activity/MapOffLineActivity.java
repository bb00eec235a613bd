/*
 * Offline-map screen that reuses the SOS settings layout, hides the action-bar action button, sets
 * its own title and closes when the home button is pressed.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemapnew.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 离线地图
 */
public class MapOffLineActivity extends BaseActivity{
	
	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(click = "onClickAction", id = R.id.actionbar_action)
	TextView mBarAction;
	@ViewInject(click = "onClickHome", id = R.id.actionbar_home)
	ImageView mBarHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is shared with the SOS settings screen, so the action button has to be hidden
		// in initView.
		setContentView((R.layout.activity_sos_settings_));
		FinalActivity.initInjectedView(this);
		initView();
	}
	
	private void initView() {
		mBarAction.setVisibility(View.GONE);
		mBarTitle.setText(R.string.map_offline);
	}
	
	public void onClickHome(View view) {
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
