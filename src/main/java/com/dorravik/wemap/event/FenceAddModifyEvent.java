/*
 * Carries whether a fence was added or modified, plus its FenceBean.
 */
package com.dorravik.wemap.event;

import com.dorravik.wemap.bean.FenceBean;

/**
 * 围栏添加、修改完成
 */
public class FenceAddModifyEvent {
	public enum STATE {
		ADD, MODIFY
	}

	public STATE state;
	public FenceBean fenceBean;
}
