/*
 * Holds one task of an activity as a mutable bean: private fields with plain getters and setters,
 * where no setter validates, converts or cross-checks a value, so every rule between fields rests
 * with the callers that fill and read it.
 */
package com.bellenix.app.noneui.data.model;

/**
 * Row of bugle_task.
 */
public class Task {
	/**
	 * Every numeric field is a boxed Long that stays null until set; unboxing an unset one, for
	 * example getTotalCost() into a long, throws a NullPointerException.
	 */
	private Long id;
	private Long activityId;
	private Long assignerId;
	private Long decision;
	/**
	 * The assigned and finished counts are set independently, so nothing here keeps the finished
	 * count at or below the assigned one.
	 */
	private Long assignedNo;
	private Long finishedNo;
	/**
	 * The three totals are stored, not derived: setting the cost or income leaves the balance as
	 * it was, so a caller that changes one must set the balance itself.
	 */
	private Long totalCost;
	private Long totalIncome;
	private Long totalBalance;
	/**
	 * The timestamp is a Long, while the create, start, due and sync dates below are Strings; the
	 * class never converts between the two forms.
	 */
	private Long timestamp;
	private String taskType;
	private String subject;
	private String description;
	private String priority;
	private String status;
	/**
	 * These request flags are held as Strings, so the code that reads them compares their values
	 * as text.
	 */
	private String notifyReq;
	private String ackReq;
	private String notifyContent;
	private String choiceComments;
	private String process;
	private String reminder;
	/**
	 * Date strings are kept as given, so comparing start and due dates, or sorting tasks by them,
	 * needs parsing outside this class.
	 */
	private String createDate;
	private String startDate;
	private String dueDate;
	private String syncDate;
	private String location;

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

	public Long getAssignerId() {
		return assignerId;
	}

	public void setAssignerId(Long assignerId) {
		this.assignerId = assignerId;
	}

	public Long getDecision() {
		return decision;
	}

	public void setDecision(Long decision) {
		this.decision = decision;
	}

	public Long getAssignedNo() {
		return assignedNo;
	}

	public void setAssignedNo(Long assignedNo) {
		this.assignedNo = assignedNo;
	}

	public Long getFinishedNo() {
		return finishedNo;
	}

	public void setFinishedNo(Long finishedNo) {
		this.finishedNo = finishedNo;
	}

	public Long getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(Long totalCost) {
		this.totalCost = totalCost;
	}

	public Long getTotalIncome() {
		return totalIncome;
	}

	public void setTotalIncome(Long totalIncome) {
		this.totalIncome = totalIncome;
	}

	public Long getTotalBalance() {
		return totalBalance;
	}

	public void setTotalBalance(Long totalBalance) {
		this.totalBalance = totalBalance;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNotifyReq() {
		return notifyReq;
	}

	public void setNotifyReq(String notifyReq) {
		this.notifyReq = notifyReq;
	}

	public String getAckReq() {
		return ackReq;
	}

	public void setAckReq(String ackReq) {
		this.ackReq = ackReq;
	}

	public String getNotifyContent() {
		return notifyContent;
	}

	public void setNotifyContent(String notifyContent) {
		this.notifyContent = notifyContent;
	}

	public String getChoiceComments() {
		return choiceComments;
	}

	public void setChoiceComments(String choiceComments) {
		this.choiceComments = choiceComments;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public String getReminder() {
		return reminder;
	}

	public void setReminder(String reminder) {
		this.reminder = reminder;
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

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public String getSyncDate() {
		return syncDate;
	}

	public void setSyncDate(String syncDate) {
		this.syncDate = syncDate;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
