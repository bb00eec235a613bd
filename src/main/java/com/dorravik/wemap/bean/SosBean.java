/*
 * Holds three SOS number fields and copies them into list on demand.
 */
package com.dorravik.wemap.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * SOS号码
 * @类名： SosBean.java 
 * @包名：com.dorravik.wemap.bean 
 */
public class SosBean implements Serializable {

	public String sos1 = "";
	public String sos2 = "";
	public String sos3 = "";
	public int count;	//号码个数
	public List<String> list = new ArrayList<String>();	//号码列表

	/**
	 * 把号码放入列表并计数
	 */
	public void toList() {
		// Clearing first stops repeat calls from piling up, and blank numbers are still added, so
		// count always ends at 3.
		list.clear();
		list.add(sos1);
		list.add(sos2);
		list.add(sos3);
		count = list.size();
	}
}
