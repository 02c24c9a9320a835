/*
 * Writes the server's answer to a vote reply into the local VoteTask. It resets the local votes,
 * applies the total and voted counts, and sets each returned choice's vote count by choice id. It
 * then passes the timestamps to setMultipleTS and saves the task.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.VoteItem;
import com.bellenix.app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VoteReplyRspParams extends CommonRspParams{

    public Integer activity_id = null;
    public Integer vote_id = null;
    public Integer total_people = null;
    public Integer voted_amount = null;
    public JSONArray vote_result = null;
    public JSONArray timestamp = null;

    final VoteReply voteReply;

    VoteReplyRspParams(VoteReply voteReply) {
        super();
        this.voteReply = voteReply;
    }

    @Override
    void doSync() {
        // resetVotes runs unconditionally and outside the lock, even when vote_result is null.
        this.voteReply.obj.resetVotes();
        synchronized (this.voteReply.obj) {
            if (total_people != null) {
                this.voteReply.obj.setTotalPeople(total_people);
            }
            if (voted_amount != null) {
                this.voteReply.obj.setVotedPeople(voted_amount);
            }
            if (vote_result != null) {
                try {
                    for (int i = 0; i < vote_result.length(); i++) {
                        JSONObject json = vote_result.getJSONObject(i);
                        // Choices are matched by id here rather than by name. An unknown id is
                        // logged using choice_name, and a missing choice_name throws and ends the
                        // loop.
                        VoteItem item = this.voteReply.obj.findVoteItem(json.getInt("choice_id"));
                        if (item != null) {
                            item.setVotedSum(json.getInt("vote_amount"));
                        }else {
                            Logger.log(Logger.levelWarn, "VoteReply", String.format("doSync, get unknown chk item: %s", json.getString("choice_name")));
                        }
                    }
                }catch (JSONException e) {
                    Logger.log(Logger.levelWarn, "VoteReply", String.format("doSync() failed. JSON : %s", vote_result.toString()));
                }
            }
            if (timestamp != null) {
                // This handler passes false, where the creation handler passes true.
                this.voteReply.setMultipleTS(timestamp, false, "VoteReply", null, this.voteReply.obj, null);
            }
        }
        MyApplication.getInstance();
        MyApplication.dbHelper.saveTask(this.voteReply.obj);
    }

}
