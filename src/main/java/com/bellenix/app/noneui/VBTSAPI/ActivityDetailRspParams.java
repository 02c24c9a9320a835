/*
 * Holds the parsed fields of an activity detail response and merges them into the requesting
 * Outting. Scalar fields are applied only when non-null, so missing keys keep local values, while
 * the list fields replace or extend members, groups, counts and admins. The merge runs under a
 * lock on the Outting, and afterwards the Outting is saved with putActivity. A response with
 * db_sync set to true skips all of it, including the save.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ActivityDetailRspParams extends CommonRspParams {
/**
 * The detail request whose Outting receives the merged fields.
 */
final ActivityDetail outer;

    public Boolean db_sync = null; //true when the data is already stored, skip the sync.
    public Long    ts = null;
    public Integer activity_id = null;
    public String  activity_title = null;
    public String  activity_create_date = null;
    public String  activity_start_date = null;
    public String  activity_end_date = null;
    public String  activity_place = null;
    public JSONArray  activity_picture_url = null;
    public String  activity_detail = null;
    public String  activity_plan = null;
    public JSONArray  confirmed_member_uid_list = null;
    public JSONArray  unconfirmed_member_uid_list = null;
    public String  activity_status = null;
    public Integer activity_owner = null;
    public String  owner_name = null;
    public JSONArray  group_list = null;
    public Integer def_group_id = null;
    public JSONArray attendee_sum = null;
    public JSONArray vehicle_sum = null;
    public JSONArray admin_list = null;

    ActivityDetailRspParams(ActivityDetail o){
        outer = o;
    }

    @Override
    void doSync() {
        // A null db_sync is treated as false, so only an explicit true skips both the merge and
        // the save.
        if (db_sync == null || db_sync == false) {
            synchronized (outer.obj) {

                if (activity_id != null) {
                    outer.obj.updateStatus(activity_id);
                }
                if (activity_title != null) {
                    outer.obj.setTitle(activity_title);
                }
                if (activity_create_date != null) {
                    outer.obj.setCreateDate(activity_create_date);
                }
                if (activity_start_date != null) {
                    outer.obj.setStartDate(activity_start_date);
                }
                if (activity_end_date != null) {
                    outer.obj.setEndDate(activity_end_date);
                }
                if (activity_place != null) {
                    outer.obj.setPlace(activity_place);
                }
                // Every URL in the array is passed to setPicUrlAndDownload in order. An entry that
                // cannot be read as a string stops the loop at that point and is logged; URLs
                // handled before it stay applied.
                if (activity_picture_url != null && activity_picture_url.length() != 0) {
                    try {
                        for (int i = 0; i < activity_picture_url.length(); i++) {
                            String tUrl = activity_picture_url.getString(i);
                            outer.obj.setPicUrlAndDownload(tUrl, true);
                        }
                    } catch (JSONException e) {
                        Logger.log(Logger.levelWarn, "ActivityDetail", String.format(
                                "doSync() failed. activity_picture_url: %s",
                                activity_picture_url.toString()));
                    }
                }
                if (activity_detail != null) {
                    outer.obj.setDetail(activity_detail);
                }
                if (activity_plan != null) {
                    outer.obj.setPlans(activity_plan);
                }
                // If the current user's id is in the confirmed list, the decision code becomes 0.
                // The list then replaces the member set, so anyone missing from it is dropped. For
                // example, [7, 12] with current user 12 sets the decision code and leaves members
                // 7 and 12.
                if (confirmed_member_uid_list != null) {
                    try {
                        for (int i = 0; i < confirmed_member_uid_list.length(); i++) {
                            if (confirmed_member_uid_list.getInt(i) == DataStore.getCurrentUserId()) {
                                outer.obj.setDecisionCode(0);
                                break;
                            }
                        }
                        // Clearing before re-adding makes the members equal to the server list. A
                        // read error part way through leaves only the entries added before it.
                        outer.obj.people.members.clear();
                        for (int i = 0; i < confirmed_member_uid_list.length(); i++) {
                            outer.obj.people.addMember(confirmed_member_uid_list.getInt(i));
                        }
                    } catch (JSONException e) {
                        Logger.log(Logger.levelWarn, "ActivityDetail", String.format(
                                "doSync() failed. confirmed_member_uid_list: %s",
                                confirmed_member_uid_list.toString()));
                    }
                }
                if (unconfirmed_member_uid_list != null) {
                }
                if (activity_status != null) {
                    outer.obj.setStatusFromText(activity_status, false);
                }
                if (activity_owner != null) {
                    outer.obj.people.setOwner(activity_owner);
                }
                if (owner_name != null) {
                }
                // Each group object is matched by group_id to an existing group, or to a new
                // BmsGroup for this activity. It then gets its name, picture, real-time flag and
                // chat group name before link2 binds it to that id. Non-object entries are
                // skipped, and a missing key aborts the remaining groups and is logged.
                if (group_list != null) {
                    try {
                        for (int i = 0; i < group_list.length(); i++) {
                            JSONObject subObj = group_list.optJSONObject(i);
                            if (subObj != null) {
                                int tGId = subObj.getInt("group_id");
                                BmsGroup g = outer.obj.getGroup(tGId);
                                if (g == null) {//can't find, new one.
                                    g = new BmsGroup(outer.obj.getObjId());
                                }
                                g.name = subObj.getString("group_name");
                                g.setPicUrlAndDownload(subObj.getString("group_picture_url"), true);
                                g.setRtEnabled(subObj.getBoolean("rtv_ongoing"));
                                g.imGroup.name = subObj.getString("im_group_name");
                                g.link2(tGId);
                            }
                        }


                    } catch (JSONException e) {
                        Logger.log(Logger.levelWarn, "ActivityDetail", String.format(
                                "doSync(). group_list: %s",
                                group_list.toString()));
                    }
                }

                if (def_group_id != null) {
                    outer.obj.selectGroup(def_group_id);
                }
                // attendee_sum holds driver, co-driver and passenger counts
                if (attendee_sum != null && attendee_sum.length() >= 3) {
                    // Only arrays with at least three entries are read. The first three fill
                    // maleSum, femaleSum and childSum in that order, so [2, 1, 0] gives 2, 1 and
                    // 0, and any extra entries are ignored.
                    try {
                        outer.obj.people.maleSum = attendee_sum.getInt(0);
                        outer.obj.people.femaleSum = attendee_sum.getInt(1);
                        outer.obj.people.childSum = attendee_sum.getInt(2);
                    } catch (JSONException e) {
                        Logger.log(Logger.levelWarn, "ActivityDetail", String.format(
                                "doSync() failed parse attendee_sum: %s",
                                attendee_sum.toString()));
                    }
                }
                // Only the first vehicle_sum entry is used, as carSum; an empty or absent array
                // leaves carSum as it was.
                if (vehicle_sum != null && vehicle_sum.length() != 0) {
                    try {
                        outer.obj.people.carSum = vehicle_sum.getInt(0);
                    } catch (JSONException e) {
                        Logger.log(Logger.levelWarn, "ActivityDetail", String.format(
                                "doSync() failed parse vehicle_sum: %s",
                                vehicle_sum.toString()));
                    }
                }
                // A non-empty admin list first resets all access levels, then gives each listed id
                // level 2. An empty or absent list keeps the current access, and a bad entry stops
                // the loop after the earlier ids are set.
                if (admin_list != null && admin_list.length() != 0){
                    outer.obj.people.resetAccess();
                    try {
                        for (int i = 0; i < admin_list.length(); i++) {
                            outer.obj.people.setAccess2(admin_list.getInt(i), 2);
                        }
                    }catch (JSONException e){
                        Logger.log(Logger.levelWarn, "ActivityDetail", String.format(
                                "doSync() failed parse admin_list: %s",
                                admin_list));
                    }
                }

                // The timestamp is refreshed last, after every other field from this response has
                // been applied.
                if (ts != null ) {
                    outer.obj.refreshTimeStamp(ts, true);
                }
            } // synchronized(outer.obj){
            // The save sits outside the lock but inside the db_sync check, so it runs only when a
            // merge was done.
            MyApplication.getInstance();
            MyApplication.dbHelper.putActivity(outer.obj);
        }
    }
}
