// Stand-in for Google Play services maps' StreetViewPanoramaView (a renderer): an empty view holding its options.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class StreetViewPanoramaView extends FrameLayout {
	private final StreetViewPanoramaOptions options;

	public StreetViewPanoramaView(Context context, StreetViewPanoramaOptions options) {
		super(context);
		this.options = options;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
