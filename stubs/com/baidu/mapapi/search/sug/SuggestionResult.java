// Stand-in for the Baidu search SDK's suggestion result (com.baidu.mapapi.search.sug.SuggestionResult).
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * getAllSuggestions is null when nothing matched (RESULT_NOT_FOUND).
 */
public class SuggestionResult extends SearchResult {
	public static class SuggestionInfo {
		public String key;
		public String city;
		public String district;
	}

	private final List<SuggestionInfo> allSuggestions;

	SuggestionResult(ERRORNO error, List<SuggestionInfo> allSuggestions) {
		this.error = error;
		this.allSuggestions = allSuggestions;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return allSuggestions;
	}
}
