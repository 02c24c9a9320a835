/*
 * Lists the IM conversations of one outing inside an InHuodongTabActivity tab. Once huodong is set
 * or restored from the saved id, onActivityCreated sizes the banner and loads conversations for
 * the groups where the current user is a pending member. It then binds them to
 * ConversationListAdapter2, with the default group given to the adapter separately.
 * Pull-to-refresh goes through onComplete to a sync request whose reply reaches handleMessage,
 * which ends the refresh and calls refreshView; onResume and un-hiding also call refreshView. The
 * options menu offers add, quit, delete or remove by the user's role and the outing status.
 */
package com.bellenix.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.bellenix.app.R;
import com.bellenix.app.activity.InHuodongTabActivity;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.adapter.InviteFriendAdapter;
import com.bellenix.app.adapter.ConversationListAdapter2;
import com.bellenix.app.contact.ContactItem;
import com.bellenix.app.contact.ContactWrapper;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.noneui.group.GroupMember;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.ImageLoadTask;
import com.bellenix.app.util.Logger;
import com.bellenix.app.util.RefreshableListView;
import com.bellenix.app.util.UpgradeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

/**
 * Acts as its own Handler callback for server replies and as the list's refresh listener
 * (UpgradeListener), so both paths end in refreshView.
 */
public class IMChatAllHistoryFragment extends SherlockFragment implements Handler.Callback,UpgradeListener {

	private final String logTag = "ChatAllHistoryFragment";
	private InputMethodManager inputMethodManager;

	private final int pageSize = 10;
	private List allGroups;

	/**
	 * The one list object handed to historyAdapter; refreshView empties and refills it in place,
	 * so the adapter sees current data without being rebuilt.
	 */
	private List conversations;
	protected InviteFriendAdapter groupMemberAdapter;

	public RelativeLayout errorLayout;
	public TextView errorMsgView;
	public ProgressDialog progressDialog;

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		// 24707 is the request code onComplete passes to syncObjectTimestamp. An arg1 of 0 ends
		// the pull-to-refresh as successful and any other value as failed; the view is reloaded
		// either way.
		case 24707:
			if (listView != null) {
				listView.refreshComplete(message.arg1 == 0);
			}
			refreshView();
			break;
		case 1:
			// For what 1, arg1 0 means obj holds a BmsGroup, which GroupFetchTask handles on a new
			// thread. Otherwise CreateGroupFailedRunnable is posted to the UI thread, but only
			// while a host is attached.
			if(message.arg1 == 0)
			{
				BmsGroup group = (BmsGroup) message.obj;
				new Thread(new GroupFetchTask(this,group)).start();
			} else {
				if (activity != null) {
					activity.runOnUiThread(new CreateGroupFailedRunnable(this));
				}
			}
			break;
		case 24728:
			// Only failures are shown, as a toast with the error text HttpApi.getErrorStr gives
			// for the code in arg1; success is silent.
			if (message.arg1 != 0) {
				Toast.makeText(activity.getApplicationContext(),
						"退出失败！\r\n" + HttpApi.getErrorStr(message.arg1),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			String warnMsg = String.format(
					"unknown message %d for handler", message.what);
			Logger.log(Logger.levelWarn, logTag + "handleMessage ", warnMsg);
		}
		return true;
	}

	/**
	 * The outing shown here, set through setHuodong or rebuilt by restoreHuodong; while it or its
	 * profile is null, onActivityCreated builds nothing.
	 */
	ContactWrapper huodong;

	InHuodongTabActivity activity;

	public void setHuodong(ContactWrapper huodong) {
		this.huodong = huodong;
	}

	MenuItem removeItem;
	MenuItem editItem;
	MenuItem quitItem;
	MenuItem deleteItem;
	MenuItem addItem;
	MenuItem staticsItem;
	MenuItem statusItem;

	Handler handler;
	TextView statusView;
	TextView groupListView;
	ImageView groupListIcon;
	ConversationListAdapter2 historyAdapter;
	RefreshableListView listView;
	private TextView titleView;
	private ImageView huodongImage;
	private Bitmap bitmap;
	private View defaultGroupView;

	private void sortConversations(List conversationList) {
		
		Collections.sort(conversationList, new ConversationTimeComparator(this));
	}

