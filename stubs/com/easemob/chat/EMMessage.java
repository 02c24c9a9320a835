// Stand-in for the Easemob chat SDK's message: sender, recipient, time, one body and ext attributes.
// A sent message and each recipient's copy share the message id; every copy has its own fields.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
	public enum Type {
		TXT, IMAGE, VOICE, LOCATION, VIDEO, FILE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public Direct direct;
	public Status status = Status.CREATE;
	public int progress;
	public boolean isAcked;
	public boolean isDelivered;

	String msgId;
	String from;
	String to;
	long msgTime;
	final Type type;
	ChatType chatType = ChatType.Chat;
	MessageBody body;
	boolean unread;
	boolean listened;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		msgId = EMRelay.nextMsgId();
		msgTime = System.currentTimeMillis();
	}

	/** A new outgoing message from the logged-in user; set its recipient, chat type and body. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage msg = new EMMessage(type, Direct.SEND);
		msg.from = EMRelay.currentUser();
		return msg;
	}

	/** A new incoming message, unread, addressed to the logged-in user. */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage msg = new EMMessage(type, Direct.RECEIVE);
		msg.to = EMRelay.currentUser();
		msg.unread = true;
		return msg;
	}

	/** The copy a recipient gets: same id, sender, time, body content and attributes. */
	EMMessage receivedCopy() {
		EMMessage copy = new EMMessage(type, Direct.RECEIVE);
		copy.msgId = msgId;
		copy.from = from;
		copy.to = to;
		copy.msgTime = msgTime;
		copy.chatType = chatType;
		copy.body = body != null ? body.copy() : null;
		copy.unread = true;
		copy.status = Status.SUCCESS;
		synchronized (attributes) {
			copy.attributes.putAll(attributes);
		}
		return copy;
	}

	void setAttributeObject(String key, Object value) {
		synchronized (attributes) {
			attributes.put(key, value);
		}
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public boolean isUnread() {
		return unread;
	}

	public boolean isListened() {
		return listened;
	}

	public void setAttribute(String key, int value) {
		setAttributeObject(key, Integer.valueOf(value));
	}

	public void setAttribute(String key, String value) {
		setAttributeObject(key, value);
	}

	/**
	 * The int stored under key; a numeric String is parsed. Absent or not a number gives def.
	 */
	public int getIntAttribute(String key, int def) {
		Object v;
		synchronized (attributes) {
			v = attributes.get(key);
		}
		if (v instanceof Number)
			return ((Number) v).intValue();
		if (v instanceof String) {
			try {
				return Integer.parseInt(((String) v).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	/** The value stored under key as text (an int gives its decimal form); absent gives def. */
	public String getStringAttribute(String key, String def) {
		Object v;
		synchronized (attributes) {
			v = attributes.get(key);
		}
		return v != null ? v.toString() : def;
	}

	@Override
	public String toString() {
		String attrs;
		synchronized (attributes) {
			attrs = attributes.toString();
		}
		return "EMMessage{id:" + msgId + ", type:" + type + ", chatType:" + chatType + ", direct:" + direct + ", from:"
				+ from + ", to:" + to + ", time:" + msgTime + ", status:" + status + ", unread:" + unread + ", body:"
				+ body + ", attributes:" + attrs + "}";
	}
}
