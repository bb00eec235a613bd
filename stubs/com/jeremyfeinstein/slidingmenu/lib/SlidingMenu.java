// Stand-in for the SlidingMenu library: wraps the activity's content and holds a hidden secondary menu shown on demand.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0, RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private int mode = LEFT, touchModeAbove, shadowWidth, shadowRes, secondaryShadowRes, behindOffset;
	private float fadeDegree;
	private View secondary;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadowRes = resId;
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadowRes = resId;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float f) {
		fadeDegree = f;
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = root.getChildAt(0);
		if (content != null) {
			root.removeView(content);
			addView(content);
		}
		root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setSecondaryMenu(int layoutRes) {
		if (secondary != null)
			removeView(secondary);
		secondary = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT);
		lp.leftMargin = behindOffset;
		secondary.setVisibility(GONE);
		addView(secondary, lp);
	}

	public void showSecondaryMenu() {
		if (secondary != null) {
			secondary.setVisibility(VISIBLE);
			secondary.bringToFront();
		}
	}

	// A tap on the uncovered strip of content closes an open menu, as the real one does.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (secondary != null && secondary.getVisibility() == VISIBLE && ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getX() < secondary.getLeft()) {
			secondary.setVisibility(GONE);
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
