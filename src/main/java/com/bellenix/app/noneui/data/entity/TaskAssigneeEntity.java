/*
 * Holds one assignee's share of a task as a mutable bean: each field is a private value with a
 * plain getter and setter, and no setter validates, converts or links its value to another field.
 */
package com.bellenix.app.noneui.data.entity;

/**
 * Row of bugle_task_assignee_map.
 */
public class TaskAssigneeEntity {
	private Long id;
	private Long taskId;
	private Long assigneeId;
	/**
	 * The money fields are boxed Longs, so an unset amount is null rather than zero; unboxing one
	 * into a long before it is set throws a NullPointerException.
	 */
	private Long cost;
	private Long balance;
	private Long receive;
	private Long prepay;
	private Long pay;
	/**
	 * Status and the text fields are kept exactly as given; nothing here checks them against a
	 * fixed set of values.
	 */
	private String status;
	private String comments;
	/**
	 * The update date stays a String, so ordering or comparing dates needs parsing outside this
	 * class.
	 */
	private String updateDate;
	private String position;
	private String location;
	private String myItems;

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

	public Long getAssigneeId() {
		return assigneeId;
	}

	public void setAssigneeId(Long assigneeId) {
		this.assigneeId = assigneeId;
	}

	public Long getCost() {
		return cost;
	}

	public void setCost(Long cost) {
		this.cost = cost;
	}

	public Long getBalance() {
		return balance;
	}

	public void setBalance(Long balance) {
		this.balance = balance;
	}

	public Long getReceive() {
		return receive;
	}

	public void setReceive(Long receive) {
		this.receive = receive;
	}

	public Long getPrepay() {
		return prepay;
	}

	public void setPrepay(Long prepay) {
		this.prepay = prepay;
	}

	public Long getPay() {
		return pay;
	}

	public void setPay(Long pay) {
		this.pay = pay;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMyItems() {
		return myItems;
	}

	public void setMyItems(String myItems) {
		this.myItems = myItems;
	}
}
