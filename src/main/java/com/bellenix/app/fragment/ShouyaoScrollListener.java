/*
 * Tracks whether FragmentHuodongShouyao's list is at its top, and loads the next page of outings
 * when scrolling stops on the last row of the current page.
 */
package com.bellenix.app.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.PagedList;

class ShouyaoScrollListener implements AbsListView.OnScrollListener{
	final FragmentHuodongShouyao owner;
	
	ShouyaoScrollListener(FragmentHuodongShouyao o){
		owner = o;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem == 0) {
			// atTop is true only while the first row is visible.
			owner.listView.atTop = true;
		} else {
			owner.listView.atTop = false;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Pages are 5 rows. With pageIndex 0, loading runs only when scrolling stops with last
			// visible position exactly 5. pageIndex then becomes 1 and the next load needs
			// position 10, and no load runs once hasMore is false.
			if (view.getLastVisiblePosition() == ((owner.pageIndex + 1) * 5)&&owner.hasMore) {
				owner.progressBar.setVisibility(View.VISIBLE);
				// The pre-increment requests page pageIndex+1 and stores the new index before the
				// call; the fetch runs on the UI thread between showing and hiding the progress
				// bar.
				PagedList pl = DataStore.getActivityPage(2, ++owner.pageIndex, owner.includeClosed);
				
				owner.adapter.appendItems(pl.items);
				owner.hasMore = pl.hasMore;
				owner.progressBar.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
}
