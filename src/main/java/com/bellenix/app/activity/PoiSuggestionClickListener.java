/*
 * Handles a tap on a search suggestion: the suggestion list slides away and the chosen key is
 * copied into the search field. A cancelable progress dialog then opens, and a city POI search is
 * started for that key. Cancelling the dialog ends the map activity through
 * PoiSearchCancelListener.
 */
package com.bellenix.app.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.bellenix.app.R;
import com.bellenix.app.util.AppUtils;

class PoiSuggestionClickListener implements AdapterView.OnItemClickListener {
final BaiduMapActivity activity;

PoiSuggestionClickListener(BaiduMapActivity activity) {
	this.activity = activity;
}

@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_top);
	activity.suggestionList.setAnimation(animation);
	activity.suggestionList.setVisibility(View.GONE);
	// The adapter item at the tapped position is read as a Baidu suggestion; its key and city
	// drive both the search text and the query.
	SuggestionResult.SuggestionInfo suggestion = (SuggestionResult.SuggestionInfo)activity.suggestionAdapter.getItem(position);
	if (activity.searchView != null) {
		activity.searchStarted = true;
		// The SearchView's inner text field has no public accessor, so its id is looked up by the
		// platform resource name.
		int searchTextId = activity.searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		((TextView)activity.searchView.findViewById(searchTextId)).setText(suggestion.key);
		AppUtils.hideSoftInput(activity);
	}
	if (suggestion != null)
	{
		// Old overlays are cleared so results from the previous search do not stay on the map.
		activity.baiduMap.clear();
		// A new dialog replaces the previous one on each tap, and the cancel listener checks this
		// same activity field.
		activity.progressDialog = new ProgressDialog(activity.instance);
		activity.progressDialog.setCanceledOnTouchOutside(false);
		activity.progressDialog.setProgressStyle(0);
		activity.progressDialog.setMessage("正在搜索位置...");
		// The listener gets this object so it can reach the activity and its current progress
		// dialog.
		activity.progressDialog.setOnCancelListener(new PoiSearchCancelListener(this));
		activity.progressDialog.show();
		// The previous selection is dropped while the new search is pending.
		activity.selectedPoi = null;
		// pageNum(0) requests the first page of results.
		activity.poiSearch.searchInCity(new PoiCitySearchOption().city(suggestion.city).keyword(suggestion.key).pageNum(0));
	}
	AppUtils.hideSoftInput(activity);
}

}
