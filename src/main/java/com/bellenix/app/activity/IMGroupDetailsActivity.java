/*
 * Shows the details of one chat group tied to an outing: its member grid, a message-block switch,
 * a clear-history row and leave or dissolve buttons. onCreate checks the intent's outing id, the
 * outing, the group id and the group in turn, and finishes on the first that is missing. The chat
 * SDK group may be absent, in which case SDK-backed controls are greyed out. API replies come back
 * through handleMessage, which dismisses any progress dialog and then updates the grid or closes
 * the screen. The static instance lets other classes reach the live screen between onCreate and
 * onDestroy.
 */
package com.bellenix.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.view.MenuItem;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.bellenix.app.R;
import com.bellenix.app.adapter.InviteFriendAdapter;
import com.bellenix.app.contact.ContactItem;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.Logger;
import com.bellenix.app.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

public class IMGroupDetailsActivity extends BaseActivity implements Handler.Callback,
		View.OnClickListener, TabListener {
	/**
	 * The callback is this activity, so messages posted to this handler arrive in handleMessage on
	 * the main thread.
	 */
	Handler handler = new Handler(this);
	private ExpandGridView gridView;
	private int bmsGroupId;
	BmsGroup bmsGroup;
	private String groupId;
	private int outingId;
	Outting outing;
	private EMGroup group;
	MemberListAdapter memberAdapter;
	/**
	 * Intrinsic size of the add-button drawable, read in onCreate.
	 */
	int iconWidth, iconHeight;
	private ProgressBar progressBar;
	private Button exitGroupButton;
	private Button exitDeleteGroupButton;
	ProgressDialog progressDialog;
	private RelativeLayout blockMsgLayout;
	private ImageView blockIcon;
	private ImageView unblockIcon;

	/**
	 * Set in onCreate and cleared in onDestroy; the dialogs below are built against it, so they
	 * need this screen to be alive.
	 */
	public static IMGroupDetailsActivity instance;
	private RelativeLayout clearHistoryLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_group_details);

		instance = this;
		clearHistoryLayout = (RelativeLayout) findViewById(R.id.clear_all_history);
		gridView = (ExpandGridView) findViewById(R.id.gridview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		exitGroupButton = (Button) findViewById(R.id.btn_exit_grp);
		exitDeleteGroupButton = (Button) findViewById(R.id.btn_exitdel_grp);

		Drawable addDrawable = getResources().getDrawable(R.drawable.smiley_add_btn);
		iconWidth = addDrawable.getIntrinsicWidth();
		iconHeight = addDrawable.getIntrinsicHeight();

		groupId = getIntent().getStringExtra("groupId");
		group = EMGroupManager.getInstance().getGroup(groupId);
		
		// Without a chat SDK group, groupId is nulled so later SDK calls guarded by groupId are
		// skipped, and the block switch and clear-history row are disabled below.
		if ( group == null ) {
			Logger.log(Logger.levelWarn, "IMGroupDetailActivity.onCreate", String.format("no found hx group by id %s", groupId));
			groupId = null;
		}
		
		outingId = getIntent().getIntExtra("outingId", -1);
		// finish() does not end onCreate, so each failed check relies on the else nesting to skip
		// the rest of the setup.
		if ( outingId == -1 ) {
			Logger.log(Logger.levelWarn, "IMGroupDetailActivity.onCreate", String.format("no corresponding outing id"));
			finish();
		} else {
			outing = (Outting) DataStore.activities.get(outingId);
			if ( outing == null ) {
				Logger.log(Logger.levelWarn, "IMGroupDetailActivity.onCreate", String.format("no corresponding outing"));
				finish();
			} else {
				bmsGroupId = getIntent().getIntExtra("bmsGroupId", -1);
				if (bmsGroupId == -1) {
					Logger.log(Logger.levelWarn, "IMGroupDetailActivity.onCreate", String.format("no corresponding bmsgroup id"));
					finish();
				} else {
					bmsGroup = outing.getGroup(bmsGroupId);
					if (bmsGroup == null) {
						Logger.log(Logger.levelWarn, "IMGroupDetailActivity.onCreate", String.format("no corresponding bmsgroup"));
						finish();
					} else {
						blockIcon = (ImageView) findViewById(R.id.iv_switch_block_groupmsg);
				        unblockIcon = (ImageView) findViewById(R.id.iv_switch_unblock_groupmsg);
				        // Exactly one of the two icons is visible, and onClick reads blockIcon's
				        // visibility as the current block state; with no SDK group the screen
				        // shows unblocked.
				        if(group == null) {
				        	blockIcon.setVisibility(View.INVISIBLE);
					        unblockIcon.setVisibility(View.VISIBLE);
				        } else {
				        	if (group.isMsgBlocked()){
					        	blockIcon.setVisibility(View.VISIBLE);
					        	unblockIcon.setVisibility(View.INVISIBLE);
					        }else{
					        	blockIcon.setVisibility(View.INVISIBLE);
					        	unblockIcon.setVisibility(View.VISIBLE);
					        }
				        }
				        

				        blockMsgLayout = (RelativeLayout)findViewById(R.id.rl_switch_block_groupmsg);
				        // 屏蔽群消息
				        TextView blockMsgTxt = (TextView)findViewById(R.id.block_groupmsg_text);
				        
				        // The group owner cannot block the group's messages, and neither can
				        // anyone when there is no SDK group.
				        if(bmsGroup.getOwnerId() == DataStore.getCurrentUserId() ||  group == null){
				        	blockMsgTxt.setTextColor(getResources().getColor(R.color.lightgrey));
					        blockMsgLayout.setClickable(false);
					        blockMsgLayout.setEnabled(false);
				        }else{
				        	blockMsgTxt.setTextColor(getResources().getColor(R.color.black));
				            blockMsgLayout.setOnClickListener(this);
				            blockMsgLayout.setEnabled(true);
				        }
				        
						// The outing's default group offers neither button; otherwise the owner
						// gets dissolve and everyone else gets leave.
						if (((Outting) DataStore.activities.get(outingId)).getDefaultGroup() != null
								&& ((Outting) DataStore.activities.get(outingId)).getDefaultGroup().getId() == bmsGroupId) {
							exitGroupButton.setVisibility(View.GONE);
							exitDeleteGroupButton.setVisibility(View.GONE);
						} else if (bmsGroup.getOwnerId() == DataStore.getCurrentUserId()) {
							exitGroupButton.setVisibility(View.GONE);
							exitDeleteGroupButton.setVisibility(View.VISIBLE);
						} else {
							exitGroupButton.setVisibility(View.VISIBLE);
							exitDeleteGroupButton.setVisibility(View.GONE);
						}
						
						// The title comes from the groupName extra, not from bmsGroup.
						setTitle(getIntent().getStringExtra("groupName"));
						getSupportActionBar().show();
						
						List<UserProfile> contacts = new ArrayList<UserProfile>();
						// The default group lists all outing participants. Any other group lists
						// its owner first, then the other members in key order, skipping the
						// owner's id so the owner appears once and dropping ids with no profile.
						// For example, owner 7 with members keyed 3, 7, 9 gives 7, 3, 9.
						if(outing.getDefaultGroup() != null && bmsGroup.getId() == outing.getDefaultGroup().getId()) {
							for (int i=0;i< outing.people.members.size();++i) {
								contacts.add(outing.people.getUser(outing.people.members.keyAt(i)));
							}
						} else {
							UserProfile owner = outing.people.getUser(bmsGroup.getOwnerId());
							if ( owner != null ) {
								contacts.add(owner);
							}
							
							for (int i=0;i< bmsGroup.members.size();++i) {
								if ( bmsGroup.members.keyAt(i) != bmsGroup.getOwnerId() ) {
									UserProfile contact = outing.people.getUser(bmsGroup.members.keyAt(i));
									if (contact != null) {
										contacts.add(contact);
									}
								}
							}
						}
						
						// Starts from the contact list built above; handleMessage later refreshes
						// it from bmsGroup.
						memberAdapter = new MemberListAdapter(this, this, R.layout.grid, contacts);
						gridView.setAdapter(memberAdapter);

						gridView.setOnTouchListener(new GroupMemberListTouchListener(this));
						
					    // The clear-history row only gets a listener when there is an SDK group.
					    TextView clearAllHistory = (TextView)findViewById(R.id.tv_clear_all_history);
					    if(group == null){
					        clearHistoryLayout.setEnabled(false);
					        clearAllHistory.setTextColor(getResources().getColor(R.color.lightgrey));
					    } else {
					        clearAllHistory.setTextColor(getResources().getColor(R.color.black));
					        clearHistoryLayout.setOnClickListener(new ClearHistoryClickListener(this));
					    }
					    // Home stays enabled with a back icon, and onOptionsItemSelected finishes
					    // the screen on it.
					    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					    getSupportActionBar().setHomeButtonEnabled(true);
					    getSupportActionBar().setIcon(R.drawable.back_small_grey);
					}
				}
			}
		}
	}
	
	
	/**
	 * Clears the local conversation of the SDK group, if there is one, then dismisses the progress
	 * dialog if one is showing and drops the reference.
	 */
	public void clearChatHistory(){
		if(groupId != null)
			EMChatManager.getInstance().clearConversation(group.getGroupId());
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * position is passed on to RemoveMemberClickListener, which runs on confirm.
	 */
	protected void showDeleteMemberDialog(int position) {
    	AlertDialog dialog = new AlertDialog.Builder(instance)
                .setTitle("提示")
                .setMessage("确定剔除Ta？").setPositiveButton("确认", new RemoveMemberClickListener(this, position))
                .setNegativeButton("取消", new GroupDialogDismissListener(this))
                .create();
        // The window animation is set before show so it applies to the dialog's entrance.
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        dialog.show();
	}

    /**
     * Reuses the create-group layout as the dialog body, hiding its name and introduction fields
     * so only the contact list remains, filled with outing participants not yet in the group.
     */
    public void showAddMemberDialog(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View dlgRoot = inflater.inflate(R.layout.activity_im_creat_group, null);
        EditText etName = (EditText)dlgRoot.findViewById(R.id.edit_group_name);
        etName.setVisibility(View.GONE);
        EditText etIntro = (EditText)dlgRoot.findViewById(R.id.edit_group_introduction);
        etIntro.setVisibility(View.GONE);

        ListView listView = (ListView) dlgRoot.findViewById(R.id.selectpengyoulist_gc);
        InviteFriendAdapter adapter = new InviteFriendAdapter(this);
        adapter.setMode(1);
        adapter.setItems(getNonMemberContacts());
        listView.setAdapter(adapter);

        // Confirm goes to AddGroupMemberClickListener with the adapter that holds the selection;
        // the neutral button gets SelectAllToggleListener and cancel gets
        // DialogReopenClickListener.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("添加成员")
                .setView(dlgRoot).setPositiveButton ("确认", new AddGroupMemberClickListener(this, adapter)) 
                .setNegativeButton ("取消", new DialogReopenClickListener(this))
                .setNeutralButton("全选", new SelectAllToggleListener(this, adapter))
                .create();
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        dialog.show();
    }

	/**
	 * Returns RESULT_OK, the same result as pressing back.
	 */
	public void back(View view){
	    setResult(RESULT_OK);
		finish();
	}
	
    /**
     * Returns outing participants whose id has no entry in the group's members; for example,
     * participants 1, 2, 3 with group member 2 give 1 and 3.
     */
    public ArrayList getNonMemberContacts() {
    	ArrayList<ContactItem> contacts = new ArrayList<ContactItem>();
    	
        Outting outting = (Outting) DataStore.activities.get(outing.getId());
        
        for(int i=0;i< outing.people.members.size();i++) {
        	int uid = outing.people.members.keyAt(i);
        	if (bmsGroup.members.get(uid) == null) {
                contacts.add(new ContactItem(outing.people.getUser(uid)));
        	}
        }
        
        return contacts;
    }

	/**
	 * Asks for confirmation; confirming hands control to DeleteGroupClickListener.
	 */
	public void exitDeleteGroup(View view) {
	    AlertDialog dialog = new AlertDialog.Builder(instance)
	            .setTitle("提示")
	            .setMessage("确定解散该群组吗？").setPositiveButton("确认", new DeleteGroupClickListener(this))
                .setNegativeButton("取消", new DialogCloseClickListener(this))
                .create();
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        dialog.show();
	}

	/**
	 * Same confirmation pattern as exitDeleteGroup, with ExitGroupClickListener on confirm.
	 */
	public void exitGroup(View view) {
	    AlertDialog dialog = new AlertDialog.Builder(instance)
	            .setTitle("提示")
	            .setMessage("确定退出该群组吗？").setPositiveButton("确认", new ExitGroupClickListener(this))
                .setNegativeButton("取消", new DialogDismissClickListener(this))
                .create();
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        dialog.show();
	}

    @Override
    public boolean handleMessage(Message msg) {
        // Any reply ends the wait, so the progress dialog is dismissed before the outcome is
        // examined.
        if ( progressDialog != null ) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        
        // msg.what selects the outcome and arg1 == 0 means success.
        switch (msg.what) {
        case 24654:
            // On success this screen and the open chat screen both close, and tab 0 of the outing
            // tab activity is refreshed if that activity is registered with the application.
            if ( msg.arg1 == 0 ) {
                Toast.makeText(getApplicationContext(), "退出群组成功", Toast.LENGTH_SHORT).show();
                finish();
                IMChatActivity.instance.finish();
                InHuodongTabActivity act = (InHuodongTabActivity)MyApplication.getActivity("InHuodongTabActivity");
                // The tab activity may not be registered, so it is null-checked before the
                // refresh.
                if ( act != null ) {
                    act.refreshTab(0);
                }
            } else {
                Toast.makeText(getApplicationContext(), "退出群组失败", Toast.LENGTH_SHORT).show();
            }
            break;
        case 24652:
            if ( msg.arg1 == 0 ) {
                Toast.makeText(getApplicationContext(), "解散群组成功", Toast.LENGTH_SHORT).show();
                finish();
                IMChatActivity.instance.finish();
                InHuodongTabActivity act = (InHuodongTabActivity)MyApplication.getActivity("InHuodongTabActivity");
                if ( act != null ) {
                    act.refreshTab(0);
                }
            }
            else {
                // Only this failure adds the error text HttpApi gives for arg1.
                Toast.makeText(getApplicationContext(), "解散群组失败\r\n" + HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT).show();
            }
            break;
        case 24649:
            if (msg.arg1 == 0 )   {
                // The grid is refreshed from bmsGroup's current members.
                memberAdapter.updateMembers(bmsGroup);
                Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
            }
            break;
        case 24650:
            if (msg.arg1 == 0 )   {
                memberAdapter.updateMembers(bmsGroup);
                Toast.makeText(getApplicationContext(), "剔除成功", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getApplicationContext(), "剔除失败", Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
        return true;
    }



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it does not outlive the screen.
		instance = null;
	}
	
	@Override
    public void onBackPressed() {
	    // The back button reports RESULT_OK, while the home item finishes without a result.
	    setResult(RESULT_OK);
	    finish();
	}


	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	}


	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
	}


	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only home is handled, and every item is reported as consumed.
		switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            break;
		 
		}
		
		return true;
	}
	
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
        case R.id.rl_switch_block_groupmsg:
            // The visible icon is the current state, so a visible block icon means the tap
            // unblocks. The icons flip even when groupId is null, though the layout is disabled in
            // that case. On an SDK exception the icons are set back and a toast is shown.
            if (blockIcon.getVisibility() == View.VISIBLE) {
                Logger.log(Logger.levelDebug, "IMGroupDetailsActivity", "change to unblock group msg");
                try { 
                    if(groupId != null)
                        EMGroupManager.getInstance().unblockGroupMessage(groupId);
                    blockIcon.setVisibility(View.INVISIBLE);
                    unblockIcon.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "恢复群组消息失败", Toast.LENGTH_SHORT).show();
                    blockIcon.setVisibility(View.VISIBLE);
                    unblockIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                Logger.log(Logger.levelDebug, "IMGroupDetailsActivity", "change to block group msg");
                try {
                    if(groupId != null)
                        EMGroupManager.getInstance().blockGroupMessage(groupId);
                    blockIcon.setVisibility(View.VISIBLE);
                    unblockIcon.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "屏蔽群组消息失败", Toast.LENGTH_SHORT).show();
                    blockIcon.setVisibility(View.INVISIBLE);
                    unblockIcon.setVisibility(View.VISIBLE);
                }
            }
            break;
        default:
            break;
        }
	    
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Tells the chat SDK the screen resumed, as IMBaseActivity does for its subclasses; this
        // class extends BaseActivity instead.
        EMChatManager.getInstance().activityResumed();
    }
}
