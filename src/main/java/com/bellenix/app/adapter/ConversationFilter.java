/*
 * Narrows a conversation list by a typed prefix. performFiltering runs off the UI thread and picks
 * the conversations whose shown name, or any space-separated word of it, starts with the prefix.
 * publishResults copies the result into the adapter's conversations list and tells the adapter to
 * refresh.
 */
package com.bellenix.app.adapter;

import android.widget.Filter;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.List;

class ConversationFilter extends Filter {

    /**
     * Source list searched for non-empty constraints; it is fixed at construction.
     */
    List conversations = null;
    final ConversationListAdapter2 owner;

    public ConversationFilter(ConversationListAdapter2 owner, List<EMConversation> avaliableList) {
        super();
        this.owner = owner;
        this.conversations = avaliableList;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // A null source is replaced by an empty list, so a non-empty constraint then yields no
        // matches.
        if (conversations == null) {
            conversations = new ArrayList<EMConversation>();
        }
        // An empty or null constraint restores the adapter's filteredConversations list, not the
        // constructor's list.
        if (constraint == null || constraint.length() == 0) {
            results.values = owner.filteredConversations;
            results.count = owner.filteredConversations.size();
        } else {
            String prefixString = constraint.toString();
            final int count = conversations.size();
            final ArrayList<EMConversation> newValues = new ArrayList<EMConversation>();

            for (int i = 0; i < count; i++) {
                EMConversation user = (EMConversation) conversations.get(i);

                final String value = user.getUserName();
                EMGroup group = EMGroupManager.getInstance().getGroup(value);
                // A group conversation is matched on its group name, and any other conversation on
                // its user name.
                final String groupName = (group != null ? group.getGroupName() : value);

                // Matching is case-sensitive. For example, "Team Alpha" matches "Te" directly,
                // matches "Al" through its second word, and does not match "al".
                if (groupName.startsWith(prefixString)) {
                    newValues.add(user);
                } else {
                    final String[] chars = groupName.split(" ");
                    for (String c : chars) {
                        if (c.startsWith(prefixString)) {
                            newValues.add(user);
                            break;
                        }
                    }
                }
            }
            results.values = newValues;
            results.count = newValues.size();
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The adapter's list is emptied and refilled in place, so the same list object stays bound
        // to it.
        owner.conversations.clear();
        owner.conversations.addAll((List<EMConversation>) results.values);
        // notifyByFilter is set only when there are results; an empty result invalidates the list
        // instead.
        if (results.count > 0) {
            owner.notifyByFilter = true;
            owner.notifyDataSetChanged();
        } else {
            owner.notifyDataSetInvalidated();
        }
    }
}
