package com.dorravik.wemap.activity;

import com.dorravik.wemap.bean.TrackBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹查询
 */
public class DeviceTrackActivity extends BaseActivity {
	public static List<TrackBean> trackList = new ArrayList<TrackBean>();
}
