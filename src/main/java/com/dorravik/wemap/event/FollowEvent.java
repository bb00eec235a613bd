/*
 * Carries only a start or stop state for following.
 */
package com.dorravik.wemap.event;

/**
 * 开始、停止跟踪
 */
public class FollowEvent {
	public enum STATE {
		FOLLOW_START, FOLLOW_STOP
	}

	public STATE state;
}
