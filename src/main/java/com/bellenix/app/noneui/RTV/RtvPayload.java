/*
 * Mutable message body carried in Message.obj from RtvManager to the state machine and on to
 * LogonLogoffHandler. Each constructor starts an empty subscriber map and sets port and extra to
 * -1, and sessionId stays 0 until set. Other fields are filled through setters as each message
 * needs them.
 */
package com.bellenix.app.noneui.RTV;

import android.util.SparseArray;

import com.bellenix.app.noneui.group.BmsGroup;

public class RtvPayload {
	private int msgType;
	private int logonSlot;
	private boolean active;
	private byte flags;
	private short port;
	private int sessionId;
	private int extra;

	private BmsGroup account;

	/**
	 * Raw SparseArray keyed by int; describeSubscribers expects its values to be Strings.
	 */
	private SparseArray subscribers;
	
	public RtvPayload(){
		subscribers = new SparseArray();
		msgType = -1;
		logonSlot = -1;
		active = false;
		flags = 0;
		port = -1;
		extra = -1;
		
	}

	public RtvPayload(int lSlot, int msgType, byte flags) {
		subscribers = new SparseArray();
		this.logonSlot = lSlot;
		this.msgType = msgType;
		this.flags = flags;
		this.port = -1;
		this.extra = -1;
		this.active = false;
	}

	public RtvPayload(int lSlot, int msgType, boolean active) {
		subscribers = new SparseArray();
		this.msgType = msgType;
		this.logonSlot = lSlot;
		this.active = active;
		this.flags = 0;
		this.port = -1;
		this.extra = -1;
	}

	public BmsGroup getAccount() {
		return account;
	}

	public void setAccount(BmsGroup account) {
		this.account = account;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setSubscribers(SparseArray subscribers) {
		this.subscribers = subscribers;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setPort(short port) {
		this.port = port;
	}

	/**
	 * Joins the keys with commas, adding * for "ACTIVE" and # for "BUSY". For example, {3: ACTIVE,
	 * 7: BUSY, 9: IDLE} gives "3*,7#,9". An empty or null map gives an empty string, and a value
	 * that is not a String throws ClassCastException.
	 */
	public String describeSubscribers() {
		String output = "";
		if (subscribers != null) {
			int len = subscribers.size();
			for (int i = 0; i < len; i++) {
				output += Integer.toString(subscribers.keyAt(i));
				if (((String) subscribers.valueAt(i)).equals("ACTIVE"))
					output += "*";
				else if (((String) subscribers.valueAt(i)).equals("BUSY"))
					output += "#";
				
				if (i != len - 1)
					output += ",";
			}
		}

		return output;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public SparseArray getSubscribers() {
		return subscribers;
	}

	public void setExtra(int extra) {
		this.extra = extra;
	}

	public int getMsgType() {
		return msgType;
	}

	public boolean isActive() {
		return active;
	}

	public int getLogonSlot() {
		return logonSlot;
	}

	public byte getFlags() {
		return flags;
	}
	
	public int getExtra(){
		return extra;
	}
}
