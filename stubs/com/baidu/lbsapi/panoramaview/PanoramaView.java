// Stand-in for the Baidu panorama view: no imagery; shows the position it was given as text.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class PanoramaView extends TextView {
	public PanoramaView(Context context) {
		super(context);
	}

	public PanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPanorama(double lon, double lat) {
		setText(String.format(Locale.US, "%.6f,%.6f", lon, lat));
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
	}
}
