/*
 * Serializes a fixed 6-byte message: validate allocates, writes the 2-byte version then the 4-byte
 * session id, and returns 6, or -1 if a write fails; reset restores the constructor defaults.
 */
package com.bellenix.app.noneui.RTV.descriptors;

public class HelloPacket extends BvbMessageD {
	public short protocolVersion;
	public int sessionId;

	public HelloPacket() {
		protocolVersion = 0x0402;
	}

	public int validate() {
		int expected = this.expectedLength();
		allocate(expected);

		boolean parseOK = true;
		parseOK &= this.writeShort(protocolVersion);
		parseOK &= this.writeInt(sessionId);

		if (parseOK == false || expected != 6) {
			return -1;
		}

		return 6;
	}

	public int expectedLength() {
		return 2 + 4;
	}

	public boolean reset() {
		sessionId = 0;
		protocolVersion = 0x0402;
		return true;
	}
}
