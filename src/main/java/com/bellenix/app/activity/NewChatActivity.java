/*
 * Lets the user pick one recipient and compose a private message to them. A friend picker returns
 * its choice through onActivityResult with request code 5120 and an int array under "uid". The
 * first uid is looked up in DataStore.friends into selectedUser, and the name field shows that
 * friend's display name. setupChatAdapter binds the message list to that friend's conversation
 * only once a recipient is set, and reuses the adapter after that. onCreate wires the views, fills
 * the friend list from DataStore.getFriendList(1), and attaches listener objects for the picker
 * icon, the send button and the root layout's resize events.
 */
package com.bellenix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.bellenix.app.R;
import com.bellenix.app.adapter.ChatAdapter;
import com.bellenix.app.adapter.InviteFriendAdapter;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.view.KeyboardListenLayout;

import java.util.ArrayList;

public class NewChatActivity extends BaseActivity {
    EditText editContent;
    boolean initialized = false;
    ListView list;
    ChatAdapter chatAdapter;
    private Button sendButton;
    
    private KeyboardListenLayout rootLayout;
    ImageView addMsgView;
    
    protected InviteFriendAdapter friendAdapter;
    ListView pengyouList;
    
	/**
	 * Posting the runnable defers the scroll to the list's message queue instead of running it
	 * immediately inside the caller.
	 */
	final void scrollToBottom() {
		list.post(new ScrollToBottomRunnable2(this));
	}

	private ArrayList loadFriends() {
		return DataStore.getFriendList(1);
	}

	Context context;

	EditText nameInput;

	/**
	 * Needs a focused view, because the window token passed to the input method comes from
	 * getCurrentFocus(); a window whose softInputMode is 2 is left alone.
	 */
	final void hideKeyboard() {
		if ((getWindow().getAttributes().softInputMode != 2)
				&& (getCurrentFocus() != null))
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							2);
	}
	
	/**
	 * Scans DataStore.friends by index, using keyAt to fetch each profile, and returns the first
	 * whose display name equals name. If two friends share a name, the one at the lower index
	 * wins; if none match, it returns null. A null name throws at equals.
	 */
	protected UserProfile findProfileByName(String name) {
		for (int i=0; i<DataStore.friends.size(); i++) {
			int key = DataStore.friends.keyAt(i);
			String thisName = ((UserProfile) DataStore.friends.get(key)).resolveDisplayName();
			if (name.equals(thisName))
				return (UserProfile) DataStore.friends.get(key);
		}
		
		return null;
	}
	
	/**
	 * Returns true at once if an adapter already exists, so repeat calls never rebind. Returns
	 * false while no recipient has been chosen. Example: a selected friend with objId 42 gives the
	 * conversation id "u42", which is used both for the ChatAdapter and for the EMChatManager
	 * conversation lookup.
	 */
	protected boolean setupChatAdapter() {
		if (chatAdapter != null)
			return true;
		
		if (selectedUser == null)
			return false;
		
        String conversationId = String.format("u%d", selectedUser.getObjId());
        chatAdapter = new ChatAdapter(this, conversationId);
        EMConversation conversation = EMChatManager.getInstance().getConversation(conversationId);
        chatAdapter.setConversation(conversation);
        list.setAdapter(chatAdapter);
        return true;
	}
	
	/**
	 * Does nothing until setupChatAdapter has created the adapter.
	 */
	public void refreshChat() {
		if (chatAdapter != null)
			chatAdapter.notifyDataSetChanged();
	}
	
	 /**
	  * Set only by onActivityResult; stays null until the picker returns.
	  */
	 UserProfile selectedUser;
	 ArrayList selectedItems;
	
	@Override
	protected void onActivityResult(int req, int resp, Intent data) {
		// Results without data, and results for any other request code, are ignored.
		if (data == null)
			return;
		
		// 5120: result of the friend selection
		if (req != 5120) {
			return;
		}
		
		Bundle extras = data.getExtras();
		if (extras == null)
			return;
		// Only the first uid is used. A missing or empty array throws at uids[0].
		int[] uids = extras.getIntArray("uid");
		
		selectedUser = (UserProfile) DataStore.friends.get(uids[0]);
		
		// A uid that is not in DataStore.friends still updates the name field, with a fixed
		// placeholder name, and leaves selectedUser null.
		if (selectedUser != null) {
			String name = selectedUser.resolveDisplayName();
			nameInput.setText(name);
		} else {
			nameInput.setText("未知用户");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_new_chat);
		editContent = ((EditText) findViewById(R.id.edit_content));
		nameInput = ((EditText) findViewById(R.id.edit_name));

		addMsgView = (ImageView) findViewById(R.id.addmsgrecv);
		addMsgView.setClickable(true);
		addMsgView.setOnClickListener(new SelectFriendToggleClick(this));

		sendButton = ((Button) findViewById(R.id.btn_send));
		list = ((ListView) findViewById(R.id.list));
		rootLayout = (KeyboardListenLayout)findViewById(R.id.root);
		
		// On a fresh start chatAdapter is still null here, so the list has no adapter until
		// setupChatAdapter runs.
		list.setAdapter(chatAdapter);
		
		pengyouList = (ListView)findViewById(R.id.pengyouList);
		friendAdapter = new InviteFriendAdapter(this);
		pengyouList.setAdapter(friendAdapter);
		friendAdapter.setItems(loadFriends());
		
		rootLayout.setOnResizeListener(new ChatLayoutListener2(NewChatActivity.this));
		sendButton.setOnClickListener(new SendMessageClick(NewChatActivity.this));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		setTitle("新建私信");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (chatAdapter != null) {
			chatAdapter.notifyDataSetChanged();
			// Jumps to the last row, so the newest message is visible on return.
			list.setSelection(list.getCount() - 1);
		}
	}
}
