/*
 * Shows a popup list for picking people. The list holds the members of the outing named by
 * INTENT_PARAM_HDID, or the friend list when that id is 0, and can have the current user added at
 * the top. Intent extras control whether the current user can be selected and which entries start
 * preselected; the preselection is handed to the adapter before the items. The OK and select-all
 * views get listener objects that take this activity. The window is anchored to the bottom at full
 * width and closes on an outside touch.
 */
package com.bellenix.app.activity;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.adapter.InviteFriendAdapter;
import com.bellenix.app.contact.ContactItem;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.huodong.Member;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SelectPengyouPopupActivity extends BaseActivity {
	TextView selectAllView;
	private TextView selectOkView;

	protected InviteFriendAdapter contactAdapter;

	boolean allowSelectMe = true;
	boolean includeMe = false;
	int hdId = 0;
	int checklistItemNo = -1;
	
	private static List<UserProfile> selectedCache = new ArrayList<UserProfile>();
	
	/**
	 * Returns null if hdId names no outing. Otherwise it wraps each member's identity in a
	 * ContactItem, skipping null members and members with no identity.
	 */
	private ArrayList loadContacts() {
		ArrayList result = null;
		if (hdId != 0) {
			Outting hd = (Outting) DataStore.activities.get(hdId);
			if (hd == null) {
				Logger.log(Logger.levelWarn,
						"SelectPengyouPopupActivity", "invalid outting.");
				return result;
			}

			result = new ArrayList<ContactItem>();
			
			for (int i=0; i<hd.people.members.size(); i++) {
				if ( (hd.people.members.valueAt(i) != null) &&
				     (((Member) hd.people.members.valueAt(i)).getIdentity() != null)){
					result.add(new ContactItem(
							((Member)hd.people.members.valueAt(i)).getIdentity()));
				}
			}
		} else {
			result = DataStore
					.getFriendList(1);
		}

		// The current user is added at index 0 only if no entry already matches their id, so they
		// never appear twice.
		if (includeMe) {
			boolean found = false;
			for (int i = 0; i < result.size(); i++)
				if (((ContactItem) result.get(i)).profile
						.matchesId(DataStore.getCurrentUserId())) {
					found = true;
					break;
				}

			if (!found) {
				result.add(0, new ContactItem(
						DataStore.getPerson(DataStore.getCurrentUserId())));
			}
		}

		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pengyou_popup);
		
		includeMe = getIntent().getBooleanExtra("INTENT_PARAM_INCLUDE_ME", false);
		hdId = getIntent().getIntExtra("INTENT_PARAM_HDID", 0);
		checklistItemNo = getIntent().getIntExtra("INTENT_PARAM_CHKLIST_ITEM_NO", -1);

		ListView list = (ListView) findViewById(R.id.selectcontactlist);
		contactAdapter = new InviteFriendAdapter(this);
		list.setAdapter(contactAdapter);
		
		// Selection of the current user is unlocked only when the caller asks for it.
		if (getIntent().getBooleanExtra("INTENT_PARAM_CAN_SELECT_ME", false))
			contactAdapter.unlockSelection();
		
		String selected = getIntent().getStringExtra("INTENT_PARAM_SELECTED_LIST");
		if (selected != null) {
			contactAdapter.setPreselected(selected, false);
		}

		contactAdapter.setItems(loadContacts());
		selectOkView = ((TextView) findViewById(R.id.selectok));
		selectOkView.setClickable(true);
		selectOkView.setOnClickListener(new SelectPengyouDoneListener(this));

		selectAllView = ((TextView) findViewById(R.id.selectall));
		selectAllView.setClickable(true);
		selectAllView.setOnClickListener(new SelectPengyouToggleListener(this));
		
		setFinishOnTouchOutside(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WindowManager.LayoutParams localLayoutParams = getWindow()
				.getAttributes();
		// 80 is Gravity.BOTTOM and -1 is MATCH_PARENT, so the list sits at the bottom edge across
		// the full width.
		localLayoutParams.gravity = 80;
		localLayoutParams.width = -1;
		getWindow().setAttributes(localLayoutParams);
	}

}
