/*
 * Carries one bill row as a getter and setter bean with no logic of its own; every field is a
 * boxed Long or a String and is null until set.
 */
package com.bellenix.app.noneui.data.entity;

/**
 * Row of bugle_bill.
 */
public class BillEntity {
	private Long id;
	private Long activityId;
	/**
	 * Submitter and payer are kept as separate ids that may be equal or differ; the bean does not
	 * relate them.
	 */
	private Long submitterId;
	private Long payerId;
	/**
	 * A whole-number Long with no currency or scale stored here, so any fractional display or
	 * split is worked out by callers.
	 */
	private Long money;
	private String billType;
	private String subject;
	private String billDesc;
	private String place;
	/**
	 * The three dates are raw, unparsed strings; nothing here orders them or checks that one comes
	 * after another.
	 */
	private String createDate;
	private String paymentDate;
	private String modifyDate;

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

	public Long getSubmitterId() {
		return submitterId;
	}

	public void setSubmitterId(Long submitterId) {
		this.submitterId = submitterId;
	}

	public Long getPayerId() {
		return payerId;
	}

	public void setPayerId(Long payerId) {
		this.payerId = payerId;
	}

	public Long getMoney() {
		return money;
	}

	public void setMoney(Long money) {
		this.money = money;
	}

	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBillDesc() {
		return billDesc;
	}

	public void setBillDesc(String billDesc) {
		this.billDesc = billDesc;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(String paymentDate) {
		this.paymentDate = paymentDate;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
}
