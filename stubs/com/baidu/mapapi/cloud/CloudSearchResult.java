// Stand-in for the Baidu cloud search SDK's search result.
package com.baidu.mapapi.cloud;

import java.util.List;

public class CloudSearchResult {
	public List<CloudPoiInfo> poiList;
}
