// Stand-in for the Baidu search SDK's input suggestions (com.baidu.mapapi.search.sug.SuggestionSearch), over the place list in stubs/.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Results arrive on the main thread after the call returns, as with the real service.
 */
public class SuggestionSearch {
	private static final int MAX_SUGGESTIONS = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	/** Releases the search: a result still on its way reaches no listener. */
	public void destroy() {
		listener = null;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult result = suggest(option);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}

	/**
	 * Places in any city whose text holds every word of the keyword, those of the given city
	 * first, at most 10.
	 */
	private static SuggestionResult suggest(SuggestionSearchOption option) {
		String[] words = Places.words(option.keyword);
		List<SuggestionResult.SuggestionInfo> inCity = new ArrayList<SuggestionResult.SuggestionInfo>();
		List<SuggestionResult.SuggestionInfo> elsewhere = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (Places.Place place : Places.all()) {
			if (!Places.matches(place, words)) {
				continue;
			}
			SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
			info.key = place.name;
			info.city = place.city;
			info.district = place.district;
			if (Places.sameCity(place.city, option.city)) {
				inCity.add(info);
			}
			else {
				elsewhere.add(info);
			}
		}
		inCity.addAll(elsewhere);
		if (inCity.isEmpty()) {
			return new SuggestionResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		}
		return new SuggestionResult(SearchResult.ERRORNO.NO_ERROR,
				new ArrayList<SuggestionResult.SuggestionInfo>(inCity.subList(0, Math.min(inCity.size(), MAX_SUGGESTIONS))));
	}
}
