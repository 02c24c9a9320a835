/*
 * Drives place search from the map's SearchView. Each text change requests suggestions, treating
 * the first space-separated word as the city when there is more than one word. On submit it hides
 * the suggestion list and clears the map. It then shows a progress dialog whose cancel closes the
 * activity, and starts a POI city search for page 0.
 */
package com.bellenix.app.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SearchView;

import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.bellenix.app.R;
import com.bellenix.app.util.AppUtils;

class BaiduMapSearchListener implements SearchView.OnQueryTextListener {
    final BaiduMapActivity activity;

    BaiduMapSearchListener(BaiduMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // No suggestions are requested while searchStarted is set; submit resets that flag to
        // false.
        if (newText != null && !activity.searchStarted) {
            String[] split = newText.split(" ");
            // Example: "Beijing park" splits into ["Beijing", "park"], so "Beijing" is the city,
            // searchCity becomes "park" and the whole text is the keyword.
            if (split.length > 1) {
                String city = split[0];
                activity.searchCity = split[1];
                activity.suggestionSearch.requestSuggestion((new SuggestionSearchOption())
                        .keyword(newText).city(city));
            } else {
                // With a single word, including an empty string, the same text serves as keyword,
                // city and searchCity.
                activity.searchCity = newText;
                activity.suggestionSearch.requestSuggestion((new SuggestionSearchOption())
                        .keyword(newText).city(newText));
            }
        }
        // Returning false lets the SearchView carry out its default handling as well.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        activity.searchStarted = false;
        // The list is animated out and hidden only when it exists and is currently visible.
        if (activity.suggestionList != null && activity.suggestionList.getVisibility() == View.VISIBLE) {
            Animation pushUpOut = AnimationUtils.loadAnimation(activity,
                    R.anim.slide_out_to_top);
            activity.suggestionList.setAnimation(pushUpOut);
            activity.suggestionList.setVisibility(View.GONE);
        }
        activity.searchView.clearFocus();
        // Overlays from the previous search are removed before a new one starts.
        activity.baiduMap.clear();
        // A new dialog is built for every submit. Touching outside it does nothing, while a back
        // press cancels it and triggers the listener that finishes the activity.
        activity.progressDialog = new ProgressDialog(activity.instance);
        activity.progressDialog.setCanceledOnTouchOutside(false);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.progressDialog.setMessage("正在搜索位置...");
        activity.progressDialog
                .setOnCancelListener(new BaiduMapCancelSearchListener(this));
        activity.progressDialog.show();

        // Forget the previously selected point before the new search runs.
        activity.selectedPoi = null;

        // With two or more words the first is the city. With one word, searchKeyword is used as
        // the city. If searchKeyword is empty, no search is started.
        String[] split = query.split(" ");
        if (split.length > 1) {
            String city = split[0];
            activity.poiSearch.searchInCity(new PoiCitySearchOption().city(
                    city).keyword(query).pageNum(0));
        } else if (split.length > 0 && !activity.searchKeyword.equals("")) {
            activity.poiSearch
                    .searchInCity(new PoiCitySearchOption()
                            .city(activity.searchKeyword).keyword(query)
                            .pageNum(0));
        }
        AppUtils.hideSoftInput(activity);
        // Returning true marks the submit as handled, so the SearchView takes no default action.
        return true;
    }
}
