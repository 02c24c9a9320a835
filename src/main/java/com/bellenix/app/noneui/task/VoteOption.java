/*
 * A vote option: an Assignee, tied to a VoteTask, that holds the VoteItems it has voted for. Items
 * are added and removed by reference. serializeVotedItems writes their object ids as a
 * comma-separated string. setVotedItems reads such a string back by wrapping it in brackets,
 * parsing it as a JSON array and resolving each id through the manager. logState logs the comment
 * and dumps each voter before the Assignee state.
 */
package com.bellenix.app.noneui.task;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.bellenix.app.noneui.data.DbDumper;
import com.bellenix.app.util.Logger;

public class VoteOption extends Assignee {
    final VoteTask manager;
    String comment = null;
    /**
     * addVoter does not check for duplicates, so callers test isVotedBy first.
     */
    public final ArrayList voters = new ArrayList();

    public VoteOption(VoteTask mgr, int objId) {
        super(objId);
        manager = mgr;
    }

    public boolean isVotedBy(VoteItem item) {
        return voters.contains(item);
    }


    //将投票项附加到选项中
    public void addVoter(VoteItem item) {
        if (item != null) {
            this.voters.add(item);
        }
    }

    //从选项中移除投票项
    public void removeVoter(VoteItem item) {
        if (item != null)
            this.voters.remove(item);
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    //以逗号分隔的形式返回选项内投票项的id
    public String serializeVotedItems() {
        // Stays null when there are no voters, so an option with no items serializes to null.
        // Voters with ids 7 and 12 give "7,12".
        String sRet = null;
        for (Object obj : this.voters) {
            VoteItem item = (VoteItem) obj;
            if (null == sRet) {
                sRet = String.valueOf(item.getObjId());
            } else {
                sRet += ("," + String.valueOf(item.getObjId()));
            }
        }
        return sRet;
    }

    //按id从manager中查找投票项并加入该选项
    public void setVotedItems(String jsonString)
    {
        if (null != jsonString) {
            try {
                // "7,12" becomes "[7,12]", and each int is looked up in turn. A null input leaves
                // the voters unchanged.
                JSONArray items = new JSONArray("[" + jsonString + "]");
                for (int i = 0; i < items.length(); i++) {
                    VoteItem item = manager.findVoteItem(items.getInt(i));
                    // Ids the manager does not know are skipped, and items already present are not
                    // added again.
                    if (null != item && !isVotedBy(item))
                        addVoter(item);
                }
            } catch (JSONException e) {
                // If a later entry fails to parse, items added before it stay in the list.
                Logger.log(Logger.levelWarn, "VoteTask", "setVotedItems JSON exception: " + jsonString);
            }
        }
    }

    public String getComment() {
        return comment;
    }

    @Override
    public void logState(boolean onlyPlaintext) {
        DbDumper.log("Votnee.mComment : " + comment);

        if (voters.size() == 0) {
            DbDumper.log("Votnee.mMyVoted : size = 0");
        } else {
            for (int i = 0; i < voters.size(); i++) {
                DbDumper.log(String.format("Votnee.mMyVoted[%d] : ", i));
                ((VoteItem)voters.get(i)).dump(onlyPlaintext);
            }
        }
        super.logState(onlyPlaintext);
    }
}
