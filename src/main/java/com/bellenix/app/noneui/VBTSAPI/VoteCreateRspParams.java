/*
 * Applies the server's answer to a vote creation back onto the local VoteTask. It links the task
 * to the returned vote id, copies each returned choice id onto the local item with the same name,
 * passes the timestamp array to setMultipleTS and moves the sent assignees from status 1 to 2. It
 * then saves the task through the application's database helper. Every step except the save runs
 * only when its field is non-null.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.VoteItem;
import com.bellenix.app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VoteCreateRspParams extends CommonRspParams{

    /**
     * Left null when the response does not set it, in which case doSync skips the matching step.
     */
    public Integer vote_id = null;
    public JSONArray vote_choices = null;
    public JSONArray timestamp = null;

    final VoteCreate voteCreate;

    VoteCreateRspParams(VoteCreate voteCreate) {
        super();
        this.voteCreate = voteCreate;
    }

    @Override
    void doSync() {
        if (vote_id != null) {
            voteCreate.obj.linkToOuting(vote_id);
        }
        if (vote_choices != null) {
            try {
                // A choice whose name matches no local item is only logged. A malformed entry
                // throws and ends the loop, leaving the ids of earlier entries already applied.
                for (int i = 0; i < vote_choices.length(); i++) {
                    JSONObject json = vote_choices.getJSONObject(i);
                    VoteItem item = voteCreate.obj.findVoteItemByName(json.getString("name"));
                    if (item != null) {
                        item.setObjId(json.getInt("choice_id"));
                    }else {
                        Logger.log(Logger.levelWarn, "VoteCreate", String.format("cannot find the item: %s", json.toString()));
                    }
                }
            }catch (JSONException e) {
                Logger.log(Logger.levelWarn, "VoteCreate", String.format("doSync() failed. vote_choices: %s", vote_choices.toString()));
            }
        }
        if (timestamp != null) {
            voteCreate.setMultipleTS(timestamp, true, "VoteCreate",null, voteCreate.obj, null);
        }
        // the assignees sent with this request move from status flag 1 to 2
        if (voteCreate.addUids != null)
        voteCreate.obj.updateAssigneeStatus("[" + voteCreate.addUids + "]", 1, 2);
        MyApplication.getInstance();
        // The save runs on every call, even when every response field was null.
        MyApplication.dbHelper.saveTask(voteCreate.obj);
    }
}
