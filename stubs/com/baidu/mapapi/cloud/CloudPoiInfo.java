// Stand-in for the Baidu cloud search SDK's place entry.
package com.baidu.mapapi.cloud;

public class CloudPoiInfo {
	public String address;
}
