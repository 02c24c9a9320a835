/*
 * One vote choice: its text and a checked flag that VoteItemCheckListener and uncheckAll keep in
 * step with the row.
 */
package com.bellenix.app.adapter;

public class VoteOption {
	final VoteOperationAdapter adapter;
	String text;
	boolean checked;
	public VoteOption(VoteOperationAdapter adapter, String text, boolean checked){
		this.adapter = adapter;
		this.text = text;
		this.checked = checked;
	}
}
