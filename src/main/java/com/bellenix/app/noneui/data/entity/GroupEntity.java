/*
 * Holds one group row as a mutable bean, including ids and a name for the group on the Easemob
 * messaging service alongside the local ones. Setters store values as given with no checks, and no
 * field is derived from another, so keeping the local and Easemob values consistent is up to
 * callers.
 */
package com.bellenix.app.noneui.data.entity;

/**
 * Row of bugle_group.
 */
public class GroupEntity {
	private Long id;
	/**
	 * easemobId is a Long and easemobGroupName a String; they are stored separately and this class
	 * never keeps them in step.
	 */
	private Long easemobId;
	private Long ownerId;
	/**
	 * Null unless set, so code reading it for a group with no activity must check before unboxing.
	 */
	private Long activityId;
	/**
	 * A bare Long; no unit or clock is recorded here.
	 */
	private Long timestamp;
	private String ownerName;
	private String groupName;
	private String groupDesc;
	private String easemobGroupName;
	/**
	 * Free text, with no check against a fixed list of group types.
	 */
	private String groupType;
	private String createDate;
	/**
	 * Primitive, so it is false, not null, on a new instance.
	 */
	private boolean rtEnabled;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getEasemobId() {
		return easemobId;
	}

	public void setEasemobId(Long easemobId) {
		this.easemobId = easemobId;
	}

	public Long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	public Long getActivityId() {
		return activityId;
	}

	public void setActivityId(Long activityId) {
		this.activityId = activityId;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public String getEasemobGroupName() {
		return easemobGroupName;
	}

	public void setEasemobGroupName(String easemobGroupName) {
		this.easemobGroupName = easemobGroupName;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public boolean isRtEnabled() {
		return rtEnabled;
	}

	public void setRtEnabled(boolean rtEnabled) {
		this.rtEnabled = rtEnabled;
	}
}
