/*
 * Plain holder for one group-member row; each getter returns exactly what its setter stored.
 */
package com.bellenix.app.noneui.storage.data;

/**
 * Row of bugle_user_group_map.
 */
public class GroupMemberEntity {
	private Long id;
	private Long groupId;
	private Long userId;
	/**
	 * The boxed Long fields stay null until set, so unboxing an unset one throws.
	 */
	private Long membership;
	/**
	 * False unless set.
	 */
	private boolean inRt;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getMembership() {
		return membership;
	}

	public void setMembership(Long membership) {
		this.membership = membership;
	}

	public boolean isInRt() {
		return inRt;
	}

	public void setInRt(boolean inRt) {
		this.inRt = inRt;
	}
}
