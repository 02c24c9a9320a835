/*
 * Lets the user name a new group, write an introduction and pick members from an outing's
 * participants, then asks the API manager to create it. onCreate reads the outing id from the
 * intent before loading contacts, because loadContacts looks the outing up by that id. On the ok
 * menu item the selected contacts become members of a BmsGroup and an invite message is built. The
 * create request is then sent with CreateGroupHandler as its reply handler, and a progress dialog
 * is shown while it runs.
 */
package com.bellenix.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.adapter.InviteFriendAdapter;
import com.bellenix.app.contact.ContactItem;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.noneui.huodong.Outting;

import java.util.ArrayList;

public class IMCreateGroupActivity extends BaseActivity {
    private final String tag = "IMCreateGroupActivity";
    ProgressDialog progressDialog;
    /**
     * Passed to createGroup as the handler for that request's reply.
     */
    private Handler handler = new CreateGroupHandler(this);
    public int flag = 0;
    private EditText groupNameEdit;
    private EditText introEdit;
    private ActionBar actionBar;
    int outingId;
    protected InviteFriendAdapter contactAdapter;
    public IMCreateGroupActivity() {
    }

    /**
     * The activity framework creates activities through the no-argument constructor, and onCreate
     * overwrites outingId from the intent in any case.
     */
    public IMCreateGroupActivity(int outingId) {
            this.outingId = outingId;
    }
    
    /**
     * Wraps every participant of the outing in a ContactItem, following the members' key
     * positions; outingId must already name an outing in DataStore.activities.
     */
    public ArrayList loadContacts(int status) {
        ArrayList contacts = new ArrayList();
        Outting outting = (Outting) DataStore.activities.get(outingId);
        
        for(int i=0;i< outting.people.members.size();i++) {
            UserProfile contact = outting.people.getUser(outting.people.members.keyAt(i));
            contacts.add(new ContactItem(contact));
        }
        return contacts;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_creat_group);
        groupNameEdit = (EditText) findViewById(R.id.edit_group_name);
        introEdit = (EditText) findViewById(R.id.edit_group_introduction);
        actionBar = getSupportActionBar();
        actionBar.show();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setTitle("新建群组");
        // Must run before loadContacts below, which looks the outing up by this id; -1 means the
        // extra was absent.
        outingId = getIntent().getIntExtra("outingId", -1);
        ListView listView = (ListView) findViewById(R.id.selectpengyoulist_gc);
        contactAdapter = new InviteFriendAdapter(this);
        contactAdapter.setMode(1);
        contactAdapter.setItems(loadContacts(1));
        listView.setAdapter(contactAdapter);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.im_group_create, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.ok_cg:
                BmsGroup bg = new BmsGroup(outingId);

                // Members are added to the new group by user id.
                ArrayList<ContactItem> datas = (ArrayList<ContactItem>) contactAdapter.getSelected();
                for(ContactItem ci:datas) {
                 bg.addMember(ci.profile.getId());
                }
                
                bg.name = groupNameEdit.getText().toString();
                bg.description = introEdit.getText().toString();

                // The invite text is the current user's display name, followed by a phrase
                // inviting the recipient to join, followed by the group name bg.name.
                String hxInvite = DataStore.getCurrentUser().resolveDisplayName() + " 邀请您加入群组 " + bg.name;
                MyApplication.getVbtsApiManager().createGroup(handler, bg, 1, true, hxInvite, false);

    
                // Shown after the request is sent; outside taps cannot cancel it.
                progressDialog = new ProgressDialog(this);
    
                progressDialog.setMessage("正在创建群组...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
