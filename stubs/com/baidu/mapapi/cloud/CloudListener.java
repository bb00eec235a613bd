// Stand-in for the Baidu cloud search SDK's listener.
package com.baidu.mapapi.cloud;

public interface CloudListener {
	void onGetCloudRgcResult(CloudRgcResult result, int error);

	void onGetDetailSearchResult(DetailSearchResult result, int error);

	void onGetSearchResult(CloudSearchResult result, int error);
}
