/*
 * Builds an invite screen with two lists. The first holds cached friends who are logged in and are
 * not yet members of the activity named by huodongId. The second holds phone-book contacts who are
 * not friends and whose number is not the user's own. setHuodongId must be called before
 * onCreateView, because the friend list is built there. Callers read the choices through
 * getSelectedIds for friends and getSelectedNames for contacts. Two tab buttons hand control to
 * the tab click listeners.
 */
package com.bellenix.app.fragment;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.bellenix.app.R;
import com.bellenix.app.adapter.InviteContactAdapter;
import com.bellenix.app.adapter.InviteFriendAdapter;
import com.bellenix.app.contact.ContactEntry;
import com.bellenix.app.contact.ContactItem;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.Sidebar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragmentHuodongPlusPengyou extends SherlockFragment {

	private InviteFriendAdapter selectedAdapter;
	private InviteContactAdapter contactAdapter;
	ListView selectedListView;
	ListView contactListView;
	View contactPanel;
	Sidebar sidebar;
	/**
	 * Key into DataStore.activities; it stays 0 unless setHuodongId is called.
	 */
	private int huodongId;
	Button pengyouTabButton;
	Button contactTabButton;

	// logged-in friends that are not yet in the activity
	private List loadSelectedPengyou() {

		// When the activity is not in the cache, this returns null and the friend adapter is given
		// null.
		Outting activity = (Outting) DataStore.activities.get(huodongId);
		if (activity == null)
			return null;
		ArrayList<ContactItem> items = new ArrayList<ContactItem>();
		for (int i = 0; i < DataStore.friends.size(); i++) {
			if (((UserProfile) DataStore.friends.valueAt(i)).isLoggedIn()) {
				int friendId = ((UserProfile) DataStore.friends.valueAt(i)).getId();
				// Friends who are already members of the activity are left out, so the same person
				// is not invited twice.
				if (!activity.people.hasMember(friendId)) {
					items.add(new ContactItem((UserProfile) DataStore.friends.valueAt(i)));
				}
			}
		}
		return items;
	}
	
	

	/**
	 * Queries the contacts provider on the calling thread, which is the main thread when called
	 * from onCreateView. The progress dialog is shown and dismissed within this same call. Returns
	 * ContactEntry objects holding a name, a one-character sort key and a phone number without
	 * spaces.
	 */
	public List loadPhoneContacts() { 

	    ProgressDialog dialog = new ProgressDialog(getActivity());

	    dialog.setMessage("正在读取手机通讯录...");

	    dialog.setCanceledOnTouchOutside(false);

	    dialog.show();

	    // The raw column name serves both as a projected column and as the sort order, so rows
	    // arrive ordered by this key.
	    String SORT_KEY = "sort_key";

	    String PHONES_PROJECTION[] = new String[] {      //查询的列
	    Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.DATA1, SORT_KEY, };

	    Cursor phoneCursor = getActivity().getContentResolver().query(

	   Phone.CONTENT_URI, PHONES_PROJECTION, null, null, SORT_KEY);  //查询电话的条目

	    List friendsMatch = new ArrayList();

	    // A null cursor and an empty result both lead to the permission toast and an empty list.
	    if (phoneCursor != null && phoneCursor.moveToFirst()) {     //如果数据不为空

	        phoneCursor.getColumnIndex(PHONES_PROJECTION[0]);

	        int nameFieldColumnIndex = phoneCursor   //获取display name

	       .getColumnIndex(PHONES_PROJECTION[1]);

	        int sort_key = phoneCursor.getColumnIndex(PHONES_PROJECTION[3]);  //获取排序键

	        int numberFieldColumnIndex = phoneCursor

	      .getColumnIndex(PHONES_PROJECTION[2]);

	        // 遍历查询到的电话信息

	        do {

	            ContactEntry ce = new ContactEntry();

	            ce.setName(phoneCursor.getString(nameFieldColumnIndex));

	            // Keeps only the first character of the sort key, so "Abc" becomes "A"; a missing
	            // or empty key gives "".
	            if (phoneCursor.getString(sort_key) != null && phoneCursor.getString(sort_key).length() > 0)

	        ce.setSortKey(phoneCursor.getString(sort_key).substring(0, 1));

	            else

	        ce.setSortKey("");

	            // Removes spaces only: "123 456" becomes "123456", while dashes and other
	            // characters stay.
	            String phone = phoneCursor.getString(numberFieldColumnIndex) == null ? null : phoneCursor.getString(numberFieldColumnIndex)

	                    .replace(" ", "");

	            // In a do-while loop, continue jumps to the moveToNext() condition, so a skipped
	            // row still moves the cursor forward.
	            if (phone == null || "".equals(phone))

	        continue;

	            // The user's own number is dropped by an exact string match against the number
	            // with spaces removed.
	            if (DataStore.getCurrentUser().getPhoneNumber()!=null&&DataStore.getCurrentUser().getPhoneNumber().equals(phone))

	        continue;

	            ce.setPhone(phone);

	            // Contacts who are already friends are left out here, because they belong in the
	            // friend list instead.
	            if (!DataStore.isFriend(phone))  //如果不是好友，加到列表里

	        friendsMatch.add(ce);

	        } while (phoneCursor.moveToNext());

	    } else {

	        Toast.makeText(this.getActivity(), "请到设置->应用中打开蚁呼百应的联系人权限", Toast.LENGTH_SHORT).show();

	    }

	    // The cursor is closed on both paths before the dialog is dismissed.
	    if (phoneCursor != null)
	        phoneCursor.close();

	    dialog.dismiss();

	    return friendsMatch;

	} 

	public void setHuodongId(int huodongId) {
		this.huodongId = huodongId;
	}

	/**
	 * The array is sized from one getSelected() call and filled from a second; ids follow the
	 * iteration order of the selection.
	 */
	public int[] getSelectedIds() {
		int[] ids = new int[selectedAdapter.getSelected().size()];
		Iterator iterator = selectedAdapter.getSelected().iterator();
		int i = 0;
		while (iterator.hasNext()) {
			ids[i] = ((ContactItem) iterator.next()).profile.getId();
			i++;
		}
		return ids;
	}
	
	/**
	 * Returns the selected contacts' phone numbers joined by commas: "111" and "222" give
	 * "111,222", and no selection gives "".
	 */
	public String getSelectedNames() {

		String names = "";
		ArrayList<ContactEntry> contacts = (ArrayList<ContactEntry>) contactAdapter.getSelectedContacts();
		for (ContactEntry et: contacts){
	        if (names.length()==0)
			names = et.getPhone();
	        else
	        names = names + ","+et.getPhone();
		}

		return names;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_plus_pengyou, container,
				false);

		// load friends that can be invited
		selectedListView = (ListView) view.findViewById(R.id.selectpengyoulist);
		selectedAdapter = new InviteFriendAdapter(this.getActivity());
		selectedListView.setAdapter(selectedAdapter);

		contactListView = (ListView) view.findViewById(R.id.contactlist);

		sidebar = (Sidebar) view.findViewById(R.id.sidebar);

		// Builds the friend list now, so huodongId must already be set.
		selectedAdapter.setItems(loadSelectedPengyou());
		
        // load phone contacts
		
        contactListView = (ListView) view.findViewById(R.id.contactlist);
		// The contact list's parent view is kept as the contact panel.
		contactPanel = (View) contactListView.getParent();
		contactAdapter = new InviteContactAdapter(this.getActivity());
		contactListView.setAdapter(contactAdapter);
		contactAdapter.setContactsJson(null, false);
		// Reads the phone book synchronously while the view is being created.
		contactAdapter.setContacts(loadPhoneContacts());

		// The sidebar is bound after the adapter has its contacts.
		sidebar.bind(contactListView, contactAdapter);
		
		
		pengyouTabButton  = (Button) view.findViewById(R.id.btn_pengyou_list);
		pengyouTabButton.setOnClickListener(new PengyouTabClickListener(this));
		contactTabButton =  (Button) view.findViewById(R.id.btn_contact_list);
		contactTabButton.setOnClickListener(new PengyouTabClickListener2(this));

		return view;
	}

}
