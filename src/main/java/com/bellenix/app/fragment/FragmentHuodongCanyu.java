/*
 * Shows the list at pager position 1: reloadList asks DataStore.getActivityPage(1, page,
 * showClosed) for one page and hands its items to a HuodongListAdapter in a RefreshableListView. A
 * pull to refresh ends in onComplete, which asks the API manager to sync and reply with 24709 on
 * this fragment's handler. handleMessage then closes the refresh and reloads from DataStore. The
 * options menu toggles showClosed, and a long press on an item with status 4 opens a delete
 * dialog. onDestroy nulls the handler, adapter and list, after which reloadList and handleMessage
 * do nothing.
 */
package com.bellenix.app.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.adapter.HuodongListAdapter;
import com.bellenix.app.contact.ContactWrapper;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.PagedList;
import com.bellenix.app.util.RefreshableListView;
import com.bellenix.app.util.UpgradeListener;

import java.util.Timer;

public class FragmentHuodongCanyu extends SherlockFragment implements Handler.Callback, AdapterView.OnItemLongClickListener, UpgradeListener {
	ContactWrapper selectedItem;
	ProgressBar loadingBar;
	HuodongListAdapter adapter;
	RefreshableListView listView;
	private Handler handler;
	/**
	 * When nonzero at onResume, a CanyuAnimTask is scheduled after 100 ms and the value is reset
	 * to 0.
	 */
	int pendingRefresh = 0;
	int animOffset = 0;
	int animDuration = 0;

	int totalCount = 0;
	int selectedPosition = 0;
	int page = 0;
	/**
	 * Copied from the last PagedList in reloadList.
	 */
	Boolean hasMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, so onComplete has a handler only between onCreate and
		// releaseResources.
		handler = new Handler(this);
		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		inflater.inflate(R.menu.huodong_fragment, menu);
		// The menu title is chosen from the current showClosed, so it matches the list after the
		// menu is rebuilt.
		if( showClosed ) {
			menu.findItem(R.id.include_closed).setTitle("隐藏已结束活动");
		}
		else {
			menu.findItem(R.id.include_closed).setTitle("显示已结束活动");
		}
	}

	public boolean showClosed = false;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.include_closed:
				if( showClosed ) {
					showClosed = false;
					item.setTitle("显示已结束活动");
				}
				else {
					showClosed = true;
					item.setTitle("隐藏已结束活动");
				}
				// Back to page 0, so the new filter starts from the first page.
				page = 0;
				reloadList();
				break;
			default:
				break;
		}
		// Returns the superclass result, not true, even for the item handled here.
		return super.onOptionsItemSelected(item);

	}

	/**
	 * After this runs, reloadList skips its work because adapter is null, and handleMessage skips
	 * listView.
	 */
	public void releaseResources() {
		handler = null;

		if( adapter != null ) {
			adapter.releaseResources();
		}
		adapter = null;

		if( listView != null ) {
			listView.setOnItemClickListener(null);
			listView.setonRefreshListener(null);
			listView.setOnScrollListener(null);
			listView = null;
		}

		loadingBar = null;

		if( MyApplication.debugLogging ) {
			Log.d("FragmentHuodongCanyu", "onDestroy");
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 24709 :
				if( listView != null ) {
					// arg1 of 0 ends the refresh as successful. The list is reloaded from
					// DataStore on either outcome.
					listView.refreshComplete( msg.arg1 == 0 );
				}
				reloadList();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View baseView = inflater.inflate(
				R.layout.fragment_huodong_list, container, false);

		listView = (RefreshableListView) baseView.findViewById( R.id.huodonglist );
		adapter = new HuodongListAdapter( getActivity() );
		listView.setAdapter( adapter );
		listView.setonRefreshListener(this);
		listView.setOnScrollListener( new CanyuScrollListener(this) );
		listView.setHuodongAdapter(adapter);
		listView.setHuodongTag( 1 );




		loadingBar = (ProgressBar) baseView.findViewById(R.id.progressBar);

		listView.setOnItemClickListener( new CanyuItemClickListener(this) );
		listView.setOnItemLongClickListener(this);

		reloadList();

		return baseView;
	}

	public void reloadList() {
		if( adapter != null ) {
			// Assumes a non-null PagedList; its items replace the adapter's contents.
			PagedList ret = DataStore.getActivityPage( 1, page, showClosed );
			adapter.setItems( ret.items );
			hasMore = ret.hasMore;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseResources();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View v,
			int position, long id) {
		// The adapter index is one less than the list position: a long press at position 3 reads
		// adapter item 2.
		selectedPosition = position - 1;
		selectedItem = (ContactWrapper) this.adapter.getItem(selectedPosition);
		// Only status 4 opens the dialog. Any other status returns true with no dialog.
		if ( selectedItem.profile.getStatus() == 4) {
			(new AlertDialog.Builder(getActivity()))
					.setTitle("删除活动")
					.setIcon(R.drawable.ic_launcher)
					.setMessage("确认删除吗？")
					.setPositiveButton("确认", new CanyuQuitClickListener(this))
					.setNegativeButton("取消",new CanyuNoOpClickListener(this))
					.show();
		}
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if( pendingRefresh != 0 ) {
			// A one-shot Timer runs the task after 100 ms on the Timer's own thread.
			new Timer().schedule(new CanyuAnimTask(this), 100);
			pendingRefresh = 0;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onComplete() {
		// The reply arrives as message 24709 on this fragment's handler and is handled in
		// handleMessage.
		MyApplication.getVbtsApiManager().syncObjectTimestamp( handler, 24709, 1, 0 );
	}
}
