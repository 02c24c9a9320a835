/*
 * Holds one undertaker's portion of a bill, tied back to the bill through billId, as a plain bean
 * with no logic.
 */
package com.bellenix.app.noneui.data.entity;

/**
 * Row of bugle_bill_undertaker_map: one undertaker's share of a bill.
 */
public class BillOptionEntity {
	private Long id;
	private Long billId;
	private Long undertakerId;
	/**
	 * share and amount are stored independently; nothing here derives one from the other or checks
	 * that the amounts across a bill add up.
	 */
	private Long share;
	private Long amount;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getBillId() {
		return billId;
	}

	public void setBillId(Long billId) {
		this.billId = billId;
	}

	public Long getUndertakerId() {
		return undertakerId;
	}

	public void setUndertakerId(Long undertakerId) {
		this.undertakerId = undertakerId;
	}

	public Long getShare() {
		return share;
	}

	public void setShare(Long share) {
		this.share = share;
	}

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}
}
