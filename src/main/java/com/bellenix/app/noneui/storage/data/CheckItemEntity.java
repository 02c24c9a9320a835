/*
 * Plain holder for one vote-choice or checklist row: each field is read and written only through
 * its getter and setter, with no checks or derived values.
 */
package com.bellenix.app.noneui.storage.data;

/**
 * Row of bugle_vote_choice_map: a vote choice or checklist item.
 */
public class CheckItemEntity {
	private Long id;
	private Long taskId;
	private String choice;
	/**
	 * Both uid fields hold one string each; nothing here splits or parses them.
	 */
	private String checkedUids;
	private String uncheckedUids;
	/**
	 * Starts at 0 and is set directly; it is not computed from the uid strings.
	 */
	private int votedSum;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public String getChoice() {
		return choice;
	}

	public void setChoice(String choice) {
		this.choice = choice;
	}

	public String getCheckedUids() {
		return checkedUids;
	}

	public void setCheckedUids(String checkedUids) {
		this.checkedUids = checkedUids;
	}

	public String getUncheckedUids() {
		return uncheckedUids;
	}

	public void setUncheckedUids(String uncheckedUids) {
		this.uncheckedUids = uncheckedUids;
	}

	public int getVotedSum() {
		return votedSum;
	}

	public void setVotedSum(int votedSum) {
		this.votedSum = votedSum;
	}
}
