/*
 * Shows or hides the notice indicator in the friends fragment. The cast throws ClassCastException
 * if friendsFragment is not a FragmentPengyou.
 */
package com.bellenix.app.activity;

import com.bellenix.app.fragment.FragmentPengyou;

class PengyouRefresh implements Runnable
{
	final MainActivity activity;
	final boolean visible;
	
    PengyouRefresh(MainActivity activity, boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}

	@Override
    public void run()
    {
        ((FragmentPengyou) activity.friendsFragment).setNoticeVisible(visible);
    }
}
