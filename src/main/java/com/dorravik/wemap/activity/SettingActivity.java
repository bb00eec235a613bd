/*
 * Shows and edits the local settings: map provider and two refresh intervals, plus about and
 * logout. The values live in SPUtil under "map", "listen_date" and "follow_date". Each row opens a
 * single-choice dialog whose type constant tells doArrayDialog which key to write, after which
 * showValues redraws all three labels. Logout is confirmed first and then handled in
 * doOperationDialog.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew.R;

import java.util.Arrays;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 系统设置
 */
public class SettingActivity extends BaseActivity {

	@ViewInject(id = R.id.actionbar_title) TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome") ImageView mBarHome;
	@ViewInject(id = R.id.lyt_map, click = "onClickMap") View mLytMap;
	@ViewInject(id = R.id.lyt_listen, click = "onClickListen") View mLytListen;
	@ViewInject(id = R.id.lyt_follow, click = "onClickFollow") View mLytFollow;
	@ViewInject(id = R.id.about, click = "onClickAbout") TextView mAbout;
	@ViewInject(id = R.id.logout_btn, click = "onClickLogout") View mLogout;
	@ViewInject(id = R.id.map_value) TextView mMapValue;
	@ViewInject(id = R.id.listen_value) TextView mListenValue;
	@ViewInject(id = R.id.follow_value) TextView mFollowValue;

	/**
	 * Dialog types; TYPE_LOGOUT goes with the confirm dialog and the others with the choice
	 * dialog.
	 */
	static final int TYPE_MAP = 1, TYPE_LISTEN = 2, TYPE_FOLLOW = 3, TYPE_LOGOUT = 4;

	SPUtil sp;
	/**
	 * Interval choices from resources. The stored value is the raw entry, and labels adds the unit
	 * suffix only for display.
	 */
	String[] listenDates, followDates;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		FinalActivity.initInjectedView(this);
		mBarTitle.setText(R.string.tab_system);
		sp = SPUtil.getDefault(this);
		listenDates = getResources().getStringArray(R.array.listen_dates);
		followDates = getResources().getStringArray(R.array.follow_dates);
		showValues();
	}

	private void showValues() {
		// mapIndex reduces the stored value to 0 or 1, so an unset or unknown value shows the
		// first entry.
		mMapValue.setText(maps()[mapIndex()]);
		mListenValue.setText(sp.getValue("listen_date") + getString(R.string.ss));
		mFollowValue.setText(sp.getValue("follow_date") + getString(R.string.ss));
	}

	private String[] maps() {
		// The stored map value is the label text itself in the current language, which is why
		// mapIndex and FenceActivity accept both the English and the Chinese Google label.
		return new String[] { getString(R.string.baidu_map), getString(R.string.google_map) };
	}

	private int mapIndex() {
		String mapType = sp.getValue("map");
		return "Google Map".equals(mapType) || "谷歌地图".equals(mapType) ? 1 : 0;
	}

	// 列表显示为“N秒”
	private String[] labels(String[] values) {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = values[i] + getString(R.string.ss);
		return result;
	}

	public void onClickHome(View v) {
		finish();
	}

	public void onClickMap(View v) {
		showArrayChooseDialog(getString(R.string.map_type), maps(), mapIndex(), TYPE_MAP);
	}

	public void onClickListen(View v) {
		showArrayChooseDialog(getString(R.string.map_refresh), labels(listenDates),
				Arrays.asList(listenDates).indexOf(sp.getValue("listen_date")), TYPE_LISTEN);
	}

	public void onClickFollow(View v) {
		showArrayChooseDialog(getString(R.string.follow_refresh), labels(followDates),
				Arrays.asList(followDates).indexOf(sp.getValue("follow_date")), TYPE_FOLLOW);
	}

	public void onClickAbout(View v) {
		startActivity(new Intent(this, AboutActivity.class));
	}

	public void onClickLogout(View v) {
		showOperationRemindDialog(-1, R.string.logout_hint, TYPE_LOGOUT);
	}

	@Override
	public void doArrayDialog(int type, int checkIndex) {
		// A negative index leaves every setting unchanged and skips the redraw.
		if (checkIndex < 0)
			return;
		if (type == TYPE_MAP)
			sp.setValue("map", maps()[checkIndex]);
		else if (type == TYPE_LISTEN)
			sp.setValue("listen_date", listenDates[checkIndex]);
		else if (type == TYPE_FOLLOW)
			sp.setValue("follow_date", followDates[checkIndex]);
		showValues();
	}

	@Override
	public void doOperationDialog(int dialogType) {
		// 退出登录：清除登录信息和设备，回到登录界面
		SPUtil.getDefault(this).clearLoginInfo();
		// The login info and the device list are cleared before exitApp, and then the login screen
		// is started.
		App.clearDeviceList();
		App.exitApp();
		startActivity(new Intent(this, LoginActivity.class));
	}
}
