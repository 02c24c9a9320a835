/*
 * Sliding-menu counterpart of BaseActivity with identical lifecycle handling: it keeps the
 * MyApplication activity registry and topActivity current, and on restoration it restarts the app
 * whenever the current user's id differs from the session's.
 */
package com.bellenix.app.activity;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

public class BaseSlidingFragmentActivity extends SlidingFragmentActivity {
	protected String shortName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// For a class without a package, split yields the single full name, so shortName is still
		// set.
		String[] name = this.getClass().getName().split("\\.");
		if (name.length >= 1) {
			shortName = name[name.length - 1];
			MyApplication.putActivity(shortName, this);
			MyApplication.topActivity = this;
		}

		// Fresh launches skip the user check; a failure while finishing activities is logged and
		// the restart still runs.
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
