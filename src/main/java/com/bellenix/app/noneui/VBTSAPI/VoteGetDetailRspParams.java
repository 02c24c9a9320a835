/*
 * Overwrites a local VoteTask with a vote's full detail from the server. Under a lock on the task
 * it applies the scalar fields, rebuilds the choices and who voted for each, and sets assignee
 * comments, status and timestamp. It then saves the task outside the lock. A db_sync value of true
 * skips all of this, including the save.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.VoteItem;
import com.bellenix.app.noneui.task.VoteOption;
import com.bellenix.app.util.Logger;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VoteGetDetailRspParams extends CommonRspParams{

    public Boolean db_sync = null;
    public Long  ts = null;
    public Integer activity_id = null;
    public Integer vote_id = null;
    public String vote_name = null;
    public String vote_desc = null;
    public String start_date = null;
    public String due_date = null;
    public String reminder = null;
    public String priority = null;
    public Integer total_people = null;
    public Integer voted_amount = null;
    public JSONArray choice_list = null;
    public JSONArray comments = null;
    public Integer assigner_id = null;

    public String status = null;

    final VoteGetDetail voteGetDetail;

    VoteGetDetailRspParams(VoteGetDetail voteGetDetail) {
        super();
        this.voteGetDetail = voteGetDetail;
    }

    @Override
    void doSync() {
        // Only an explicit true short-circuits; a null or false db_sync goes on to apply the
        // reply.
        if ((db_sync != null) && (db_sync == true)) {
            return;
        }
        // Other code that synchronizes on the same VoteTask cannot see it half-updated; the save
        // after the block runs without the lock.
        synchronized (this.voteGetDetail.obj) {
            // The status is reset to 0 before the server fields are applied; a status name in the
            // reply later overrides it.
            if (this.voteGetDetail.obj.refreshStatus() == 2) {
                this.voteGetDetail.obj.setStatus(0);
            }
            // A mismatched activity id is only logged; the rest of the reply is still applied to
            // this task.
            if ((activity_id != null) && (this.voteGetDetail.obj.outingId != activity_id)) {
                Logger.log(Logger.levelWarn, "VoteGetDetail", String.format("doSync, in ot %d, but ret in %d.", this.voteGetDetail.obj.outingId, activity_id));
            }
            if(vote_id != null){
                this.voteGetDetail.obj.linkToOuting(vote_id);
            }
            if (assigner_id != null) {
                this.voteGetDetail.obj.assignerId = assigner_id;
            }
            if (vote_name != null) {
                this.voteGetDetail.obj.title = vote_name;
            }
            if (vote_desc != null) {
                this.voteGetDetail.obj.description = vote_desc;
            }
            if (start_date != null) {
                this.voteGetDetail.obj.setStartDate(start_date);
            }
            if (due_date != null) {
                this.voteGetDetail.obj.setDueDate(due_date);
            }
            if (reminder != null) {
                this.voteGetDetail.obj.setReminderName(reminder, true);
            }
            if (priority != null) {
                this.voteGetDetail.obj.setPriority(priority);
            }
            if (total_people != null) {
                this.voteGetDetail.obj.setTotalPeople(total_people);
            }
            if (voted_amount != null) {
                this.voteGetDetail.obj.setVotedPeople(voted_amount);
            }
            if (choice_list != null) {
                try {
                    // The items are cleared before parsing, so a JSONException midway leaves the
                    // task holding only the choices parsed up to that entry.
                    this.voteGetDetail.obj.voteItems.clear();
                    // The replaced items leave every voter's choices too; the replyer lists below
                    // put back who chose what.
                    for (int i = 0; i < this.voteGetDetail.obj.assignees.size(); i++) {
                        if (this.voteGetDetail.obj.assignees.valueAt(i) instanceof VoteOption)
                            ((VoteOption) this.voteGetDetail.obj.assignees.valueAt(i)).voters.clear();
                    }
                    for (int i = 0; i < choice_list.length(); i++) {
                        JSONObject json = choice_list.getJSONObject(i);
                        VoteItem item = this.voteGetDetail.obj.findVoteItemByName(json.getString("choice_name"));
                        // A name found here is logged as a duplicate, and that existing item is
                        // reused with its id reset from this entry.
                        if (item == null) {
                            item = new VoteItem(Objects.requireNonNull(this.voteGetDetail.obj), json.getString("choice_name"));
                        }else {
                            Logger.log(Logger.levelWarn, "VoteGetDetail", "duplicate vote item in VoteTask " + String.valueOf(this.voteGetDetail.obj.getVoteId()));
                        }
                        item.setObjId(json.getInt("choice_id"));
                        JSONArray replyer = json.optJSONArray("replyer");
                        if (replyer != null) {
                            // The vote count is the number of replyer entries, for example three
                            // replyers give 3, and each replyer's uid is then recorded on the
                            // item.
                            item.setVotedSum(replyer.length());
                            for (int x = 0; x < replyer.length(); x++) {
                                JSONObject user = replyer.getJSONObject(x);
                                item.vote(user.getInt("uid"));
                            }
                        }
                    }
                }catch (JSONException e) {
                    Logger.log(Logger.levelWarn, "VoteGetDetail", String.format("doSync() failed. choice_list JSON : %s", choice_list.toString()));
                }
            }
            if (comments != null) {
                try {
                    for (int i = 0; i < comments.length(); i++) {
                        JSONObject json = comments.getJSONObject(i);
                        // The entry is cast to VoteOption, with getVoteAssignee as the fallback
                        // when no active assignee has this uid. The text is read from the key
                        // "commnts", and a missing key or uid throws, which stops the remaining
                        // comments.
                        VoteOption option = (VoteOption) this.voteGetDetail.obj.getActiveAssignee(json.getInt("uid"));
                        if (option == null) {
                            option = this.voteGetDetail.obj.getVoteAssignee(json.getInt("uid"));
                        }
                        option.setComment(json.getString("commnts"));
                    }
                } catch (JSONException e) {
                    Logger.log(Logger.levelWarn, "VoteGetDetail", String.format("doSync() failed. comments for JSON : %s", comments.toString()));
                }
            }
            // The status is applied after the refreshStatus reset above, so a status from the
            // server always wins.
            if (status != null) {
                this.voteGetDetail.obj.setStatusName(status);
            }
            // The timestamp is refreshed last, after every field of the reply has been applied.
            if (ts != null) {
                this.voteGetDetail.obj.refreshTimeStamp(ts, true);
            }
        }
        MyApplication.getInstance();
        MyApplication.dbHelper.saveTask(this.voteGetDetail.obj);
    }

}
