/*
 * Turns CommonTask into a vote task: the type is fixed at 2, the choices are kept as a list of
 * VoteItem, and two people counters are set from outside. Its assignees are VoteOption objects
 * created on demand by getVoteAssignee. getOrCreateAssignee is overridden to use it, so generic
 * callers also get vote entries. Items are looked up by id through VoteItem.matchesId or by exact
 * name.
 */
package com.bellenix.app.noneui.task;

import java.util.ArrayList;

import com.bellenix.app.noneui.data.DbDumper;

public class VoteTask extends CommonTask {

	/** vote items of this task */
	public final ArrayList<VoteItem> voteItems = new ArrayList<VoteItem>();

	public VoteTask(int hdId) {
		super(hdId);
		taskType = 2;
	}

	public void setVotedPeople(int i) {
		votedPeople = i;
	}

	public void setTotalPeople(int i) {
		totalPeople = i;
	}

	public VoteOption getVoteAssignee(int uid) {
		// The cast expects every entry to be a VoteOption; a plain Assignee stored through
		// putAssignee would throw ClassCastException here.
		VoteOption hp = (VoteOption) assignees.get(uid);
		if (hp == null) {
			hp = new VoteOption(this, uid);
			assignees.put(uid, hp);
		}
		return hp;
	}

	public VoteItem findVoteItem(int bmsObjId) {
		for (int i = 0; i < voteItems.size(); i++) {
			if (voteItems.get(i).matchesId(bmsObjId)) {
				return voteItems.get(i);
			}
		}
		return null;
	}

	/**
	 * Exact, case-sensitive match that returns the first hit, or null for a null name or no match;
	 * every item name must be non-null because compareTo is called on it.
	 */
	public VoteItem findVoteItemByName(String itemName) {
		if (itemName == null) {
			return null;
		}
		for (int i = 0; i < voteItems.size(); i++) {
			if (voteItems.get(i).name.compareTo(itemName) == 0) {
				return voteItems.get(i);
			}
		}
		return null;
	}

	/**
	 * Zeros each item's vote sum but leaves totalPeople and votedPeople as they are.
	 */
	public void resetVotes() {
		for (VoteItem item : voteItems) {
			item.setVotedSum(0);
		}
	}

	public int getVoteId() {
		return getObjId();
	}

	public int getTotalPeople() {
		return totalPeople;
	}

	public int getVotedPeople() {
		return votedPeople;
	}
	
	@Override
	public Assignee getOrCreateAssignee(int uid) {
		return getVoteAssignee(uid);
	}

	@Override
	public void dump(boolean extended) {
		DbDumper.log("VoteTask.mTotalPeople : " + String.valueOf(totalPeople));
		DbDumper.log("VoteTask.mVotedPeople : " + String.valueOf(votedPeople));
		
		if (voteItems.size() == 0) {
			DbDumper.log("VoteTask.mVoteItems : size = 0");
		} else {
			for (int i=0; i<voteItems.size(); ++i) {
				DbDumper.log(String.format("VoteTask.mVoteItems[%d] : ", i));
				voteItems.get(i).dump(extended);
			}
		}
		
		super.dump(extended);
	}

	/**
	 * Not derived from voteItems or assignees; only the setters change these counters.
	 */
	int totalPeople = 0;
	int votedPeople = 0;

}
