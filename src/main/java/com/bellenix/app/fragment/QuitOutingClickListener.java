/*
 * On confirm, asks the server to quit the fragment's outing, with replies going to the fragment's
 * handler. It then drops the outing from DataStore and switches and refreshes tab 1 of
 * MainActivity when it is alive. Finally it opens MainActivity and finishes the hosting activity.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

class QuitOutingClickListener implements DialogInterface.OnClickListener {

	final IMChatAllHistoryFragment fragment;

	QuitOutingClickListener(IMChatAllHistoryFragment in_fragment) {
		fragment = in_fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// With no profile, nothing is sent or removed, but the tab refresh and the navigation
		// still run.
		if (fragment.huodong.getProfile() != null) {
			MyApplication.getVbtsApiManager().outingQuit(fragment.handler, 24728,
					fragment.huodong.getProfile(), true, null, false);

			DataStore.removeActivity(fragment.huodong.getProfile().getId());
		}

        MainActivity activity = (MainActivity) MyApplication.getActivity("MainActivity");
        if (activity != null) {
        	activity.onTabAction(1);
            activity.refreshActivityTab(1);
        }

		// The activity is finished after startActivity, so the user goes back to MainActivity
		// rather than to this screen.
		if (fragment.activity != null) {

			Intent intent = new Intent(fragment.activity, MainActivity.class);
			fragment.startActivity(intent);

			fragment.activity.finish();
		}
	}
}
