/*
 * Shows a list of people, anchored to the bottom of the screen, to pick from for a task. onCreate
 * reads its options from intent extras, attaches an InviteFriendAdapter, and fills it through
 * buildPeopleList. When a nonzero hdId is given, the people are the members of that outting in
 * DataStore.activities; otherwise they come from DataStore.getFriendList(1). The OK and select-all
 * views hand their clicks to SelectTaskDoneListener and SelectTaskToggleListener, and each of
 * these is given this activity.
 */
package com.bellenix.app.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.adapter.InviteFriendAdapter;
import com.bellenix.app.contact.ContactItem;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Member;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SelectTaskPeopleActivity extends BaseActivity {
	
	private static List cachedList = new ArrayList();
	
	private TextView selectOkView;
	TextView selectAllView;
	
    protected InviteFriendAdapter peopleAdapter;

    boolean autoSelect = true; 
    
	boolean includeMe = false;
	int hdId = 0;
	int checklistItemNo = -1;
        
    /**
     * Turns the chosen source into ContactItem entries. It reads hdId and includeMe, so it must
     * run only after onCreate has taken both from the intent.
     */
    private ArrayList buildPeopleList() {
        ArrayList friendList = null;

        if (hdId != 0) {
            Outting activity = (Outting)DataStore.activities.get(hdId);
            if (activity == null) {
                Logger.log(Logger.levelWarn, "SelectPengyouPopupActivity", "invalid outting.");
                // A missing outting gives null rather than an empty list, and onCreate passes that
                // null on to setItems.
                return null;
            }
            friendList = new ArrayList();
            
            // Members are walked by position with valueAt. An entry is skipped when it is null or
            // has no identity, so the list can be shorter than members.size().
            for (int j = 0; j < activity.people.members.size(); ++j) {
                if (null != activity.people.members.valueAt(j) && null != ((Member) activity.people.members.valueAt(j)).getIdentity())
                    friendList.add(new ContactItem(((Member) activity.people.members.valueAt(j)).getIdentity()));
            }
        }
        else {
        	// An hdId of 0 means no outting was named, and the friend list is used instead.
        	friendList = DataStore.getFriendList(1);
        }
        
        // The current user is added only if no entry already matches the user's id, so the user
        // never appears twice. When added, the user goes in at index 0 and shows first.
        if (includeMe) {
            boolean meInList = false;
            for (int i = 0; i < friendList.size(); ++i) {
                if (((ContactItem)friendList.get(i)).profile.matchesId(DataStore.getCurrentUserId())) { 
                    meInList = true;
                    break;
                }
            }
            if( meInList == false)
            	friendList.add(0, new ContactItem(DataStore.getPerson(DataStore.getCurrentUserId())));
        }
        
        return friendList;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_select_people);
		
		// Defaults when an extra is absent: includeMe is false, an hdId of 0 selects the friend
		// list, and checklistItemNo is -1.
		includeMe = this.getIntent().getBooleanExtra("INTENT_PARAM_INCLUDE_ME", false);
		hdId = this.getIntent().getIntExtra("INTENT_PARAM_HDID", 0);
		checklistItemNo = this.getIntent().getIntExtra("INTENT_PARAM_CHKLIST_ITEM_NO", -1);
		
	    ListView listView = (ListView)this.findViewById(R.id.selectcontactlist);
		peopleAdapter = new InviteFriendAdapter(this);
		listView.setAdapter(peopleAdapter);
		
		String action = this.getIntent().getStringExtra("INTENT_PARAM_CHKLIST_ITEM_TITLE");
		if (action != null && action.length() != 0) {
			TextView text = (TextView)this.findViewById(R.id.title);
			text.setText(action);
		}
		
		if (this.getIntent().getBooleanExtra("INTENT_PARAM_CAN_SELECT_ME", false)) {
			peopleAdapter.unlockSelection();
		}
		
		// The preselection comes as a JSON string and is handed to the adapter before setItems
		// supplies the list.
		String selectedListJson = this.getIntent().getStringExtra("INTENT_PARAM_SELECTED_LIST");
		if (selectedListJson != null) {
			peopleAdapter.setPreselected(selectedListJson, false);
		}
		
		peopleAdapter.setItems(buildPeopleList());
		
		selectOkView = (TextView) findViewById(R.id.selectok);
		selectOkView.setClickable(true);
		selectOkView.setOnClickListener(new SelectTaskDoneListener(this));
		selectAllView = (TextView) findViewById(R.id.selectall);
		selectAllView.setClickable(true);
		selectAllView.setOnClickListener(new SelectTaskToggleListener(this));
		// Touching outside the window closes the activity.
		setFinishOnTouchOutside(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These layout params are set again on every resume. This keeps the window along the
		// bottom edge at full width.
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		wlp.width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(wlp);
	}
}
