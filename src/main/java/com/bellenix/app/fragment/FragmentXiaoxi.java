/*
 * Shows the conversation list, backed by DataStore.tasks, with an options menu whose add item
 * opens NewChatActivity. A send-message indicator is shown or hidden from the "INDICATOR_SEND_PM"
 * flag in the user session; pressing add while the indicator is visible turns the flag off. Each
 * time the fragment resumes, the list is reloaded, the group status is reset, MainActivity's
 * navigation is updated and the indicator is checked again.
 */
package com.bellenix.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.activity.NewChatActivity;
import com.bellenix.app.adapter.ConversationListAdapter;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

public class FragmentXiaoxi extends SherlockFragment {

    ConversationListAdapter messageAdapter;

    public ImageView sendPmIndicator;

    /**
     * Set once by ensureStarted and never set back to false here.
     */
    boolean started = false;

    public void ensureStarted() {
        if (!started) {
            synchronized (this) {
                started = true;
            }
        }
    }

    /**
     * Does nothing until onCreateView has created the adapter.
     */
    public void reloadMessages() {
        if (messageAdapter != null) {
            messageAdapter.refresh();
        }
    }

    /**
     * The indicator's visibility follows the "INDICATOR_SEND_PM" session flag; before the view
     * exists the field is null and nothing changes.
     */
    public void updateIndicator()
    {
        if (sendPmIndicator != null)
        {
            if (MyApplication.getUserSession().isIndicatorOn(
                    "INDICATOR_SEND_PM"))
            {
                sendPmIndicator.setVisibility(View.VISIBLE);
            }
            else
            {
                sendPmIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // Clears items left by another fragment before inflating the main menu.
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xiaoxi_list, container, false);
        ListView lvMsg = (ListView) view.findViewById(R.id.list);

        this.sendPmIndicator = (ImageView) view.findViewById(R.id.indicator_send_pm);

        // Tapping the indicator is handled by IndicatorHideClickListener.
        sendPmIndicator.setOnClickListener(new IndicatorHideClickListener(this));

        this.messageAdapter = new ConversationListAdapter(getActivity());
        // The adapter is given DataStore.tasks, so reloadMessages redraws whatever that shared
        // store currently holds.
        this.messageAdapter.setMessages(DataStore.tasks);

        lvMsg.setAdapter(messageAdapter);
        lvMsg.setOnItemClickListener(new XiaoxiItemClickListener(this));

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the add item is handled; the method returns true for every item, so none is passed
        // on to the activity.
        switch (item.getItemId()) {

            case R.id.add: {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), NewChatActivity.class);
                    startActivity(intent);
                }

                // Dismissing the visible indicator also clears the "INDICATOR_SEND_PM" flag in
                // the user session.
                if (sendPmIndicator.getVisibility() == View.VISIBLE) {
                    MyApplication.getUserSession().setIndicator("INDICATOR_SEND_PM", false);

                    sendPmIndicator.setVisibility(View.GONE);
                }

                break;
            }
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadMessages();

        // Resets the group status before the navigation update, so the navigation reflects the new
        // value; the host must be MainActivity for the cast below.
        DataStore.setGroupStatus(0, true);
        MainActivity mainUI = ((MainActivity) getActivity());
        mainUI.updateNavigation();

        updateIndicator();
    }
}
