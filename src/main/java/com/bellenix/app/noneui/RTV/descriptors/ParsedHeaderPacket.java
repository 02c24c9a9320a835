/*
 * Reads two 2-byte fields, code then flags, from data at offset and returns 4, or -1 when fewer
 * than 2 bytes remain before either read, possibly leaving code already set.
 */
package com.bellenix.app.noneui.RTV.descriptors;

public class ParsedHeaderPacket extends BvbMessageD {
	public short code;
	public short flags;

	/**
	 * @return length of parsed data or negative error code
	 */
	public int parse(byte[] data, int offset, int len) {
		int result = -1;
		int start = offset;

		if (len < 2)
			return result;
		code = readShort(data, offset);
		offset += 2;
		len -= 2;

		if (len < 2)
			return result;
		flags = readShort(data, offset);
		offset += 2;
		len -= 2;

		result = offset - start;
		return result;
	}

}
