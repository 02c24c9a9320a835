// Stand-in for the Baidu search SDK's city entry of an ambiguous search (com.baidu.mapapi.search.core.CityInfo).
package com.baidu.mapapi.search.core;

public class CityInfo {
	public String city;
}
