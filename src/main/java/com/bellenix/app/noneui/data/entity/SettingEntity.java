/*
 * Holds one row of local counters and sync timestamps as a plain bean. Nothing here increments,
 * resets or saves a value, so callers read a field, change it and write it back through the
 * matching setter. Every field is a boxed Long and is null until set, so arithmetic on any of them
 * needs a null check first.
 */
package com.bellenix.app.noneui.data.entity;

/**
 * Row of bugle_my_local_info: list counters, unread counters and sync timestamps.
 */
public class SettingEntity {
	private Long id;
	/**
	 * The three activity counters are stored separately with no total kept; each changes only
	 * through its own setter.
	 */
	private Long originatedActivity;
	private Long joinedActivity;
	private Long invitedActivity;
	/**
	 * Unread counters have no increment or reset method here; the caller computes the new value,
	 * handling null before adding to it.
	 */
	private Long unreadMessageCount;
	private Long unreadFriendCount;
	private Long unreadActivityCount;
	private Long unreadSettingCount;
	/**
	 * Each Ts field is a separate Long timestamp, so updating one leaves the others untouched;
	 * null means it has not been set on this instance.
	 */
	private Long myProfileTs;
	private Long allFriendshipTs;
	private Long allActivityTs;
	private Long allGroupTs;
	private Long allTaskTs;
	private Long allProfileTs;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getOriginatedActivity() {
		return originatedActivity;
	}

	public void setOriginatedActivity(Long originatedActivity) {
		this.originatedActivity = originatedActivity;
	}

	public Long getJoinedActivity() {
		return joinedActivity;
	}

	public void setJoinedActivity(Long joinedActivity) {
		this.joinedActivity = joinedActivity;
	}

	public Long getInvitedActivity() {
		return invitedActivity;
	}

	public void setInvitedActivity(Long invitedActivity) {
		this.invitedActivity = invitedActivity;
	}

	public Long getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(Long unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	public Long getUnreadFriendCount() {
		return unreadFriendCount;
	}

	public void setUnreadFriendCount(Long unreadFriendCount) {
		this.unreadFriendCount = unreadFriendCount;
	}

	public Long getUnreadActivityCount() {
		return unreadActivityCount;
	}

	public void setUnreadActivityCount(Long unreadActivityCount) {
		this.unreadActivityCount = unreadActivityCount;
	}

	public Long getUnreadSettingCount() {
		return unreadSettingCount;
	}

	public void setUnreadSettingCount(Long unreadSettingCount) {
		this.unreadSettingCount = unreadSettingCount;
	}

	public Long getMyProfileTs() {
		return myProfileTs;
	}

	public void setMyProfileTs(Long myProfileTs) {
		this.myProfileTs = myProfileTs;
	}

	public Long getAllFriendshipTs() {
		return allFriendshipTs;
	}

	public void setAllFriendshipTs(Long allFriendshipTs) {
		this.allFriendshipTs = allFriendshipTs;
	}

	public Long getAllActivityTs() {
		return allActivityTs;
	}

	public void setAllActivityTs(Long allActivityTs) {
		this.allActivityTs = allActivityTs;
	}

	public Long getAllGroupTs() {
		return allGroupTs;
	}

	public void setAllGroupTs(Long allGroupTs) {
		this.allGroupTs = allGroupTs;
	}

	public Long getAllTaskTs() {
		return allTaskTs;
	}

	public void setAllTaskTs(Long allTaskTs) {
		this.allTaskTs = allTaskTs;
	}

	public Long getAllProfileTs() {
		return allProfileTs;
	}

	public void setAllProfileTs(Long allProfileTs) {
		this.allProfileTs = allProfileTs;
	}
}