	private boolean hidden;

	/***
	 * when the app is terminated by system, restore huodong and activity.
	 */
	private boolean restoreHuodong(Bundle savedInstance)
	{
		// Looks up the outing by the id onSaveInstanceState stored under INTENT_PARAM_HDID, using
		// 0 when the key is missing.
		boolean bSuccess = true;
		Outting o = (Outting) DataStore.activities.get(
				savedInstance.getInt("INTENT_PARAM_HDID", 0));
		
		if (o == null) {
			bSuccess = false;
			// the APP has been destroyed, restart the APP
			MyApplication.restartApp();
			Logger.log(Logger.levelDebug, "FragmentInHuodongTask",
					"APP has been destroyed, restart the APP");
		}
		else {
			huodong = new ContactWrapper(o);
			bSuccess = true;
			// When the outing is found but no host is attached, the registered
			// InHuodongTabActivity is used. If that is also missing, MainActivity is started in a
			// new task, as an application context requires, and false is returned.
			if (activity == null) {
				activity = (InHuodongTabActivity) MyApplication
						.getActivity("InHuodongTabActivity");
				if (activity == null) {
					Intent intent = new Intent(MyApplication.getInstance(),
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					bSuccess = false;
					MyApplication.getInstance().startActivity(intent);
				}
			}
		}
		
		return bSuccess;
	}

	/**
	 * Keeps every group of the outing except the default one (whose name goes to the adapter
	 * instead), and only when the current user is a member whose isPending() is true.
	 * resetGroupLoop comes first so the nextGroup walk, which stops on null, starts from the first
	 * group on every call.
	 */
	private List loadConversations() {
		List ret = new ArrayList(10);

		huodong.getProfile().resetGroupLoop();

		while (true) {
			
			BmsGroup im = huodong.getProfile().nextGroup();

			if (im == null) {
				break;
			} else if (huodong.getProfile().getDefaultGroup() != null
					&& (im.getId() == huodong
							.getProfile().getDefaultGroup().getId())) {
				continue;
			} else {
				if(im.members.get(DataStore
						.getCurrentUserId())!=null){
					if(((GroupMember) im.members.get(DataStore
							.getCurrentUserId())).isPending()){
						ret.add(com.easemob.chat.EMChatManager.getInstance()
								.getConversation(im.imGroup.name, true));
					}
				}
			}
		}

		sortConversations(ret);
		return ret;
	}

	
	/**
	 * Needs inputMethodManager, which onActivityCreated sets. It hides the keyboard only when the
	 * window's soft input mode is not SOFT_INPUT_STATE_HIDDEN and a view has focus, because the
	 * focused view supplies the window token.
	 */
	void hideSoftKeyboard() {
		if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (activity.getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(
						activity.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without an outing nothing below runs, so the list, adapter and timers stay unset and
		// refreshView returns early.
		if (huodong == null || huodong.getProfile() == null) {

			Logger.log(Logger.levelWarn, "IMChatAllHistoryFragment.onActivityCreated",
					String.format("no huodong instance"));
		}
		else {
			inputMethodManager = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);

			errorLayout = (RelativeLayout) getView().findViewById(
					R.id.rl_error_item);
			errorMsgView = (TextView) errorLayout
					.findViewById(R.id.tv_connect_errormsg);

			huodongImage = (ImageView) getView().findViewById(R.id.huodongimage);
			RelativeLayout huodongBg =(RelativeLayout)getView().findViewById(R.id.huodong);
			// The banner keeps a 16:9 ratio to the screen width less 20dp: at 1080px and 3x
			// density the width is 1020, 1020/16 is 63 in integer division, and the height is 63*9
			// = 567px rather than 573.
			int width = AppUtils.getScreenWidth(activity) - (AppUtils.dpToPx(activity, 20));
			huodongBg.getLayoutParams().height = (width/16)*9;
			huodongImage.getLayoutParams().height = (width/16)*9;

			// Loaded before the adapter is built, because the adapter is handed this list object
			// and later refreshes fill it in place.
			conversations = loadConversations();

			listView = (RefreshableListView) getView().findViewById(
					R.id.list);
			statusView = (TextView) getView().findViewById(R.id.status);
			groupListView = (TextView) getView().findViewById(R.id.group_list);
			groupListIcon  = (ImageView)getView().findViewById(R.id.group_list_icon);
			titleView = (TextView) getView().findViewById(R.id.huodongtitile);

			defaultGroupView = getView().findViewById(R.id.defaut_group);
			defaultGroupView.setOnClickListener(new AllGroupChatClickListener(this));
			// The adapter gets the default group's IM name and its header view, so getDefaultGroup
			// must be non-null at this point.
			historyAdapter = new ConversationListAdapter2(activity,1, conversations,defaultGroupView,
					huodong.getProfile().getDefaultGroup().imGroup.name,huodong);
			listView.setAdapter(historyAdapter);
			// Registering this fragment as the refresh listener routes pull-to-refresh to
			// onComplete.
			listView.setonRefreshListener(this);

			allGroups = EMGroupManager.getInstance().getAllGroups();

			listView.setOnItemClickListener(new ConversationItemClickListener(this));

			registerForContextMenu(listView);

			listView.setOnTouchListener(new ListTouchListener(this));
			
			startTimers();
		}
	}

	public void startTimers() {
		// Each schedule starts its own Timer thread: LargeTextTimerTask runs once after 500 ms and
		// SmallTextTimerTask once after 1000 ms, both off the UI thread.
		new Timer().schedule(new LargeTextTimerTask(this), 500);	
		
		new Timer().schedule(new SmallTextTimerTask(this), 1000);
		
		
		if(groupListView!=null){
			groupListView.setOnClickListener(new SwitchToTabClickListener(this));
		}
	}

	/**
	 * 选择群好友 创建新群
	 */
	public void showCreateGroupDialog() {
		// Does nothing once the host is detached. The member adapter is kept in groupMemberAdapter
		// and every dialog listener is given this fragment; the confirm listener also gets the
		// name and description fields.
		if(activity!=null){
			LayoutInflater inflater = LayoutInflater.from(activity);
			View dialogView = inflater.inflate(R.layout.activity_im_creat_group, null);
			EditText groupNameView = (EditText) dialogView.findViewById(R.id.edit_group_name);
			EditText descView =(EditText) dialogView.findViewById(R.id.edit_group_introduction);
			ListView friends =(ListView) dialogView.findViewById(R.id.selectpengyoulist_gc);
			groupMemberAdapter = new InviteFriendAdapter(activity);
			groupMemberAdapter.setMode(1);
			ArrayList<ContactItem> members = buildMemberList();
			groupMemberAdapter.setItems(members);
			friends.setAdapter(groupMemberAdapter);
			
			
			AlertDialog dlg = new AlertDialog.Builder(activity)
			.setTitle("新建群组")
			.setView(dialogView)
			.setPositiveButton("确认", new CreateGroupDialogListener(this,groupNameView,descView))
			.setNegativeButton("取消", new DialogDismissListener(this))
			.setNeutralButton("全选", new SelectAllToggleListener2(this))
			.create();
			dlg.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
			dlg.show();	
		}
	}
	

	/**
	 * Puts the current user first, then every other member of the outing in members order. The
	 * outing must be in DataStore.activities under the shown profile's id, and keyAt(i) gives each
	 * member's user id.
	 */
	public ArrayList buildMemberList() {
		ArrayList comm = new ArrayList();

		Outting outting = (Outting) DataStore.activities
				.get(huodong.getProfile().getId());

		comm.add(new ContactItem(DataStore.getCurrentUser()));

		for (int i = 0; i < outting.people.members.size(); i++) {
			if (outting.people.members.keyAt(i) == DataStore
					.getCurrentUserId()) {
				continue;
			}
			comm.add(new ContactItem(outting.people.getMemberIdentity(outting.people
					.members.keyAt(i))));
		}
		return comm;
	}

	@Override
	public void onComplete() {
		
		// Pull-to-refresh callback: the sync reply goes to handler with what 24707, where
		// handleMessage ends the refresh and redraws.
		MyApplication.getVbtsApiManager().syncObjectTimestamp(this.handler,
				24707,
				4, huodong.getProfile().getId());
	}

	public void refreshView() {
		
		// Returns until onActivityCreated has built the list and adapter, so earlier calls from
		// onResume or onHiddenChanged do nothing.
		if (conversations == null || historyAdapter == null || huodong == null) {
			return;
		}
		
		if(addItem!=null) {
			// Same rule as onCreateOptionsMenu: adding is offered only to an admin, and only while
			// the status is not 4.
			if(huodong.getProfile().isAdmin()&& huodong.getProfile().getStatus()!=4)
				addItem.setVisible(true);
			else
				addItem.setVisible(false);
		}

		if (conversations == null) {
			conversations = loadConversations();
		}
		
		// The list is emptied and refilled rather than replaced, because historyAdapter holds this
		// exact object.
		conversations.clear();
		List cs = loadConversations();
		conversations.addAll(cs);
		
		if (conversations.size() == 0) {
			historyAdapter.updateHeaderView();
		}
			
		historyAdapter.notifyDataSetChanged();
		
		if (titleView != null) {
			titleView.setText(huodong.getProfile().getTitle());
		}
		
		if (statusView != null) {
			// The label text comes from the wrapper's getPhoneNumber. The background is chosen for
			// status 0, 1, 3 or 4, and any other value keeps the previous background.
			statusView.setText(huodong.getPhoneNumber());
			
			switch (huodong.getProfile().getStatus()) {
			case 0:
				statusView
						.setBackgroundResource(R.drawable.hd_state_draft_bg);
				break;
			case 1:
				statusView.setBackgroundResource(R.drawable.hd_state_bg);
				break;
			case 3:
				statusView
						.setBackgroundResource(R.drawable.hd_state_ongoing_bg);
				break;
			case 4:
				statusView
						.setBackgroundResource(R.drawable.hd_state_close_bg);
				break;
		}}
		
		if (huodongImage != null && huodong != null) {
			
			// The default picture is decoded on every refresh and handed to ImageLoadTask with the
			// outing id, profile and the file name hddesc.jpg for this ImageView.
			bitmap = BitmapFactory.decodeResource(
					MyApplication.getInstance().getResources(),
					R.drawable.hd_default_pic_2);
			 ImageLoadTask.loadInto(huodong.getProfile().getId(),bitmap,huodongImage,huodong.getProfile(), "hddesc.jpg"); 
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be an InHuodongTabActivity; any other host throws
		// ClassCastException here.
		this.activity = (InHuodongTabActivity) activity;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		if(savedInstanceState!=null){
			// With saved state, the outing is rebuilt from its DataStore entry; onCreateView
			// repeats this with the same bundle.
			restoreHuodong(savedInstanceState);
		}

		// The Handler is bound to the looper of the thread running onCreate, the main thread, so
		// handleMessage runs there.
		handler = new Handler(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if(savedInstanceState!=null){
			restoreHuodong(savedInstanceState);
		}
		
		return inflater.inflate(R.layout.fragment_conversation_history, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Teardown drops the handler and adapter, detaches the list's listeners and recycles the
		// last decoded placeholder bitmap.
		handler = null;
		
		if(historyAdapter!=null){
			historyAdapter.clear();
			historyAdapter = null;
		}
		
		if(listView!=null){
			listView.setOnItemClickListener(null);
			listView.setOnItemLongClickListener(null);
			listView.setonRefreshListener(null);
			listView = null;
		}
		
		
		if(bitmap!=null){
			bitmap.recycle();
			bitmap = null;}
		
		if (MyApplication.debugLogging) {
			Log.d("IMChatAllHistoryFm", "onDestroy");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.activity = null;
		
		if (MyApplication.debugLogging) {
			Log.d("IMChatAllHistoryFm", "onDetach");
			}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		activity.getMenuInflater().inflate(R.menu.delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		if (item.getItemId() == R.id.delete_message) {
			// The conversation is removed from the chat store first, then from the adapter, and
			// the host is then told to refresh. The list has one row before the adapter's items.
			EMConversation tobeDeleteCons = (EMConversation) historyAdapter
					.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position - 1);
			//删除此会话
			EMChatManager.getInstance().deleteConversation(
					tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
			historyAdapter.remove(tobeDeleteCons);
			historyAdapter.notifyDataSetChanged();
			activity.onDataRefreshed();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	// 群聊(右上角的+)
	@Override
	public void onCreateOptionsMenu(Menu menu,com.actionbarsherlock.view.MenuInflater inflater ) {

		// Visibility rules: add is shown for an admin while the status is not 4. Quit is shown for
		// anyone but the owner and delete only for the owner, both while the status is not 4.
		// Remove is shown only at status 4, and edit, status and statics are always hidden.
		inflater.inflate(R.menu.inhuodong, menu);
		
		addItem = menu.findItem(R.id.add);
		if(huodong!=null&&huodong.getProfile()!=null&&huodong.getProfile().isAdmin()&&huodong.getProfile().getStatus()!=4)
			addItem.setVisible(true);
		else
			addItem.setVisible(false);

		editItem = menu.findItem(R.id.edit);
		editItem.setVisible(false);

		statusItem = menu.findItem(R.id.status);
		statusItem.setVisible(false);

		staticsItem = menu.findItem(R.id.statics);
		staticsItem.setVisible(false);

		if(huodong!=null&&huodong.getProfile()!=null){
			
			quitItem = menu.findItem(R.id.quit);
			if(DataStore
					.getCurrentUserId()!= huodong.getProfile().people.getOwnerId() && huodong.getProfile().getStatus()!=4){
				quitItem.setVisible(true);}
			else
				quitItem.setVisible(false);

		deleteItem = menu.findItem(R.id.delete);
			if (DataStore
					.getCurrentUserId() == huodong.getProfile().people.getOwnerId()&& huodong.getProfile().getStatus()!=4) {
			deleteItem.setVisible(true);
			}
			else
				deleteItem.setVisible(false);

		removeItem = menu.findItem(R.id.remove);
			if(huodong.getProfile().getStatus()==4)
				removeItem.setVisible(true);
			else
				removeItem.setVisible(false);
		}
		
		else{
			// Without an outing, every item is hidden.
			addItem.setVisible(false);
			editItem.setVisible(false);
			staticsItem.setVisible(false);
			statusItem.setVisible(false);
			quitItem = menu.findItem(R.id.quit);
			quitItem.setVisible(false);
			deleteItem = menu.findItem(R.id.delete);
			deleteItem.setVisible(false);
			removeItem = menu.findItem(R.id.remove);
			removeItem.setVisible(false);
		}		

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Quit, delete and remove only open a confirmation dialog; each dialog's positive-button
		// listener does the work.
		switch (item.getItemId()) {	
		// 创建群组
        case R.id.add:
			    showCreateGroupDialog();
            break;
        case R.id.quit:{
    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("退出活动？");
            builder.setMessage("活动成员将收到你退出的消息。");
            builder.setPositiveButton("确认", new QuitOutingClickListener(this));
			builder.setNegativeButton("放弃", new EmptyDialogListener(this));
            builder.show();
              break;
          }
        case R.id.delete:{
    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("取消活动？");
            builder.setMessage("活动成员将收到活动取消的消息。");
            builder.setPositiveButton("确认", new CancelOutingDialogListener(this));
			builder.setNegativeButton("放弃", new NoOpDialogListener(this));
            builder.show();
            break;
          }

        case R.id.remove:{
      		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("删除活动记录？");
            builder.setMessage("删除后可能无法回复！");
            builder.setPositiveButton("确认", new DeleteHuodongClickListener(this));
            builder.setNegativeButton("放弃", new IMChatNoOpClickListener(this));
            builder.show();
              break;
            }

        case android.R.id.home:
			Intent intent = new Intent(activity,MainActivity.class);
			startActivity(intent);						
			activity.finish();
			break;
            }
			return true;		
	}



	@Override
	public void onResume() {
		super.onResume();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		refreshView();
		// After the refresh, the outing's IM flag is reset through setImUpdated(false, true); this
		// is skipped when no outing is set.
		if(huodong!=null)
			huodong.getProfile().setImUpdated(false, true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (huodong != null && huodong.getProfile() != null) {
			// Only the outing id is saved; restoreHuodong rebuilds the rest from
			// DataStore.activities using it.
			outState.putInt("INTENT_PARAM_HDID", huodong.getProfile().getId());
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		// Showing the fragment again refreshes it; hiding only records the state.
		if (!hidden) {
			refreshView();

		}
	}
}
