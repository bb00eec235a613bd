/*
 * Holds three phone fields and copies them into list on demand.
 */
package com.dorravik.wemap.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 亲情号码
 * @类名： FamilyBean.java 
 * @包名：com.dorravik.wemap.bean 
 */
public class FamilyBean implements Serializable {

	public String phone1 = "";
	public String phone2 = "";
	public String phone3 = "";
	public int count;	//号码个数
	public List<String> list = new ArrayList<String>();	//号码列表

	/**
	 * 把号码放入列表并计数
	 */
	public void toList() {
		// Clearing first stops repeat calls from piling up, and empty fields are still added, so
		// count is always 3.
		list.clear();
		list.add(phone1);
		list.add(phone2);
		list.add(phone3);
		count = list.size();
	}
}
