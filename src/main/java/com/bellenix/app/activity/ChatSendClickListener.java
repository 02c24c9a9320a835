/*
 * Handles the send button on the chat screen: non-empty input goes to the adapter, the field is
 * cleared and the list refreshed, and the message fragment of the registered main activity reloads
 * its messages; the soft keyboard is hidden even when nothing was sent.
 */
package com.bellenix.app.activity;

import android.text.TextUtils;
import android.view.View;

import com.bellenix.app.fragment.FragmentXiaoxi;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.AppUtils;

class ChatSendClickListener implements View.OnClickListener 
{
	final ChatActivity activity;
	
	ChatSendClickListener(ChatActivity chatActivity) {
  	  activity = chatActivity;
    }
	
	@Override
	public void onClick(View v)
	{
		String content = activity.editContent.getText().toString();
		if (!TextUtils.isEmpty(content)) 
		{
			// A sender id with no entry in the group store is treated as a one-to-one chat, so
			// true is passed to send; a known group passes false.
			if (DataStore.groups.get(activity.fromId) == null)
			{
				activity.adapter.send(content, true);
			}
			else
			{
				activity.adapter.send(content, false);				
			}
			activity.editContent.setText("");
			activity.refreshList();
			
			MainActivity mainActivity = (MainActivity) MyApplication.getActivity("MainActivity");
			if (mainActivity != null) {
				FragmentXiaoxi f = (FragmentXiaoxi)mainActivity.messageFragment;
				if (f != null) 
				{
					if (mainActivity.currentTab == 2)
					{
						f.reloadMessages();						
					}
					else
					{
						f.reloadMessages();		
					}

				}

			}
			
			
		}
		AppUtils.hideSoftInput(activity);
	}

}
