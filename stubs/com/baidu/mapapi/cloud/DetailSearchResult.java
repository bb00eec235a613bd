// Stand-in for the Baidu cloud search SDK's detail result (never produced here).
package com.baidu.mapapi.cloud;

public class DetailSearchResult {
}
