/*
 * Applies a create-activity response to the Outting that was posted, all under a lock on that
 * object. The returned activity id is passed to updateStatus and added to the current user's owned
 * outtings. A returned default group id is linked and selected, and the returned names label that
 * group and its chat group. Afterwards the timestamp is set or incremented, invitees are cleared,
 * status becomes 1 and the Outting is saved.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.group.BmsGroup;

import org.json.JSONArray;

class ActivityCreateRspParams extends CommonRspParams {
    final ActivityCreate outer;

    public Integer activity_id = null;
    public Integer def_group_id = null;
    public String  def_group_name = null;
    public String  activity_create_date = null;
    public String  im_group_name = null;
    public JSONArray timestamp = null;

    ActivityCreateRspParams(ActivityCreate o){
        outer = o;
    }

    @Override
    void doSync() {
        synchronized(outer.obj) {
            if (activity_id != null) {
                outer.obj.updateStatus(activity_id);
                DataStore.getCurrentUser().addOwnedOutting(activity_id);
            }
            if (def_group_id != null) {
                // A new BmsGroup is created for the activity id and linked to the returned default
                // group id before selectGroup picks that id.
                BmsGroup g = new BmsGroup(activity_id);
                g.link2(def_group_id);
                outer.obj.selectGroup(def_group_id);
            }
            if (def_group_name != null) {
                // Names are applied only when the Outting already has a default group; otherwise
                // they are dropped.
                if (outer.obj.getDefaultGroup() != null) {
                    outer.obj.getDefaultGroup().name = def_group_name;
                }
            }
            if (activity_create_date != null) {
                outer.obj.setCreateDate(activity_create_date);
            }
            if (im_group_name != null) {
                if (outer.obj.getDefaultGroup() != null) {
                    outer.obj.getDefaultGroup().imGroup.name = im_group_name;
                    // fetch the chat group into the local cache when it is not known yet
                    if (EMGroupManager.getInstance().getGroup(im_group_name) == null) {
                        // The group fetch runs on its own thread, so doSync returns without
                        // waiting for it, and any exception is only printed.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    EMGroup g = EMGroupManager.getInstance().getGroupFromServer(im_group_name);
                                    EMGroupManager.getInstance().createOrUpdateLocalGroup(g);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }).start();
                    }

                }
            }//im_group_name != null

            if (timestamp != null) {
                outer.setMultipleTS(timestamp, true, "ActivityCreate", outer.obj, null, null);
            } else {
                outer.obj.incrementTimeStamp();
            }

            outer.obj.clearInvitees();
            outer.obj.setStatus(1);
            MyApplication.getInstance();
            MyApplication.dbHelper.putActivity(outer.obj);
        }
    }
}
