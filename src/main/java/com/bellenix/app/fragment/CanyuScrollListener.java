package com.bellenix.app.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.PagedList;

class CanyuScrollListener implements AbsListView.OnScrollListener {

    final FragmentHuodongCanyu fragment;

    CanyuScrollListener(FragmentHuodongCanyu in_fragment) {
        fragment = in_fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // refreshView.atTop tracks whether the first row is in view.
        if (firstVisibleItem == 0) {
            fragment.refreshView.atTop = true;
        }
        else {
            fragment.refreshView.atTop = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState) {

            // Row 0 is not an adapter item, so page 0 ends at position 5 and page 1 at 10. Because
            // the check is an equality, it fires only when the last visible row lands exactly
            // there. Once hasMorePages is false, loading stops.
            case SCROLL_STATE_IDLE:

                // load the next page of 5 once the last item of the current page is shown
                if(view.getLastVisiblePosition() == (fragment.pageIndex + 1) * 5 && fragment.hasMorePages){

                    fragment.loadingView.setVisibility(View.VISIBLE);

                    // Incremented before the fetch, so the requested page is the next one.
                    fragment.pageIndex++;
                    PagedList pl = DataStore.getActivityPage(1,
                            fragment.pageIndex, fragment.pageFilter);

                    fragment.adapter.addItems(pl.items);

                    fragment.hasMorePages = pl.hasMore;

                    fragment.loadingView.setVisibility(View.GONE);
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
