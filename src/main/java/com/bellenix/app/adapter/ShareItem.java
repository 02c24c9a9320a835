/*
 * Pairs a person with their BillShare and the row state the ShareAdapter keeps for them. The state
 * is the current checkbox value and the holder of the row last drawn for this person.
 */
package com.bellenix.app.adapter;

import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.task.BillShare;

public class ShareItem {
	final ShareAdapter adapter;

	public UserProfile person;
	public boolean checked;
	public boolean lastChecked;
	public BillShare share;
	ShareHolder holder;

	public ShareItem(final ShareAdapter adapter, final UserProfile person, final BillShare share) {
		super();
		this.adapter = adapter;
		// The fields are first reset to defaults and then set from the arguments.
		this.person = null;
		checked = false;
		lastChecked = false;
		this.share = null;
		holder = null;
		this.person = person;
		this.share = share;
	}

	/**
	 * Sets lastChecked together with checked; code that writes checked directly leaves lastChecked
	 * unchanged.
	 */
	public void setChecked(final boolean checked) {
		this.checked = checked;
		lastChecked = checked;
	}
}
