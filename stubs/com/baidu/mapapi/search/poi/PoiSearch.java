// Stand-in for the Baidu search SDK's POI search (com.baidu.mapapi.search.poi.PoiSearch), over the place list in stubs/.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Results arrive on the main thread after the call returns, as with the real service.
 */
public class PoiSearch {
	private static final int PAGE_CAPACITY = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** Releases the search: a result still on its way reaches no listener. */
	public void destroy() {
		listener = null;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		final PoiResult result = search(option);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	/**
	 * Places of the city whose text holds every word of the keyword, 10 a page. When the city has
	 * none (or no city is given) but other cities do, the answer is AMBIGUOUS_KEYWORD with those
	 * cities in list order.
	 */
	private static PoiResult search(PoiCitySearchOption option) {
		String[] words = Places.words(option.keyword);
		List<PoiInfo> inCity = new ArrayList<PoiInfo>();
		List<CityInfo> otherCities = new ArrayList<CityInfo>();
		List<String> otherCityNames = new ArrayList<String>();
		for (Places.Place place : Places.all()) {
			if (!Places.matches(place, words)) {
				continue;
			}
			if (Places.sameCity(place.city, option.city)) {
				PoiInfo poi = new PoiInfo();
				poi.name = place.name;
				poi.address = place.address;
				poi.location = place.location;
				inCity.add(poi);
			}
			else if (!otherCityNames.contains(place.city)) {
				otherCityNames.add(place.city);
				CityInfo city = new CityInfo();
				city.city = place.city;
				otherCities.add(city);
			}
		}
		if (!inCity.isEmpty()) {
			int from = option.pageNum * PAGE_CAPACITY;
			if (from < 0 || from >= inCity.size()) {
				return new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
			}
			List<PoiInfo> page = new ArrayList<PoiInfo>(
					inCity.subList(from, Math.min(inCity.size(), from + PAGE_CAPACITY)));
			return new PoiResult(SearchResult.ERRORNO.NO_ERROR, page, null);
		}
		if (!otherCities.isEmpty()) {
			return new PoiResult(SearchResult.ERRORNO.AMBIGUOUS_KEYWORD, null, otherCities);
		}
		return new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
	}
}
