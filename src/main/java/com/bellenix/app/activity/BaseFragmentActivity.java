/*
 * Fragment-capable counterpart of BaseActivity with the same behaviour: registers the instance by
 * simple class name, sets topActivity, restarts the app when restored under a different user than
 * the session, and unregisters on destroy.
 */
package com.bellenix.app.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

public class BaseFragmentActivity extends SherlockFragmentActivity {
	protected String  shortName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String[] name = this.getClass().getName().split("\\.");
		if (name.length >= 1) {
			shortName = name[name.length - 1];
			MyApplication.putActivity(shortName, this);
			MyApplication.topActivity = this;
		}

		// A user id mismatch after restoration finishes every registered activity, ignoring
		// failures, then restarts the app.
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
