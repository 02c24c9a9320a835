/*
 * Turns an outing's vote summary list into local VoteTasks. Each entry is matched to an existing
 * task by vote id, or a new task is created and linked to it. The task's title, description and
 * counts are overwritten, and each choice's vote count is set by name. Each task is saved as soon
 * as its entry is done, so a JSONException partway through keeps the earlier tasks saved and skips
 * the rest.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.VoteItem;
import com.bellenix.app.noneui.task.VoteTask;
import com.bellenix.app.util.Logger;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VoteSummaryListRspParams extends CommonRspParams{

    public Integer activity_id = null;
    public JSONArray votes = null;

    final VoteSummaryList voteSummaryList;

    VoteSummaryListRspParams(VoteSummaryList voteSummaryList) {
        super();
        this.voteSummaryList = voteSummaryList;
    }

    @Override
    void doSync() {
        // A mismatched activity id is only logged; new tasks are still created under obj's own id.
        if ((activity_id != null) && (!voteSummaryList.obj.matchesId(activity_id))) {
            Logger.log(Logger.levelWarn, "VoteSummaryList", String.format("doSync(), req outting [%d] but return for outting [%d]", voteSummaryList.obj.getObjId(), activity_id));
        }
        if (votes != null) {
            try {
                for (int i = 0; i < votes.length(); i++) {
                    JSONObject vote = votes.getJSONObject(i);
                    // The task returned for the vote id is cast to VoteTask.
                    VoteTask voteTask = (VoteTask) voteSummaryList.obj.getTask(vote.getInt("vote_id"));
                    if (voteTask == null) {
                        voteTask = new VoteTask(voteSummaryList.obj.getObjId());
                        voteTask.linkToOuting(vote.getInt("vote_id"));
                    }
                    // Every key here is read with getString or getInt, so any missing key throws
                    // and abandons this entry and all later ones.
                    voteTask.title = vote.getString("vote_name");
                    voteTask.description = vote.getString("vote_desc");
                    voteTask.setTotalPeople(vote.getInt("total_amount"));
                    voteTask.setVotedPeople(vote.getInt("voted_amount"));
                    JSONArray items = vote.getJSONArray("choice_list");
                    for (int j = 0; j < items.length(); j++) {
                        // This loop never removes items: a local choice absent from choice_list
                        // keeps its previous count.
                        VoteItem item = voteTask.findVoteItemByName(items.getJSONObject(j).getString("choice_name"));
                        if (item == null) {
                            item = new VoteItem(Objects.requireNonNull(voteTask), items.getJSONObject(j).getString("choice_name"));
                        }
                        item.setVotedSum(items.getJSONObject(j).getInt("vote_amount"));
                    }
                    MyApplication.getInstance();
                    MyApplication.dbHelper.saveTask(voteTask);
                }
            }catch (JSONException e) {
                Logger.log(Logger.levelWarn, "VoteSummaryList", String.format("doSync() failed . JSON : %s", votes.toString()));
            }
        }
    }

}
