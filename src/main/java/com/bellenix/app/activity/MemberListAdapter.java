/*
 * Grid adapter for a group's members followed by two control cells, add member and remove member.
 * The member list is the same List handed to ArrayAdapter, so updateMembers refills it in place.
 * The deleteMode flag is shared with the listeners: DeleteClickListener sets it,
 * MemberItemClickListener clears it after a removal pick, and getView reads it for badges and
 * control cells.
 */
package com.bellenix.app.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.group.BmsGroup;

import java.util.List;

class MemberListAdapter extends android.widget.ArrayAdapter {
    final IMGroupDetailsActivity activity;
    private List members;
    private int layoutResId;
    /**
     * Public so listeners can toggle it; each change needs notifyDataSetChanged for the grid to
     * reflect it.
     */
    public boolean deleteMode;

    public MemberListAdapter(final IMGroupDetailsActivity iMGroupDetailsActivity1, Context _ctx, int _res, List _list) {
        super(_ctx, _res, _list);
        activity = iMGroupDetailsActivity1;
        members = _list;
        layoutResId = _res;
        deleteMode = false;
    }

    public void updateMembers(BmsGroup _grp) {
        // Rebuilds the list from the ids in _grp.members; ids with no profile in DataStore are
        // skipped, so the grid can show fewer members than the group holds.
        members.clear();
        int idx = 0;
        while (idx<_grp.members.size()) {
            UserProfile prof = DataStore.getPerson(_grp.members.keyAt(idx));
            if (prof != null)
                members.add(prof);
            idx = idx + 1;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // two extra cells: add member and remove member
        return members.size() + 2;
    }

    @Override
    public View getView(int pos, View view, final ViewGroup parent) {
        View ret_view = view;
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Recycled views keep the visibility, text, badge and listener of their last position, so
        // each branch below resets them.
        if (ret_view == null)
            ret_view = inflater.inflate(layoutResId, null);
        final TextView nick = (TextView) ret_view.findViewById(R.id.membername);
        final ImageView head_icon = (ImageView) ret_view.findViewById(R.id.memberhead);
        final ImageView delete_badge = (ImageView) ret_view.findViewById(R.id.badge_delete);
        // With three members getCount is 5: positions 0 to 2 are members, 3 is the add cell and 4
        // the remove cell; getItem is only called for member positions.
        if (pos == getCount() - 1) {
        	head_icon.setImageResource(R.drawable.icon_rm_group_member);
        	nick.setVisibility(View.INVISIBLE);
            // Only the group owner sees control cells; others get an invisible cell that still
            // holds its space.
            if (activity.bmsGroup.getOwnerId() != DataStore.getCurrentUserId()) {
            	ret_view.setVisibility(View.INVISIBLE);
            } else {
                // While delete mode is on the control cells are hidden, leaving only member cells
                // and their badges.
                if (deleteMode) {
                    ret_view.setVisibility(View.INVISIBLE);
                } else {
                    ret_view.setVisibility(View.VISIBLE);
                    ret_view.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
                }
                head_icon.setOnClickListener(new DeleteClickListener(this));
            }
        } else if (pos == getCount() - 2) {
        	head_icon.setImageResource(R.drawable.icon_add_group_member);
        	nick.setVisibility(View.INVISIBLE);
            if (activity.bmsGroup.getOwnerId() != DataStore.getCurrentUserId()) {
            	ret_view.setVisibility(View.INVISIBLE);
            } else {
                if (deleteMode) {
                    ret_view.setVisibility(View.INVISIBLE);
                } else {
                    ret_view.setVisibility(View.VISIBLE);
                    ret_view.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
                }
                head_icon.setOnClickListener(new AddMemberClickListener(this));
            }
        } else {
            String name = ((UserProfile)getItem(pos)).resolveDisplayName();
            ret_view.setVisibility(View.VISIBLE);
            nick.setVisibility(View.VISIBLE);
            nick.setText(name);
            // The profile head picture is used when the profile returns one, otherwise the default
            // circle icon.
            if (((UserProfile)getItem(pos)).getBitmap("profilehead.jpg") != null) {
                head_icon.setImageBitmap(((UserProfile)getItem(pos)).getBitmap("profilehead.jpg"));
            } else {
                head_icon.setImageResource(R.drawable.icon_ant_circle);
            }
            Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_ant_circle);
            drawable.setBounds(0, 0, activity.iconWidth, activity.iconHeight);
            // Badges appear only in delete mode and never on the current user's own cell, matching
            // MemberItemClickListener's refusal to remove yourself.
            if (deleteMode) {
                if (((UserProfile)getItem(pos)).getUserId() == DataStore.getCurrentUserId()) {
                    ret_view.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
                } else {
                    ret_view.findViewById(R.id.badge_delete).setVisibility(View.VISIBLE);
                }
            } else {
                ret_view.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
            }
            // The position is captured in the listener so the click resolves the member shown at
            // bind time.
            head_icon.setOnClickListener(new MemberItemClickListener(this, pos));

        }
        return ret_view;
    }

}
