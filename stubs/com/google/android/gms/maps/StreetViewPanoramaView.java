// Stand-in for Google Play services maps' StreetViewPanoramaView (a renderer): an empty view whose panorama starts at the options' position.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class StreetViewPanoramaView extends FrameLayout {
	private final StreetViewPanorama panorama;

	public StreetViewPanoramaView(Context context, StreetViewPanoramaOptions options) {
		super(context);
		panorama = new StreetViewPanorama(options.getPosition());
	}

	public StreetViewPanorama getStreetViewPanorama() {
		return panorama;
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
