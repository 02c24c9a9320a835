/*
 * Shows the activities in list category 2 from the local DataStore cache, one page at a time, with
 * pull-to-refresh and a filter for ended activities. A pull-to-refresh calls onComplete, which
 * starts a sync whose reply, message 24709, arrives at handleMessage. handleMessage ends the
 * refresh animation and reloads the page from the cache. The menu toggle flips includeClosed,
 * resets pageIndex and reloads. releaseViews, called from onDestroy, drops the views, the adapter
 * and the handler.
 */
package com.bellenix.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.adapter.ShouyaoHuodongAdapter;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.PagedList;
import com.bellenix.app.util.RefreshableListView;
import com.bellenix.app.util.UpgradeListener;

public class FragmentHuodongShouyao extends SherlockFragment implements
		Handler.Callback,UpgradeListener {

	RefreshableListView listView;
	ProgressBar progressBar;
	/**
	 * Created in onCreate and set to null in releaseViews; API replies are routed through it to
	 * handleMessage.
	 */
	private Handler handler;
	ShouyaoHuodongAdapter adapter;

	int pageIndex = 0;
	Boolean hasMore = false;

	/**
	 * Passed to getActivityPage, and sets the menu title that offers the opposite state.
	 */
	public boolean includeClosed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(this);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.huodong_fragment, menu);

		if (includeClosed)
			menu.findItem(R.id.include_closed).setTitle("隐藏已结束活动");
		else
			menu.findItem(R.id.include_closed).setTitle("显示已结束活动");
	}

	// update UI with latest
	public void loadList() {
		// Does nothing when adapter is null, that is, before onCreateView or after releaseViews;
		// category 2 here matches setHuodongTag(2) below.
		if (adapter != null) {
			PagedList page = DataStore.getActivityPage(2,
					this.pageIndex, this.includeClosed);
			adapter.setItems(page.items);
			hasMore = page.hasMore;
		}
	}

	// synchronize with server
	@Override
	public void onComplete() {
		MyApplication.getVbtsApiManager().syncObjectTimestamp(handler, 24709, 1, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseViews();
	}

	/**
	 * This adapter's items are cleared, not released, before the reference is dropped; the
	 * listeners are detached before listView is set to null.
	 */
	public void releaseViews() {

		handler = null;
		if (adapter != null) {
			adapter.clearItems();
		}
		adapter = null;
		if (listView != null) {
			listView.setOnItemClickListener(null);
			listView.setonRefreshListener(null);
			listView.setOnScrollListener(null);
			listView = null;
		}
		progressBar = null;
		if (MyApplication.debugLogging) {
			Log.d("FragmentHuodongShouyao", "onDestroy");
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case 24709:
			if (listView != null) {
				// Passes true only when arg1 is 0; the list is reloaded either way.
				listView.refreshComplete(msg.arg1 == 0);
			}
			loadList();
			break;
		}
		return true; // return true to note that I handled the callback and
						// there's no need for other callbacks.
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_huodong_list, container,
				false);

		listView = (RefreshableListView) view.findViewById(R.id.huodonglist);
		adapter = new ShouyaoHuodongAdapter(this.getActivity());

		listView.setAdapter(adapter);
		listView.setonRefreshListener(this);  //synchronize with server callback
		listView.setHuodongAdapter(adapter);
		listView.setHuodongTag(2);
		listView.setOnScrollListener(new ShouyaoScrollListener(this));
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		listView.setOnItemClickListener(new ShouyaoItemClickListener(this));  //click on item
		loadList();  //update UI

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.include_closed:
			if (this.includeClosed) {
				includeClosed = false;
				item.setTitle("显示已结束活动");
			} else {
				includeClosed = true;
				item.setTitle("隐藏已结束活动");
			}
			// Reloads from the first page so that the changed filter applies from the start.
			pageIndex = 0;
			this.loadList();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
