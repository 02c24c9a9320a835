/*
 * Asks the chat SDK to fetch a voice message's content off the UI thread. It then redraws the
 * owning listener's adapter on the UI thread so the row shows the new status.
 */
package com.bellenix.app.adapter;

import android.os.AsyncTask;

import com.easemob.chat.EMChatManager;

class FetchMessageTask extends AsyncTask<Void, Void, Void> {
	final VoicePlayClickListener owner;
	FetchMessageTask(VoicePlayClickListener owner){
		this.owner = owner;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		 EMChatManager.getInstance().asyncFetchMessage(owner.message);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		owner.adapter.notifyDataSetChanged();
	}
}
