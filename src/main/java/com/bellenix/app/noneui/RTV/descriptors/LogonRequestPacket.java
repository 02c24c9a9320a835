/*
 * Builds a logon message whose length depends on bit 0 of flags. initDefaults fills fields from
 * Config and the local address, expectedLength sizes the buffer, and validate writes the fields in
 * order and returns the byte count or -1. Bit 0 selects a 4-byte or a 16-byte address field.
 */
package com.bellenix.app.noneui.RTV.descriptors;

import com.bellenix.app.noneui.RTV.Config;
import com.bellenix.app.util.Logger;

public class LogonRequestPacket extends BvbMessageD {
	public short protocolVersion;
	public int uid;
	public short magic;
	public byte clientType;
	public byte encryptMode;
	public byte flags;
	public byte[] ipAddress;

	public LogonRequestPacket() {
		protocolVersion = 0x0401;
		magic = (short) 0x0D26;
		clientType = 1;
		encryptMode = 0;
	}

	public int validate() {
		int expected = this.expectedLength();
		allocate(expected);

		boolean parseOK = true;
		parseOK = parseOK & this.writeShort(protocolVersion);
		parseOK = parseOK & this.writeInt(uid);
		parseOK = parseOK & this.writeShort(magic);
		parseOK = parseOK & this.writeByte(clientType);
		parseOK = parseOK & this.writeByte(encryptMode);
		// Flag bit 0 goes out at bit 3 of this byte, e.g. flags 1 writes 0x08; all other flag bits
		// are dropped.
		parseOK = parseOK & this.writeByte((byte) ((flags & 0x01) << 3));
		int result;
		// 11 fixed bytes plus a 4-byte address give 15, or plus a 16-byte one give 27, matching
		// expectedLength.
		if ((flags & 0x01) == 0) {
			parseOK = parseOK & this.writeBytes(ipAddress, 4);
			result = 15;
		} else {
			parseOK = parseOK & this.writeBytes(ipAddress, 16);
			result = 27;
		}

		if (parseOK == false || expected != result) {
			return -1;
		}

		return result;
	}

	public int expectedLength() {
		int result = 2 + 4 + 2 + 1 + 1 + 1;
		if ((flags & 0x01) == 0)
			result += 4;
		else
			result += 16;
		return result;
	}

	public boolean initDefaults() {
		boolean result = true;
		magic = Config.ttl;
		this.uid = Config.baseValue;
		this.clientType = 1;
		this.encryptMode = 2;
		this.flags = 0;

		// The address found is cached in Config for later calls; flags was just set to 0, so
		// validate then uses the 4-byte form.
		if (Config.localAddress == null)
			Config.localAddress = Config.findLocalAddress();
		if (Config.localAddress != null)
			ipAddress = Config.localAddress.getAddress();
		else {
			Logger.log(Logger.levelWarn, "reg_msg_U_BMS_LOG_ON_REQUEST",
					"initByDefault: failed to have local IP");
			result = false;
		}

		return result;
	}
}
