// Stand-in for the Baidu map SDK's Stroke: an outline width and colour.
package com.baidu.mapapi.map;

public final class Stroke {
	public final int strokeWidth, color;

	public Stroke(int width, int color) {
		strokeWidth = width;
		this.color = color;
	}
}
