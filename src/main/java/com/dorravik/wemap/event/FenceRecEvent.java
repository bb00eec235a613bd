/*
 * Carries three chosen list indexes and a reminder-type text, which is empty by default.
 */
package com.dorravik.wemap.event;

/**
 * 围栏提醒类型、频率、次数
 */
public class FenceRecEvent {
	public int rec_typeIndex;
	public int rec_SpaceIndex;
	public int rec_MaxIndex;
	public String recTypeValue = "";
}
