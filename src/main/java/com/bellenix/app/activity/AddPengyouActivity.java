/*
 * Screen that reads the phone's contacts, shows the mobile numbers in a searchable list with a
 * sidebar index, and drives sending friend requests. readPhoneContacts builds ContactEntry rows,
 * and one FriendListAdapter shows them. The adapter also receives this activity and its Handler,
 * and handleMessage processes the replies tagged 24581, 24582 and 24676. Those replies switch the
 * content view between a single profile card (showProfile) and the contact list
 * (showContactListView), and the list rereads the contacts each time it is rebuilt. One
 * ProgressDialog field is shown while contacts are read or a request is sent, and it is dismissed
 * when replies arrive. onCreate must run before the other methods, because it creates the adapter
 * and handler they use.
 */
package com.bellenix.app.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.adapter.FriendListAdapter;
import com.bellenix.app.contact.ContactEntry;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.Sidebar;

import java.util.ArrayList;
import java.util.List;

public class AddPengyouActivity extends SherlockActivity implements
		Handler.Callback, View.OnClickListener, SearchView.OnQueryTextListener {

	/**
	 * Created once in onCreate and reused by every list rebuild; refreshContacts does nothing
	 * until it exists.
	 */
	private FriendListAdapter adapter;
	SearchView searchView;
	/**
	 * Raw list of ContactEntry built by readPhoneContacts; showContactListView casts it back to
	 * List<ContactEntry> to change one entry's status.
	 */
	List contacts;
	ListView contactListView;
	/**
	 * Created in onCreate with this activity as its callback, then handed to the adapter and to
	 * invite_friend so that their messages reach handleMessage.
	 */
	Handler handler;
	Sidebar sidebar;
	/**
	 * A single dialog, created on first use and shared by the contact read, the adding step and
	 * the reply handlers, which dismiss it.
	 */
	ProgressDialog progressDialog;

	
	/**
	 * Rereads the phone book and replaces the adapter's items; statuses come fresh from DataStore,
	 * not from earlier changes to the old list.
	 */
	public void refreshContacts(){
		if(adapter!=null){
			contacts = readPhoneContacts();
			adapter.setItems(contacts);
		}
	}
	/**
	 * Replaces the whole content view with a profile card for one user; a null profile leaves the
	 * screen unchanged.
	 */
	public void showProfile(UserProfile profile) {
		if (profile == null) {
			return;
		}
		ImageView iv;
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.add_pengyou_profile, null,
				false);

		iv = (ImageView) layout.findViewById(R.id.head_ap); // 头像

		// The picture is loaded once to test for null and again to display it; with no stored
		// picture the layout's default image stays.
		if (profile.loadPic("profilehead.jpg") != null) {
			iv.setImageBitmap(profile.loadPic("profilehead.jpg"));
		}

		ImageView gender = (ImageView) layout.findViewById(R.id.gender); // 性别
		// Only the exact value "f" picks the female icon; any other value shows the male icon.
		if(profile.getGender().equals("f")){
			gender.setBackgroundResource(R.drawable.icon_famale_large);
		}else{
			gender.setBackgroundResource(R.drawable.icon_male_large);
		}
		TextView name = (TextView) layout.findViewById(R.id.name_ap);
		TextView slogan = (TextView) layout.findViewById(R.id.slogan_ap);
		TextView mobile = (TextView) layout.findViewById(R.id.mobile_ap);// 手机号
		TextView username = (TextView) layout.findViewById(R.id.phone_name);// 用户名
		username.setText(AppUtils.getContactName(this, profile.getPhoneNumber()));

		EditText editAuth = (EditText) layout.findViewById(R.id.edit_auth_ap);// 附加消息
		Button cancel = (Button) layout.findViewById(R.id.btn_cancel_ap);// 取消
		cancel.setOnClickListener(new AddPengyouSearchListener(this));

		Button okBtn = (Button) layout.findViewById(R.id.btn_ok_ap);// 添加
		// The send listener receives the note field and the profile.
		okBtn.setOnClickListener(new AddFriendSendListener(this, editAuth,
				profile));

		name.setText(profile.resolveDisplayName());
		mobile.setText(profile.getPhoneNumber());
		slogan.setText(profile.getDescription());

		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_from_right);
		layout.startAnimation(anim);
		setContentView(layout);

	}

	/**
	 * Shows the shared progress dialog, creating it on first use; the reply branches of
	 * handleMessage dismiss it.
	 */
	public void showAddingDialog(UserProfile profile, int friendshipstatus) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage("正在添加...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	/**
	 * Accepts numbers whose national part starts with 1, after an optional +86 or 86 prefix. For
	 * example, "+8613800000000" is tested at index 3 and passes, "8613800000000" is tested at
	 * index 2, and "02088880000" fails. The caller strips spaces and dashes first and rules out
	 * null and empty input.
	 */
	protected boolean isMobileNumber(String number) {
		if (number.startsWith("+86"))
			return number.startsWith("1", 3);
		if (number.startsWith("86"))
			return number.startsWith("1", 2);
		return number.startsWith("1");
	}
	/**
	 * Queries every phone-number row sorted by the primary sort key and returns one ContactEntry
	 * per mobile number, so a contact with two mobile numbers yields two entries. It runs
	 * synchronously on the calling thread and closes the cursor before returning.
	 */
	public List readPhoneContacts() {
		
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage("正在读取手机通讯录...");

		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		ContentResolver cr = getContentResolver();
		String projectionStr[] = new String[] {
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_ALTERNATIVE };
		Cursor cursor = cr
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						projectionStr, null, null,
						ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
		String nameStr, sortKey;

		List contacts = new ArrayList();
		if (cursor != null && cursor.moveToFirst()) {
			int id_Index = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
			int name_Index = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int sortKey_Index = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
			int number_Index = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

			do {
				ContactEntry ce = new ContactEntry();
				nameStr = cursor.getString(name_Index);
				ce.setName(nameStr);
				sortKey  = cursor.getString(sortKey_Index);
				// Only the first character of the sort key is kept, e.g. "Zhang" becomes "Z"; a
				// missing or empty key becomes an empty string.
				if (sortKey != null && sortKey.length() > 0)
					ce.setSortKey(cursor.getString(sortKey_Index).substring(0,1));
				else {
					ce.setSortKey("");
				}
				String number = cursor.getString(number_Index);
				if (number != null) {
					// Turns "138-0000 0000" into "13800000000" before the mobile test and the
					// DataStore lookups.
					number = number.replace(" ", "");
					number = number.replace("-", "");
				}
				if (number != null && !"".equals(number)
						&& isMobileNumber(number)) {

					// Skips the user's own number; continue inside a do-while still runs
					// moveToNext, so the loop advances.
					if (DataStore.getCurrentUser().getPhoneNumber() != null
							&& DataStore.getCurrentUser().getPhoneNumber()
									.equals(number)) {
						// 如果是我自己
						continue;
					}

					ce.setPhone(number);
					// Status is 4 when DataStore lists the number as a friend, otherwise 2 or 3
					// copied from getPersonIdByName; any other result keeps the default 0.
					if (DataStore.isFriend(number)) {
						ce.setStatus(4);
					} else if (DataStore.getPersonIdByName(number) == 2) {
						ce.setStatus(2);
					} else if (DataStore.getPersonIdByName(number) == 3) {
						ce.setStatus(3);
					}
					contacts.add(ce);
				}
			} while (cursor.moveToNext());
		}else{
			// Shown both when the query returns null and when it returns no rows, asking the user
			// to grant contacts permission in settings.
			Toast.makeText(this, "请到设置->应用中打开蚁呼百应的联系人权限", Toast.LENGTH_SHORT).show();
		}
		if (cursor != null)
			cursor.close();
		progressDialog.dismiss();
		return contacts;
	}

	/**
	 * Gives the first contact whose phone matches the profile the new status and records it on the
	 * profile, then rebuilds the list screen around the existing adapter.
	 */
	public void showContactListView(UserProfile profile, int friendstatus) {
		if (profile != null) {
			for(ContactEntry c : (List<ContactEntry>)contacts ){
				if(c.getPhone()!=null && c.getPhone().equals(profile.getPhoneNumber())){
					
					c.setStatus(friendstatus);
					break;
				}
			}
			profile.setState(friendstatus);
		}
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.activity_add_pengyou,
				null, false);
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_from_right);
		layout.startAnimation(anim);
		setContentView(layout);
		
		// Looked up on the activity, which works because setContentView has just installed this
		// layout.
		ListView cl = (ListView) findViewById(R.id.systemcontacts);
		cl.setAdapter(adapter);
		contactListView = cl;
		searchView = (SearchView) layout.findViewById(R.id.search);
		searchView.setOnQueryTextListener(this);
		sidebar = (Sidebar) layout.findViewById(R.id.sidebar);
		sidebar.bind(cl, adapter);
		// Rereads contacts and replaces the adapter items, which shows the progress dialog again.
		refreshContacts();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every path returns true, so each message counts as handled.
		switch (msg.what) {
		case 24581:// 手机通讯录查询好友
		{
			// On arg1 1001 the profile is cached as a stranger and an invite is sent whose reply
			// arrives as what 24676; the progress dialog stays up until then.
			if (msg.arg1 == 1001) {
				UserProfile profileinvite = (UserProfile) msg.obj;
				DataStore.putStranger(profileinvite);
				MyApplication.getVbtsApiManager().invite_friend(handler,
						24676, profileinvite,
						profileinvite.getPhoneNumber());
				return true;
			} else if (msg.arg1 != 0) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "添加朋友失败", Toast.LENGTH_SHORT)
						.show();
				return true;
			} else {
				// 完成查询
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				showProfile((UserProfile) msg.obj);
				return true;
			}
		}

		case 24582: // 更新关系完成
		{
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// On 402 the profile is updated and the list shows the contact with status 4, along
			// with an "already friends" toast.
			if (msg.arg1 == 402) {
				// 已经是好友
				// 更新好友关系在profile里面
				((UserProfile) msg.obj).setLoggedIn(true,true);
				showContactListView((UserProfile) msg.obj,4);
				Toast.makeText(getApplicationContext(),
						String.format("已经是好友", msg.arg1), Toast.LENGTH_SHORT)
						.show();
			} else {
				if (msg.arg1 != 0) {

					// In debug mode a failure is forced into a friendship and the method returns
					// early, skipping the list rebuild and the tab update below.
					if (MyApplication.debugLogging) {
						Toast.makeText(getApplicationContext(),
								String.format("debug: ret %d of /friendship/add. forece as friend",msg.arg1), Toast.LENGTH_SHORT)
								.show();
						((UserProfile) msg.obj).setLoggedIn(true,true);
						return true;
					} else {
						// The error text comes from HttpApi.getErrorStr, and the list comes back
						// with status 0 so the user can try again; this path also skips the tab
						// update.
						Toast.makeText(getApplicationContext(),
								"添加朋友失败\r\n"+ HttpApi.getErrorStr(msg.arg1),
								Toast.LENGTH_SHORT).show();
						// 重试
						showContactListView((UserProfile) msg.obj, 0);
						return true;
					}
				} else {
					// On success the list shows the contact with status 2.
					showContactListView((UserProfile) msg.obj, 2);
					// 更新好友关系在profile里面
				}
			}
			// The tab update runs only if MainActivity has registered itself with MyApplication.
			MainActivity mainact = (MainActivity) MyApplication.getActivity("MainActivity");
			if(mainact!=null)
				mainact.onTabAction(3);
		}
			break;
		case 24676: // 发送用户申请完成
		{
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A failed invite returns to the list with status 0; in both outcomes the main
			// screen's tab 3 is updated afterward.
			if (msg.arg1 != 0) {
				Toast.makeText(getApplicationContext(), "添加朋友失败",
						Toast.LENGTH_SHORT).show();
				// 重试
				showContactListView((UserProfile) msg.obj, 0);

			} else {
				Toast.makeText(getApplicationContext(), "已发送好友申请",
						Toast.LENGTH_SHORT).show();
			}
			MainActivity mainact = (MainActivity) MyApplication.getActivity("MainActivity");
			if(mainact!=null)
				mainact.onTabAction(3);
		}
			break;
		default:
			// Unknown codes are ignored except for a debug toast showing the code in hex.
			if (MyApplication.debugLogging) {
				Toast.makeText(getApplicationContext(),
						String.format("debug: unknown msg  0x%x.", msg.what),
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A recreated instance is not restored: the app restarts and this activity closes before
		// any view is set up.
		if (savedInstanceState != null) {
			MyApplication.restartApp();
			finish();
			return;
		}
		setContentView(R.layout.activity_add_pengyou);
		searchView = (SearchView) findViewById(R.id.search);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false);
		searchView.setQueryHint("搜索通讯录");
		contactListView = (ListView) findViewById(R.id.systemcontacts);
		sidebar = (Sidebar) findViewById(R.id.sidebar);

		// The adapter must exist before readPhoneContacts fills it and before the sidebar binds to
		// it.
		adapter = new FriendListAdapter(this);
		contactListView.setAdapter(adapter);

		contacts = readPhoneContacts();
		adapter.setItems(contacts);
		sidebar.bind(contactListView, adapter);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("添加朋友");

		handler = new Handler(this);
		adapter.setHandler(handler);
		adapter.setActivity(this);
		// This later call overrides the earlier setDisplayHomeAsUpEnabled(true); the home icon
		// instead works as a back button through onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.back_small_grey);
		// Registers under a name so other code can find this activity through
		// MyApplication.getActivity.
		MyApplication.putActivity("AddPengyouActivity", this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onQueryTextChange(String text) {

		// Uses whichever adapter the list view holds now; empty or null text passes null to the
		// filter rather than an empty string.
		FriendListAdapter adapter = (FriendListAdapter) contactListView
				.getAdapter();
		if (adapter != null) {
			Filter filter = adapter.getFilter();

			if (text == null || text.length() == 0) {
				filter.filter(null);

			} else {
				filter.filter(text);
			}
		}
		return true;
	}

	/**
	 * Returning false leaves submit handling to the SearchView; filtering already happens on each
	 * text change.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
}
