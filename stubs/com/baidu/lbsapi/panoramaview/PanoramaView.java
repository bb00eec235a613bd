// Stand-in for the Baidu panorama view: no imagery; shows the position it was given as text.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class PanoramaView extends TextView {
	private double[] position;

	public PanoramaView(Context context) {
		super(context);
	}

	public PanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPanorama(double lon, double lat) {
		position = new double[] {lon, lat};
		setText(String.format(Locale.US, "%.6f,%.6f", lon, lat));
	}

	/** {lon, lat} last shown, or null. */
	public double[] getPanorama() {
		return position == null ? null : position.clone();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
	}
}
