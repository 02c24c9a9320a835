// Stand-in for the SlidingMenu library's SlidingFragmentActivity, ActionBarSherlock flavour (not served).
// An ABS fragment activity whose window is held by a SlidingMenu: setContentView works as in ABS (the
// layout goes into the window's content frame); in onPostCreate the window's views (with the action bar when
// setSlidingActionBarEnabled(true), the default; else the content frame's views only) become the menu's
// content, and the menu takes their place. The left menu comes from setBehindContentView. Once started, the
// activity shows its content, or the menu that its saved state had open.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
	private SlidingMenu slidingMenu;
	private boolean slidingActionBarEnabled = true;
	private boolean attached = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	/**
	 * As the library does, a step posted here shows the content once the activity has started,
	 * unless the saved state says a menu was open: then that menu shows.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		attachSlidingMenu();
		final boolean open = savedInstanceState != null && savedInstanceState.getBoolean("SlidingActivityHelper.open");
		final boolean secondary = savedInstanceState != null && savedInstanceState.getBoolean("SlidingActivityHelper.secondary");
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (!open)
					slidingMenu.showContent();
				else if (secondary)
					slidingMenu.showSecondaryMenu();
				else
					slidingMenu.showMenu();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("SlidingActivityHelper.open", slidingMenu.isMenuShowing());
		outState.putBoolean("SlidingActivityHelper.secondary", slidingMenu.isSecondaryMenuShowing());
	}

	/** Moves the window's views (all of the decor's, or the content frame's) into the menu's content. */
	private void attachSlidingMenu() {
		if (attached)
			return;
		attached = true;
		ViewGroup host = slidingActionBarEnabled ? (ViewGroup) getWindow().getDecorView()
				: (ViewGroup) super.findViewById(android.R.id.content);
		FrameLayout above = new FrameLayout(this);
		while (host.getChildCount() > 0) {
			View child = host.getChildAt(0);
			host.removeViewAt(0);
			above.addView(child);
		}
		slidingMenu.setContent(above);
		host.addView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Before onPostCreate the menus are not in the window yet, so a view not found there (a fragment
	 * container in the behind view, say) is looked for in the sliding menu's left, right, then content view.
	 */
	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v == null && slidingMenu != null)
			v = slidingMenu.findMenuOrContentView(id);
		return v;
	}

	public void setBehindContentView(int layoutResId) {
		setBehindContentView(getLayoutInflater().inflate(layoutResId, null));
	}

	public void setBehindContentView(View view) {
		slidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/** Takes effect when the menu is attached in onPostCreate, so call it in onCreate. */
	public void setSlidingActionBarEnabled(boolean enabled) {
		slidingActionBarEnabled = enabled;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	/** Back closes a shown menu first. */
	@Override
	public void onBackPressed() {
		if (slidingMenu != null && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return;
		}
		super.onBackPressed();
	}
}
