/*
 * Switches fragments for an action bar tab. On selection it hides the current fragment, adds this
 * tab's fragment to the inhuodong container and shows it in its own committed transaction, then
 * records it as current. On unselection it removes the fragment through the tab's transaction.
 */
package com.bellenix.app.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.bellenix.app.R;

class TaskTabListener implements ActionBar.TabListener {
	final TaskTabActivity activity;
	private Fragment fragment;

	public TaskTabListener(TaskTabActivity activity, Fragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// currentFragment must already be set, since it is hidden first. The fragment is added
		// anew on every selection because unselection removed it.
		activity.getSupportFragmentManager().beginTransaction()
				.hide(activity.currentFragment).add(R.id.inhuodong, fragment)
				.show(fragment)
				.commit();
		activity.currentFragment = fragment;
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft.remove(fragment);
	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
