/*
 * Shows a list of notices taken from an Outting set through setNoticeList. The list, clear button
 * and click handling are built in onCreateView only when that list was set beforehand, so
 * setNoticeList must be called before the view is created. refreshNotices and onResume both ask
 * the adapter to redraw.
 */
package com.bellenix.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.bellenix.app.R;
import com.bellenix.app.adapter.RightMenuAdapter;
import com.bellenix.app.noneui.huodong.Outting;

/**
 * @Description: 右菜单
 * 
 */
public class FragmentRightMenu extends SherlockFragment implements View.OnClickListener {

    private RelativeLayout tabHead;
    private Button clearButton;
    private ListView noticeListView;

    RightMenuAdapter noticeAdapter;

    Outting noticeList;

    /**
     * Redraws from the items the adapter already holds; it does not re-read noticeList.
     */
    public void refreshNotices()
    {
        noticeAdapter.notifyDataSetChanged();
    }

    /**
     * Takes effect only for views created after this call; an existing view keeps its adapter's
     * items.
     */
    public void setNoticeList(Outting list)
    {
        this.noticeList = list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rightmenu, null);

        // Without a notice list only the bare layout is returned, and the clear button and list
        // stay unwired.
        if (noticeList != null) {
            this.tabHead = (RelativeLayout) view.findViewById(R.id.tab_head);

            this.clearButton = (Button) view.findViewById(R.id.clear);
            // The clear button is handled by MarkAllReadClickListener, not by this fragment's
            // empty onClick.
            this.clearButton.setOnClickListener(new MarkAllReadClickListener(this));

            this.noticeListView = (ListView) view.findViewById(R.id.notice_list);

            this.noticeAdapter = new RightMenuAdapter(getActivity());

            noticeAdapter.setItems(noticeList.getNotices());

            noticeListView.setAdapter(noticeAdapter);

            noticeListView.setOnItemClickListener(new RightMenuItemClickListener(this));
        }

        return view;
    }

    @Override
    public void onResume() {
        noticeAdapter.notifyDataSetChanged();
        super.onResume();
    }

}
