/*
 * Switches FragmentHuodongPlusPengyou to its pengyou view. It shows selectedListView and hides
 * contactPanel and the sidebar. The pengyou button gets black text on the member list background,
 * and the contact button gets light grey text on white.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.R;

class PengyouTabClickListener implements View.OnClickListener {

    final FragmentHuodongPlusPengyou fragment;

    PengyouTabClickListener(FragmentHuodongPlusPengyou in_fragment) {
        fragment = in_fragment;
    }

    @Override
    public void onClick(View v) {

        fragment.selectedListView.setVisibility(View.VISIBLE);

        fragment.pengyouTabButton.setTextColor(fragment.getResources().getColor(R.color.black));
        fragment.pengyouTabButton.setBackgroundResource(R.drawable.member_list_bg);

        fragment.contactPanel.setVisibility(View.GONE);

        fragment.contactTabButton.setTextColor(fragment.getResources().getColor(R.color.color_v2_text_light_grey_2));
        fragment.contactTabButton.setBackgroundResource(R.color.white);

        fragment.sidebar.setVisibility(View.GONE);
    }
}
