/*
 * Shows the service center screen, where one row opens the dialer with the support number and the
 * other opens the website, both taken from string resources.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemapnew.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 服务中心
 */
public class ServiceCenterActivity extends BaseActivity {

	@ViewInject(id = R.id.actionbar_title) TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome") ImageView mBarHome;
	@ViewInject(id = R.id.lyt_phone, click = "onClickPhone") View mLytPhone;
	@ViewInject(id = R.id.lyt_website, click = "onClickWebsite") View mLytWebsite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_center);
		FinalActivity.initInjectedView(this);
		mBarTitle.setText(R.string.service_center);
	}

	public void onClickHome(View v) {
		finish();
	}

	// 拨打客服电话
	public void onClickPhone(View v) {
		// ACTION_DIAL only fills the number into the dialer and does not place the call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.service_phone))));
	}

	// 打开官网
	public void onClickWebsite(View v) {
		// If no app can handle the URL, startActivity throws ActivityNotFoundException.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.service_website))));
	}
}
