/*
 * Holds one activity row as a mutable bean: every field is private and reached only through a
 * plain getter and setter pair, with no validation, conversion or derived value in between.
 * Numbers are boxed Long and text is String, so any of them may be null, while the four boolean
 * flags start false. Callers fill it field by field after construction, and nothing here checks
 * that the row is complete or consistent.
 */
package com.bellenix.app.noneui.data.entity;

/**
 * Row of bugle_activity and bugle_draft_activity (the draft table has no defgrpid).
 */
public class ActivityEntity {
	/**
	 * Boxed, so this reads as null until setId is called; unboxing it without a null check throws
	 * NullPointerException.
	 */
	private Long id;
	private Long owner;
	private Long invitor;
	/**
	 * The four sum fields are independent counts; nothing here adds them together or keeps them
	 * non-negative, so any total is left to the caller.
	 */
	private Long maleSum;
	private Long femaleSum;
	private Long childSum;
	private Long carSum;
	private Long decision;
	private Long timestamp;
	/**
	 * Stays null unless setDefGroupId is called; the bean itself does not tell a draft row apart
	 * from a normal one.
	 */
	private Long defGroupId;
	private String title;
	private String desc;
	private String status;
	/**
	 * Dates are kept as raw strings with no parsing or format check, so ordering or comparing them
	 * needs the caller to parse the stored format.
	 */
	private String createDate;
	private String startDate;
	private String endDate;
	private String place;
	private String detail;
	private String allPicUrl;
	private String ownerName;
	/**
	 * A single String rather than a list; any splitting into separate invitees is left to callers.
	 */
	private String invitees;
	/**
	 * The update flags are primitive booleans, so unlike the Long fields they are false, never
	 * null, on a new instance.
	 */
	private boolean imUpdated;
	private boolean detailUpdated;
	private boolean memberUpdated;
	private boolean taskUpdated;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getOwner() {
		return owner;
	}

	public void setOwner(Long owner) {
		this.owner = owner;
	}

	public Long getInvitor() {
		return invitor;
	}

	public void setInvitor(Long invitor) {
		this.invitor = invitor;
	}

	public Long getMaleSum() {
		return maleSum;
	}

	public void setMaleSum(Long maleSum) {
		this.maleSum = maleSum;
	}

	public Long getFemaleSum() {
		return femaleSum;
	}

	public void setFemaleSum(Long femaleSum) {
		this.femaleSum = femaleSum;
	}

	public Long getChildSum() {
		return childSum;
	}

	public void setChildSum(Long childSum) {
		this.childSum = childSum;
	}

	public Long getCarSum() {
		return carSum;
	}

	public void setCarSum(Long carSum) {
		this.carSum = carSum;
	}

	public Long getDecision() {
		return decision;
	}

	public void setDecision(Long decision) {
		this.decision = decision;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public Long getDefGroupId() {
		return defGroupId;
	}

	public void setDefGroupId(Long defGroupId) {
		this.defGroupId = defGroupId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getAllPicUrl() {
		return allPicUrl;
	}

	public void setAllPicUrl(String allPicUrl) {
		this.allPicUrl = allPicUrl;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getInvitees() {
		return invitees;
	}

	public void setInvitees(String invitees) {
		this.invitees = invitees;
	}

	public boolean isImUpdated() {
		return imUpdated;
	}

	public void setImUpdated(boolean imUpdated) {
		this.imUpdated = imUpdated;
	}

	public boolean isDetailUpdated() {
		return detailUpdated;
	}

	public void setDetailUpdated(boolean detailUpdated) {
		this.detailUpdated = detailUpdated;
	}

	public boolean isMemberUpdated() {
		return memberUpdated;
	}

	public void setMemberUpdated(boolean memberUpdated) {
		this.memberUpdated = memberUpdated;
	}

	public boolean isTaskUpdated() {
		return taskUpdated;
	}

	public void setTaskUpdated(boolean taskUpdated) {
		this.taskUpdated = taskUpdated;
	}
}
