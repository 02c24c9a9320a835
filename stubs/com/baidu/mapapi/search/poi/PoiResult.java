// Stand-in for the Baidu search SDK's POI search result (com.baidu.mapapi.search.poi.PoiResult).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * getAllPoi is set with NO_ERROR, getSuggestCityList with AMBIGUOUS_KEYWORD; otherwise they are
 * null.
 */
public class PoiResult extends SearchResult {
	private final List<PoiInfo> allPoi;
	private final List<CityInfo> suggestCityList;

	PoiResult(ERRORNO error, List<PoiInfo> allPoi, List<CityInfo> suggestCityList) {
		this.error = error;
		this.allPoi = allPoi;
		this.suggestCityList = suggestCityList;
	}

	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}

	public List<CityInfo> getSuggestCityList() {
		return suggestCityList;
	}
}
