// Stand-in for Google Play services maps' Marker: a point the map keeps until removed or cleared.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Object> owner;
	private final LatLng position;
	private final String title, snippet;

	public Marker(List<Object> owner, MarkerOptions o) {
		this.owner = owner;
		position = o.position;
		title = o.title;
		snippet = o.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void remove() {
		owner.remove(this);
	}
}
