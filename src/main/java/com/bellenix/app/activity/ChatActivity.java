/*
 * Shows a private chat with one user: onCreate resolves the partner from the from_id extra, binds
 * the conversation named by the emfrom extra to a ChatAdapter, and wires the resize and send
 * listeners. loadConversation rebinds the same conversation and refreshList posts a scroll to the
 * bottom, so new messages appear after list layout. onResume refreshes the list and clears the
 * status bar chat notification.
 */
package com.bellenix.app.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.bellenix.app.R;
import com.bellenix.app.adapter.ChatAdapter;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.util.Logger;
import com.bellenix.app.view.KeyboardListenLayout;

public class ChatActivity extends BaseActivity {

	/**
	 * -1 means no partner was supplied; -2 is a built-in team contact that needs no friend entry.
	 */
	int fromId;
	private String conversationId;
	private LinearLayout bottomLayout;
	EditText editContent;
	private Button sendButton;
	private KeyboardListenLayout rootLayout;

	ListView listView;
	ChatAdapter adapter;

	/**
	 * Posting defers the scroll until the list has laid out its current items.
	 */
	final void refreshList() {
		listView.post(new ScrollToBottomRunnable(this));
	}

	/**
	 * Fetches the conversation again by conversationId so the adapter sees messages that arrived
	 * since onCreate.
	 */
	public void loadConversation() {
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(conversationId);
		adapter.setConversation(conversation);
		refreshList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			MyApplication.restartApp();
			finish();
		} else {
			setContentView(R.layout.activity_chat);

			// get target user
			fromId = getIntent().getIntExtra("from_id", -1);
			if (fromId == -1) {
				Logger.log(Logger.levelWarn, "ChatActivity", "no uid");
				finish();
			} else {
				UserProfile profile = (UserProfile) DataStore.friends.get(fromId);
				if (profile == null) {
					// Only -2 gets a locally built profile; any other unknown id finishes the
					// screen before views are bound.
					if (fromId == -2) {
						profile = new UserProfile();
						profile.setId(-2);
						profile.setDisplayName("云雀团队");
						profile.setDescription("期待你的任何疑问和建议");
					} else {
						Logger.log(Logger.levelWarn, "ChatActivity",
								String.format("no profile for uid %d", fromId));
						finish();
						return;
					}
				}
				setTitle("与" + profile.resolveDisplayName() + "的私信");

				editContent = (EditText) findViewById(R.id.edit_content);
				sendButton = (Button) findViewById(R.id.btn_send);
				listView = (ListView) findViewById(R.id.list);
				rootLayout = (KeyboardListenLayout) findViewById(R.id.root);
				bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);

				conversationId = getIntent().getStringExtra("emfrom");

				// The input bar is hidden for partners who are not logged in, except the team
				// contact, which can always be messaged.
				if (!profile.isLoggedIn() && profile.getUserId() != -2) {
					bottomLayout.setVisibility(View.GONE);
				} else {
					bottomLayout.setVisibility(View.VISIBLE);
				}

				adapter = new ChatAdapter(this, conversationId);

				final EMConversation conversation = EMChatManager.getInstance()
						.getConversation(conversationId);
				adapter.setConversation(conversation);

				listView.setAdapter(adapter);

				// Layout resizes from the soft keyboard are passed to ChatLayoutListener, and
				// sends go through ChatSendClickListener.
				rootLayout.setOnResizeListener(new ChatLayoutListener(this));

				sendButton.setOnClickListener(new ChatSendClickListener(this));

				// The back icon replaces the up arrow, and tapping it reaches the home case below,
				// which finishes.
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setIcon(R.drawable.back_small_grey);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is null when onCreate finished early, so the list is only touched for a
		// fully set-up chat.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			listView.setSelection(listView.getCount() - 1);
		}
		// 取消在status bar显示的notification
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the notification posted under id 10000 is removed.
		notificationManager.cancel(10000);
	}

}
