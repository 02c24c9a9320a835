/*
 * A vote item that adds itself to its VoteTask when it is created. Votes are not stored on the
 * item: they are held as membership in the voter lists of the VoteOption objects that the manager
 * keeps in its assignees collection. vote and unvote find the option by assignee id. The list of
 * options holding this item is rebuilt on demand by scanning all assignees. Deletion takes two
 * calls: the first only marks status 2, and the second unlinks the item from the manager and from
 * every option.
 */
package com.bellenix.app.noneui.task;

import java.util.ArrayList;

import com.bellenix.app.noneui.BmsObject;
import com.bellenix.app.noneui.data.DbDumper;

public class VoteItem extends BmsObject {
    /**
     * Shared owner: the item reads and changes its voteItems list and its assignees collection.
     */
    final VoteTask manager;
    /**
     * Cache filled by refreshOptions; it stays null until getOptions is first called.
     */
    ArrayList options = null;
    String name = null;
    int status = 0;
    int votedSum = 0;


    public VoteItem(VoteTask mgr, String name) {
        super(90);
        manager = mgr;
        this.name = name;
        // Each construction adds a new entry, even when another item already has the same name.
        manager.voteItems.add(this);
    }


    //状态不为2时标记为删除状态；已为2时将元素移除
    public void delete() {
        if (this.status != 2) {
            this.status = 2;
        } else {
            // Reached only on a second delete. The scan below removes the item from every option's
            // voter list, so none of them keeps a reference to it.
            manager.voteItems.remove(this);
            for (int i = 0; i < manager.assignees.size(); i++) {
                VoteOption option = (VoteOption) manager.assignees.valueAt(i);
                if (option != null) {
                    option.removeVoter(this);
                }
            }
        }
    }

    //assignee投票时
    public void vote(int assigneeId) {
        VoteOption option = (VoteOption) manager.assignees.get(assigneeId);
        // An option that is not yet known is obtained from the manager by its assignee id.
        if (option == null)
            option = manager.getVoteAssignee(assigneeId);

        // The membership check stops a repeated vote by the same assignee from adding the item
        // twice; status 4 is still set on each call.
        if (!option.isVotedBy(this))
            option.addVoter(this);

        option.setStatus(4);
    }

    public void unvote(int assigneeId) {
        // Does nothing when there is no option for the id; unlike vote, it never creates one.
        VoteOption option = (VoteOption) manager.assignees.get(assigneeId);
        if (option != null)
            option.removeVoter(this);
    }


    public void setVotedSum(int votedSum) {
        this.votedSum = votedSum;
    }

    public String getName() {
        return this.name;
    }

    public int getVotedSum() {
        return this.votedSum;
    }

    //返回投了该项的选项
    public ArrayList getOptions() {
        refreshOptions();
        return options != null ? options : null;
    }

    void refreshOptions() {
        // The same list object is cleared and refilled, so a list returned earlier by getOptions
        // changes on later calls.
        if (null == this.options) {
            this.options = new ArrayList();
        } else {
            this.options.clear();
        }

        for (int i = 0; i < manager.assignees.size(); i++) {
            VoteOption option = (VoteOption) manager.assignees.valueAt(i);
            if (option.isVotedBy(this))
                this.options.add(option);
        }
    }

    @Override
    public void dump(boolean onlyPlaintext) {
        DbDumper.log("VoteItem.mName : " + name);
        DbDumper.log("VoteItem.mVotedSum : " + String.valueOf(votedSum));
        if (!onlyPlaintext)
            DbDumper.log("VoteItem.status : " + String.valueOf(status));

        super.dump(onlyPlaintext);
    }
}
