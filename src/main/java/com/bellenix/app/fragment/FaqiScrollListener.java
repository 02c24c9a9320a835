package com.bellenix.app.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.PagedList;

class FaqiScrollListener implements AbsListView.OnScrollListener {

    final FragmentHuodongFaqi fragment;

    FaqiScrollListener(FragmentHuodongFaqi in_fragment) {
        fragment = in_fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // listView.atTop tracks whether the first row is in view.
        if (firstVisibleItem == 0) {
            fragment.listView.atTop = true;
        }
        else {
            fragment.listView.atTop = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState) {

            // Row 0 is not an adapter item, so page 0 ends at position 5 and page 1 at 10. Because
            // the check is an equality, it fires only when the last visible row lands exactly
            // there. Once hasMore is false, loading stops.
            case SCROLL_STATE_IDLE:

                // load the next page of 5 once the last item of the current page is shown
                if(view.getLastVisiblePosition() == (fragment.pageIndex + 1) * 5 && fragment.hasMore){

                    fragment.progressBar.setVisibility(View.VISIBLE);

                    // Incremented before the fetch, so the requested page is the next one.
                    fragment.pageIndex++;
                    PagedList pl = DataStore.getActivityPage(0,
                            fragment.pageIndex, fragment.includeClosed);

                    fragment.adapter.appendItems(pl.items);

                    fragment.hasMore = pl.hasMore;

                    fragment.progressBar.setVisibility(View.GONE);
                }

                break;

            case SCROLL_STATE_FLING:

                break;

            case SCROLL_STATE_TOUCH_SCROLL:

                break;

            default:
                break;
        }
    }
}
