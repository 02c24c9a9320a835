/*
 * Suggestion listener for the map search view that returns false for clicks and selections,
 * leaving the search view's default handling in place.
 */
package com.bellenix.app.activity;

import android.widget.SearchView;

class SearchSuggestionListener implements SearchView.OnSuggestionListener {
	final BaiduMapActivity activity;
	
	SearchSuggestionListener(BaiduMapActivity mapActivity) {
  	  this.activity = mapActivity;
    }

	@Override
	public boolean onSuggestionClick(int position)
	{
		return false;
	}

	@Override
	public boolean onSuggestionSelect(int position)
	{
		return false;
	}
}
