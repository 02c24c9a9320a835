/*
 * Assembles a framed message carrying a 4-byte status and a one-entry body. A build method fills
 * status and body, then parseResponse passes 0x03 and the payload length to encodeFrame,
 * allocates, and writes frame header, status and body in that order.
 */
package com.bellenix.app.noneui.RTV.descriptors;

import com.bellenix.app.noneui.RTV.Config;
import com.bellenix.app.noneui.RTV.Entry;
import com.bellenix.app.noneui.RTV.EntryList;

public class RequestPacket extends BvbMessageC {
	public int status;
	public EntryList body;

	public RequestPacket() {
		this.initFrame();
	}

	/**
	 * Dereferences body, so one of the build methods must run before this.
	 */
	protected int computeLength() {
		return 4 + body.size();
	}

	public int parseResponse() {
		int result = -1;
		int len = computeLength();
		// The returned value is used both as the buffer size and as the byte total the writes must
		// reach.
		len = this.encodeFrame((short) 0x03, len);

		allocate(len);

		int l = frame.serialize();
		if (l != -1) {
			boolean ok = true;
			/* write a message specific header */
			if (this.writeInt(status))
				l += 4;
			else
				ok = false;

			int bodyLen = body.serialize();
			// A body that writes zero bytes counts as a failure.
			if (bodyLen != 0)
				l += bodyLen;
			else
				ok = false;

			// Success needs every write to pass and the running total to equal len exactly;
			// otherwise -1 is returned.
			if (ok && l == len)
				result = len;
		}

		return result;
	}

	/**
	 * The three builders differ only in the entry flags, query 0/7, update 1/7, ack 0/4, and each
	 * replaces any earlier body.
	 */
	public void buildQuery(int uid) {
		status = Config.baseValue;
		body = new EntryList(this);
		body.version = 0;
		body.entryCount = 1;
		body.entries = new Entry[1];
		body.entries[0] = new Entry(this);
		body.entries[0].flagA = 0;
		body.entries[0].flagB = 7;
		body.entries[0].value = uid;
	}

	public void buildUpdate(int uid) {
		status = Config.baseValue;
		body = new EntryList(this);
		body.version = 0;
		body.entryCount = 1;
		body.entries = new Entry[1];
		body.entries[0] = new Entry(this);
		body.entries[0].flagA = 1;
		body.entries[0].flagB = 7;
		body.entries[0].value = uid;
	}

	public void buildAck(int uid) {
		status = Config.baseValue;
		body = new EntryList(this);
		body.version = 0;
		body.entryCount = 1;
		body.entries = new Entry[1];
		body.entries[0] = new Entry(this);
		body.entries[0].flagA = 0;
		body.entries[0].flagB = 4;
		body.entries[0].value = uid;
	}
}
