/*
 * Carries one user's membership in an activity as a mutable bean with plain getters and setters.
 */
package com.bellenix.app.noneui.data.model;

/**
 * Row of bugle_user_activity_map and bugle_draft_user_activity_map.
 */
public class ActivityMemberEntity {
	private Long id;
	private Long activityId;
	private Long userId;
	/**
	 * Unlike the boxed ids, which stay null until set, the role is a primitive int and reads 0
	 * until set.
	 */
	private int accessRole;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getActivityId() {
		return activityId;
	}

	public void setActivityId(Long activityId) {
		this.activityId = activityId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public int getAccessRole() {
		return accessRole;
	}

	public void setAccessRole(int accessRole) {
		this.accessRole = accessRole;
	}
}
