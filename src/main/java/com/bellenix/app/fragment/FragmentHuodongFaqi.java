/*
 * Shows the activities in list category 0 from the local DataStore cache, one page at a time, with
 * pull-to-refresh, a filter for ended activities, and long-press deletion. A pull-to-refresh calls
 * onComplete, which asks the API manager to sync and names this fragment's handler as the reply
 * target. The reply arrives in handleMessage, which ends the refresh animation and reloads the
 * page from the cache. On every resume, activities whose start time has passed are checked and
 * sent a status change. The menu toggle flips includeClosed and reloads from the first page.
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
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.RefreshableListView;
import com.bellenix.app.util.UpgradeListener;

import java.util.ArrayList;
import java.util.Timer;

public class FragmentHuodongFaqi extends SherlockFragment implements Handler.Callback,AdapterView.OnItemLongClickListener,UpgradeListener {

	RefreshableListView listView;
	ProgressBar progressBar;
	/**
	 * Created in onCreate with this fragment as its callback and set to null in releaseViews; it
	 * is passed to every API call here, so replies are delivered to handleMessage.
	 */
	private Handler handler;
	HuodongListAdapter adapter;

	/**
	 * Adapter index of the row that was long-pressed, which is its list position minus the one
	 * header row.
	 */
	int selectedPosition = 0;
	/**
	 * When this is nonzero, the next onResume schedules FaqiAnimTask once and sets it back to 0.
	 */
	int needRefresh = 0;
	int animOffset = 0;
	int animDuration = 0;

	int pageCount = 0;
	/**
	 * Page number passed to DataStore.getActivityPage; it goes back to 0 whenever the
	 * ended-activity filter changes.
	 */
	int pageIndex = 0;
	Boolean hasMore = false;

	/**
	 * Row wrapper captured when the delete dialog opens, kept on the fragment next to
	 * selectedPosition.
	 */
	ContactWrapper selectedItem;

	/**
	 * Chooses whether getActivityPage includes ended activities, and which title the menu item
	 * shows.
	 */
	public boolean includeClosed = false;

	/**
	 * Does nothing while adapter is null, which is before onCreateView and after releaseViews. It
	 * reads only the local cache, so the list shows whatever the last sync stored.
	 */
	public void loadHuodong() {
		if (adapter != null) {
			PagedList page = DataStore.getActivityPage(0,
					this.pageIndex, includeClosed);
			adapter.setItems(page.items);
			hasMore = page.hasMore;
		}
	}

	/**
	 * Refresh-listener callback; the sync result comes back to handleMessage as message 24709.
	 */
	@Override
	public void onComplete() {
		MyApplication.getVbtsApiManager().syncObjectTimestamp(handler, 24709, 1, 0);
	}

	// marks activities whose start time has passed as started
	public void notifyStartedHuodong() {

		ArrayList<ContactWrapper> list = DataStore.getActivityList(0, 1);

		DateTime now = DateTime.now();
		for (int i = 0; i < list.size(); i++) {
			Outting huodong = list.get(i).profile;

			if (huodong != null) {
				if (huodong.getStartDate().before(now)) {
					if (huodong.getStatus() == 1 || huodong.getStatus() == 2) {
						// The message passed reads as the activity title inside a "has started"
						// notice. Only items still at status 1 or 2 reach this call, so an item
						// whose cached status has already moved on is not sent again.
						MyApplication.getVbtsApiManager().changeOutingStatus(handler,
								24726, huodong,
								3, true,
								"活动" + huodong.getTitle() + "开始了", false);
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// releaseViews runs after super.onDestroy, so the views and adapter are dropped only once
		// the framework has finished its own teardown.
		releaseViews();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Detaches the listeners before dropping listView, and releases the adapter's resources before
	 * dropping it. After this call the fragment holds no view, adapter or handler.
	 */
	public void releaseViews() {

		handler = null;
		if (adapter != null) {
			adapter.releaseResources();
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
			Log.d("FragmentHuodongFaqi", "onDestroy");
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case 24709:

			if (listView != null) {
				// Passes true only when arg1 is 0; the list is reloaded on the next line in either
				// case.
				listView.refreshComplete(msg.arg1 == 0);
			}

			loadHuodong();
			break;

		}
		return true; // return true to note that I handled the callback and
						// there's no need for other callbacks.
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A Handler built with only a callback uses the looper of the creating thread, here the
		// main thread, so handleMessage can touch views directly.
		handler = new Handler(this);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.huodong_fragment, menu);

		// The title offers the opposite of the current state: it reads "hide ended" while ended
		// activities are shown.
		if (includeClosed)
			menu.findItem(R.id.include_closed).setTitle("隐藏已结束活动");
		else
			menu.findItem(R.id.include_closed).setTitle("显示已结束活动");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_huodong_list, container,
				false);

		listView = (RefreshableListView) view.findViewById(R.id.huodonglist);
		adapter = new HuodongListAdapter(this.getActivity());
		listView.setAdapter(adapter);

		listView.setonRefreshListener(this);
		// The list also gets the adapter and the tag 0, the same category number that loadHuodong
		// passes to getActivityPage.
		listView.setHuodongAdapter(adapter);
		listView.setOnScrollListener(new FaqiScrollListener(this));
		listView.setHuodongTag(0);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		listView.setOnItemClickListener(new FaqiItemClickListener(this));

		listView.setOnItemLongClickListener(this);  //删除活动的回调

		// Fills the new list from the cache at once, without waiting for a sync.
		loadHuodong();  //装载活动
		return view;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {

		// Example: the first data row sits at position 1 because of the header, so it maps to
		// adapter index 0.
		selectedPosition = position - 1; // drop header

		selectedItem = (ContactWrapper) adapter.getItem(selectedPosition);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle("删除活动").setIcon(R.drawable.warningreminder)
				.setPositiveButton("确认", new FaqiDeleteClickListener(this))
				.setNegativeButton("取消", new FaqiNoOpClickListener(this));

		// participants are told about the deletion unless the status is 0 or 4
		if (selectedItem.getProfile().getStatus() != 0
				&& selectedItem.getProfile().getStatus() != 4) {
			builder.setMessage("确认删除吗？参与者们会收到活动删除消息。");
		} else {
			builder.setMessage("确认删除吗？");
		}

		builder.show();

		// Returning true consumes the long press, so no item click fires after the dialog opens.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.include_closed:

			if (includeClosed) {
				includeClosed = false;
				item.setTitle("显示已结束活动");
			} else {
				includeClosed = true;
				item.setTitle("隐藏已结束活动");
			}

			// Resets paging so that the newly filtered list starts from its first page.
			pageIndex = 0;
			loadHuodong();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needRefresh != 0) {
			// The Timer runs FaqiAnimTask on its own background thread, 100 ms after the resume.
			Timer timer = new Timer();
			timer.schedule(new FaqiAnimTask(this), 100);
			needRefresh = 0;
		}
		// Runs on every resume, whether or not needRefresh was set.
		notifyStartedHuodong();
	}
}
