// Stand-in for Google Play services maps' MapView (a renderer): holds one GoogleMap, turns taps and drags into map events.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Only one-finger taps and drags are handled, with no pinch, double-tap zoom or fling as in the
 * real view, and the lifecycle methods do nothing.
 */
public class MapView extends FrameLayout {
	private final GoogleMap map = new GoogleMap(this);
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GoogleMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (r > l && b > t)
			map.laidOut();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = e.getX();
			downY = lastY = e.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(e.getX() - downX, e.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
				dragging = true;
			if (dragging) {
				map.pan(e.getX() - lastX, e.getY() - lastY);
				lastX = e.getX();
				lastY = e.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging)
				map.cameraChanged();
			else
				map.tap(e.getX(), e.getY());
			break;
		}
		return true;
	}
}
