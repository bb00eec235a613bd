// Stand-in for the Baidu map SDK's OverlayOptions: a builder the map turns into an Overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay newOverlay();
}
