/*
 * Links an assignee to a check item within a task as a plain getter and setter bean; all fields
 * are null until set.
 */
package com.bellenix.app.noneui.data.entity;

/**
 * Row of bugle_checkitem_assignee_map.
 */
public class CheckItemAssigneeMapEntity {
	private Long id;
	/**
	 * taskId and checkItemId are set separately, and nothing here checks that the item belongs to
	 * that task.
	 */
	private Long taskId;
	private Long checkItemId;
	private Long assigneeId;
	/**
	 * Free text; no set of allowed status values is enforced here.
	 */
	private String status;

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

	public Long getCheckItemId() {
		return checkItemId;
	}

	public void setCheckItemId(Long checkItemId) {
		this.checkItemId = checkItemId;
	}

	public Long getAssigneeId() {
		return assigneeId;
	}

	public void setAssigneeId(Long assigneeId) {
		this.assigneeId = assigneeId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
