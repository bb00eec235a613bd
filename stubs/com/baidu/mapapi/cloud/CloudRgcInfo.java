// Stand-in for the Baidu cloud search SDK's reverse-geocode request.
package com.baidu.mapapi.cloud;

public class CloudRgcInfo {
	public int geoTableId;
	public String location;
}
