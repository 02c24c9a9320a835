/*
 * Base for plain activities: registers each instance under its simple class name in MyApplication,
 * marks it as topActivity, and removes the registration on destroy. When restored from saved state
 * with a different logged-in user than the session, it finishes all registered activities and
 * restarts the app.
 */
package com.bellenix.app.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

public class BaseActivity extends SherlockActivity {
	protected String shortName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The simple class name is the last dot-separated part, e.g.
		// "com.bellenix.app.activity.ChatActivity" gives "ChatActivity".
		String[] name = this.getClass().getName().split("\\.");
		if (name.length >= 1) {
			shortName = name[name.length - 1];
			MyApplication.putActivity(shortName, this);
			MyApplication.topActivity = this;
		}

		// Only restored instances are checked, so a user switch cannot revive screens built for
		// the previous account.
		if (savedInstanceState != null) {
			if (DataStore.currentUser.getUserId() != MyApplication  
					.getUserSession().getUserId()) {			
				try {
					MyApplication.finishActivitiesExcept(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				MyApplication.restartApp();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.shortName != null)
			MyApplication.removeActivity(this.shortName);
	}
}
