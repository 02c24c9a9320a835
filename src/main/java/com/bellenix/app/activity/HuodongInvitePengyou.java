/*
 * Lets the user pick friends to invite to an outing and sends the invitation. onCreate reads
 * "outingId" and fills an InviteFriendAdapter with the list from loadInvitablePengyou. The invite
 * menu item turns the adapter's selection into user ids with loadContacts. It adds each id as an
 * invitee on the cached Outting and then calls outingInvite, whose result goes to the handler.
 */
package com.bellenix.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.adapter.InviteFriendAdapter;
import com.bellenix.app.contact.ContactItem;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HuodongInvitePengyou extends SelectPengyouPopupActivity {
	/**
	 * Receives the result of the outingInvite call made from the menu.
	 */
	private Handler handler = new InviteResultHandler(this);
	private int outingId;

	private InviteFriendAdapter pengyouAdapter;

	/**
	 * Keeps friends who are logged in and not already members of the outing; for example, A
	 * (logged in, member), B (logged in, not member) and C (not logged in) leave only B. It
	 * expects the outing to be in DataStore.activities.
	 */
	private List loadInvitablePengyou() {
		Outting o = (Outting) DataStore.activities.get(outingId);
		List<ContactItem> pyqs = new ArrayList<ContactItem>();
		for (int i = 0; i < DataStore.friends.size(); i++) {
			if (((UserProfile) DataStore.friends.valueAt(i)).isLoggedIn()) {
				int m = ((UserProfile) DataStore.friends.valueAt(i)).getId();
				if (!o.people.hasMember(m)) {
					ContactItem ct = new ContactItem((UserProfile) DataStore.friends.valueAt(i));
					pyqs.add(ct);
				}

			}
		}
		return pyqs;
	}

	/**
	 * Copies the ids of the selected items in the selection's iteration order; an empty selection
	 * gives an empty array.
	 */
	public int[] loadContacts() {
		int[] identifers = new int[pengyouAdapter.getSelected().size()];

		int i = 0;
		Iterator<ContactItem> iter = pengyouAdapter.getSelected().iterator();
		while (iter.hasNext()) {
			ContactItem c = iter.next();
			identifers[i] = c.profile.getId();
			i++;
		}
		return identifers;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			MyApplication.restartApp();
			finish();
			return;
		}

		outingId = getIntent().getIntExtra("outingId", -1);
		// Without an outing id the screen closes before any layout is set.
		if (outingId == -1) {
			finish();
			Logger.log(Logger.logTag, "HuodongInvitePengyou", "no outing id");
			return;
		}
		setContentView(R.layout.fragment_plus_pengyou);

		ListView pengyouList = (ListView) findViewById(R.id.selectpengyoulist);
		pengyouAdapter = new InviteFriendAdapter(this);
		pengyouList.setAdapter(pengyouAdapter);

		pengyouAdapter.setItems(loadInvitablePengyou());

		setTitle("邀请朋友");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.huodong_invite_pengyou, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.removeActivity("HuodongInvitePengyou");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// The invitees are added to the cached Outting object first, and that same object is then
		// passed to outingInvite with the message "我加入了你也来吧".
		case R.id.invite_pengyou: {
			Outting o = (Outting) DataStore.activities.get(outingId);
			 for (int id : loadContacts()) {
				  o.addInvitee(id);
			  }
			
			  MyApplication.getVbtsApiManager().outingInvite(handler,1,o,null,true,"我加入了你也来吧", false);			  
		}
			break;
		default:
			break;
		}
		return true;
	}
}
