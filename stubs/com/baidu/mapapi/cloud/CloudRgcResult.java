// Stand-in for the Baidu cloud search SDK's reverse-geocode result.
package com.baidu.mapapi.cloud;

public class CloudRgcResult {
	public String formatted_address;
}
