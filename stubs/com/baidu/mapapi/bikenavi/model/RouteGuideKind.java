// Stand-in for the Baidu navigation SDK's route-guide kinds; the first is the invalid one.
package com.baidu.mapapi.bikenavi.model;

public enum RouteGuideKind {
	NONE, STRAIGHT, RIGHT_FRONT, RIGHT, RIGHT_BACK, BACK, LEFT_BACK, LEFT, LEFT_FRONT, RING_IN, RING_OUT, DESTINATION
}
