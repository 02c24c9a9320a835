/*
 * Filters the contact list of a FriendListAdapter by name and swaps the result into the adapter's
 * items. The first filter run copies items into filteredItems under the adapter's lock, and each
 * later run filters that copy. As a result, narrowing and widening the text always start from the
 * full list.
 */
package com.bellenix.app.adapter;

import android.widget.Filter;

import com.bellenix.app.contact.ContactEntry;

import java.util.ArrayList;
import java.util.List;

class ItemFilter extends Filter {
	final FriendListAdapter adapter;

	ItemFilter(final FriendListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	protected FilterResults performFiltering(final CharSequence filterSeq) {
		final FilterResults results = new FilterResults();
		// A null filteredItems means no filter has run yet, so the current items become the full
		// list to filter from.
		if (adapter.filteredItems == null) {
			synchronized (adapter.lock) {
				adapter.filteredItems = new ArrayList(adapter.items);
			}
		}
		// An empty or null constraint restores a copy of the whole saved list.
		if ((filterSeq == null) || (filterSeq.length() == 0)) {
			synchronized (adapter.lock) {
				final List<ContactEntry> list = new ArrayList<ContactEntry>(adapter.filteredItems);
				results.values = list;
				results.count = list.size();
			}
		} else {
			// The match is a case-insensitive substring test anywhere in the name, for example
			// "an" matches "Joanna".
			final String prefixString = filterSeq.toString().toLowerCase();
			final List<ContactEntry> unfilteredValues = adapter.filteredItems;
			final ArrayList<ContactEntry> newValues = new ArrayList(unfilteredValues.size());
			for (final ContactEntry contactEntry : unfilteredValues) {
				if (contactEntry.getName().toLowerCase().contains(prefixString)) {
					newValues.add(contactEntry);
				}
			}
			results.values = newValues;
			results.count = newValues.size();
		}
		return results;
	}

	@Override
	protected void publishResults(final CharSequence constraint, final FilterResults results) {
		// The filtered list replaces adapter.items itself; no match invalidates the data set
		// instead of only notifying a change.
		adapter.items = (List<ContactEntry>) results.values;
		if (results.count > 0) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetInvalidated();
		}
	}
}
