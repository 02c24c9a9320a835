/*
 * Builds the sliding side menu from the leftmenu layout, shows the current user's name,
 * description and head picture from DataStore, and marks the four main entries with badges in
 * onResume. Clicks on the main entries, and on the quick-menu entries when those are shown, all go
 * to onClick, which toggles the host's menu and then, 300 ms later on a Timer thread, hands the
 * clicked view to a click task chosen by the host type. setActivity has to be called before
 * onCreateView and before any click. Without it, the quick menu is never compared against an open
 * tab activity and every click is ignored.
 */
package com.bellenix.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.bellenix.app.R;
import com.bellenix.app.activity.InHuodongTabActivity;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.cache.DataStore;

import java.util.Timer;

public class FragmentLeftMenu extends Fragment implements View.OnClickListener{

	SlidingMenu slidingMenu;
	TextView huodongView, pengyouView, xiaoxiView, shedingView, activieView;
	TextView activieMsgView, activieMemberView, activieTaskView;
	TextView huodongPlusView, pengyouPlusView, shedingPlusView, xiaoxiPlusView;
	/**
	 * Set only through setActivity. It picks which click task runs, and null makes onClick a
	 * no-op.
	 */
	Activity activity;
	private TextView myNameView;
	private TextView myDescView;
	private ImageView myHeadView;
	private RelativeLayout activieContainer;
	private RelativeLayout activieMsgContainer, activieMemberContainer, activieTaskContainer;
	private TextView quickMemuView;
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		// The toggle runs first so the menu starts to close. The task then gets this fragment, the
		// view and the host 300 ms later. A host that is neither type ignores the click.
		if(activity != null){
			if(activity instanceof MainActivity ){
				MainActivity mainActivity = (MainActivity)activity;
				mainActivity.toggle();
				// A new Timer is created for every click, so each scheduled task runs on its own
				// timer thread, not on the UI thread.
				Timer timer = new Timer();
				timer.schedule(new LeftMenuClickTask(this, v, mainActivity), 300);
			}else if(activity instanceof InHuodongTabActivity){
				InHuodongTabActivity inHuodongTabActivity = (InHuodongTabActivity)activity;
				inHuodongTabActivity.toggle();
				Timer timer = new Timer();
				timer.schedule(new LeftMenuInHuodongClickTask(this, v, inHuodongTabActivity), 300);
			}
		}
	}
	
    public void setActivity(Activity any){
    	activity = any;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast on the next line needs a SlidingFragmentActivity host and throws
		// ClassCastException for any other host.
		View view = inflater.inflate(R.layout.leftmenu, null);
		slidingMenu = ((SlidingFragmentActivity)getActivity()).getSlidingMenu();
		huodongView = (TextView) view.findViewById(R.id.huodong);
		pengyouView = (TextView) view.findViewById(R.id.pengyou);
		xiaoxiView = (TextView) view.findViewById(R.id.xiaoxi);
		shedingView = (TextView) view.findViewById(R.id.sheding);
		activieView = (TextView) view.findViewById(R.id.activie);	
		activieMsgView = (TextView) view.findViewById(R.id.activie_msg);
		activieMemberView = (TextView) view.findViewById(R.id.activie_member);
		activieTaskView = (TextView) view.findViewById(R.id.activie_task);	
		huodongPlusView = (TextView) view.findViewById(R.id.huodongplus);
		pengyouPlusView = (TextView) view.findViewById(R.id.pengyouplus);
		shedingPlusView = (TextView) view.findViewById(R.id.shedingplus);
		xiaoxiPlusView = (TextView) view.findViewById(R.id.xiaoxiplus);
		quickMemuView = (TextView) view.findViewById(R.id.quick_memu);
		activieContainer = (RelativeLayout) view.findViewById(R.id.activie_container);
		activieMsgContainer = (RelativeLayout) view.findViewById(R.id.activie_msg_container);
		activieTaskContainer = (RelativeLayout) view.findViewById(R.id.activie_task_container);
		activieMemberContainer = (RelativeLayout) view.findViewById(R.id.activie_member_container);
		huodongView.setOnClickListener(this);
		pengyouView.setOnClickListener(this);
		xiaoxiView.setOnClickListener(this);
		shedingView.setOnClickListener(this);		
		myNameView = (TextView) view.findViewById(R.id.myname);
		myHeadView = (ImageView) view.findViewById(R.id.myhead);
		// A null or empty name falls back to the fixed label "我".
		String nStr = DataStore.getCurrentUser().getName();
		if(nStr == null || nStr.equals(""))
			nStr = "我";
		myNameView.setText(nStr);
		myDescView = (TextView) view.findViewById(R.id.mydesc);
		// The description is shown only when it is non-empty. INVISIBLE keeps its space in the
		// layout.
		if(DataStore.getCurrentUser() != null 
				&& DataStore.getCurrentUser().getDescription() != null && DataStore.getCurrentUser().getDescription().length() > 0){
			myDescView.setText(DataStore.getCurrentUser().getDescription());
			myDescView.setVisibility(View.VISIBLE);
		}
		else
			myDescView.setVisibility(View.INVISIBLE);
		
		// The saved profile picture is used when loadPic returns one, otherwise the ant drawable
		// is shown.
		if(DataStore.getCurrentUser().loadPic("profilehead.jpg")!=null)
			myHeadView.setImageBitmap(DataStore.getCurrentUser().loadPic("profilehead.jpg"));
		else
			myHeadView.setImageResource(R.drawable.ant);
		// Quick menu for the current activity (status 3), hidden when this tab activity already shows that activity
		boolean isActivityVisible = (DataStore.getCurrentActivity() != null && DataStore.getCurrentActivity().getStatus() == 3);
		// This flag stays true unless the host is an InHuodongTabActivity whose controller profile
		// has the same objId. Example: current activity objId 7 with status 3 while the tab shows
		// 7 gives false, and the quick menu is hidden. If the tab shows 5, it is shown.
		boolean isNeedRefresh = true;
    	if(isActivityVisible && activity != null && (activity instanceof InHuodongTabActivity)){
    		InHuodongTabActivity tabActivity = (InHuodongTabActivity) activity;
    		isNeedRefresh = !(tabActivity.huodongController.getProfile().getObjId() == DataStore.getCurrentActivity().getObjId());
    	}
    	if(isActivityVisible && isNeedRefresh){
			// Quick-menu listeners are attached only in this branch, so in the hidden case those
			// entries never reach onClick.
			activieView.setOnClickListener(this);
			activieMsgView.setOnClickListener(this);
			activieMemberView.setOnClickListener(this);
			activieTaskView.setOnClickListener(this);
			quickMemuView.setVisibility(View.VISIBLE);
			activieContainer.setVisibility(View.VISIBLE);
			activieMsgContainer.setVisibility(View.VISIBLE);
			activieMemberContainer.setVisibility(View.VISIBLE);
			activieTaskContainer.setVisibility(View.VISIBLE);
    	}else{
			// INVISIBLE rather than GONE, so the quick-menu area keeps its space even when empty.
			quickMemuView.setVisibility(View.INVISIBLE);
	    	activieContainer.setVisibility(View.INVISIBLE);
			activieMsgContainer.setVisibility(View.INVISIBLE);
			activieMemberContainer.setVisibility(View.INVISIBLE);
			activieTaskContainer.setVisibility(View.INVISIBLE);
    	}
		return view;
	}
	@Override
	public void onResume() {
		// Runs before super.onResume and uses the views found in onCreateView, so it must not run
		// before the view exists.
		refreshProfileAndBadges();
		super.onResume();
	}
	/**
	 * Each badge is VISIBLE when its DataStore counter is positive and GONE otherwise. Friend
	 * profile status drives huodongPlusView, group status drives xiaoxiPlusView, task status
	 * drives pengyouPlusView, and unread count drives shedingPlusView.
	 */
	public void refreshProfileAndBadges() {
		if(DataStore.getFriendProfileStatus() > 0)
			huodongPlusView.setVisibility(View.VISIBLE);
		else
			huodongPlusView.setVisibility(View.GONE);
		
		if(DataStore.getGroupStatus() > 0)
			xiaoxiPlusView.setVisibility(View.VISIBLE);
		else
			xiaoxiPlusView.setVisibility(View.GONE);
		
		if(DataStore.getTaskStatus() > 0)
			pengyouPlusView.setVisibility(View.VISIBLE);
		else
			pengyouPlusView.setVisibility(View.GONE);
		
		if(DataStore.getUnreadCount() > 0)
			shedingPlusView.setVisibility(View.VISIBLE);
		else
			shedingPlusView.setVisibility(View.GONE);
		
		// Unlike onCreateView, this keeps the current image when no saved picture exists.
		if(DataStore.getCurrentUser().loadPic("profilehead.jpg")!=null)
			myHeadView.setImageBitmap(DataStore.getCurrentUser().loadPic("profilehead.jpg"));
		
		String nStr = DataStore.getCurrentUser().getName();
		if(nStr == null || nStr.equals(""))
			nStr = "我";
		myNameView.setText(nStr);
		
		if(DataStore.getCurrentUser() != null 
				&& DataStore.getCurrentUser().getDescription() != null && DataStore.getCurrentUser().getDescription().length() > 0){
			// A description equal to the literal "NULL" is shown as empty text, but the view stays
			// visible.
			if(!DataStore.getCurrentUser().getDescription().equals("NULL"))
				myDescView.setText(DataStore.getCurrentUser().getDescription());
			else
				myDescView.setText("");
			myDescView.setVisibility(View.VISIBLE);
		}
		else
			myDescView.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
