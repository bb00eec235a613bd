/*
 * Builds two NumberPickers in code inside a horizontal layout, hour on the left and minute on the
 * right, both starting at the current time. Each picker reports to this view, which passes both
 * current values to the single listener.
 */
package com.dorravik.wemap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 时分选择控件：小时(0-23)与分钟(0-59)两个滚轮，初始为当前时间
 */
public class TimePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

	public interface OnChangeListener {
		void onChange(int hourOfDay, int minute);
	}

	private NumberPicker mHour;
	private NumberPicker mMinute;
	private OnChangeListener mListener;

	public TimePicker(Context context) {
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		Calendar now = Calendar.getInstance();
		mHour = addPicker(context, 23, now.get(Calendar.HOUR_OF_DAY));
		mMinute = addPicker(context, 59, now.get(Calendar.MINUTE));
	}

	private NumberPicker addPicker(Context context, int max, int value) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(0);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setOnValueChangedListener(this);
		addView(picker);
		return picker;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Whichever picker moved, both values are read fresh, so the listener always gets the full
		// current hour and minute.
		if (mListener != null) {
			mListener.onChange(getHourOfDay(), getMinute());
		}
	}

	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	public int getHourOfDay() {
		return mHour.getValue();
	}

	public int getMinute() {
		return mMinute.getValue();
	}
}
