/*
 * Decodes a fixed-order record of header fields and two keys from a byte array with parse, and
 * compares two decoded records field by field with findMismatch. Parse reads the fields in wire
 * order and returns at the first field that does not fit, so fields after that point keep their
 * previous values. The shifted option byte decides whether both keys are 4 or 16 bytes, and
 * findMismatch uses the same bit to know how many key bytes to compare.
 */
package com.bellenix.app.noneui.RTV.descriptors;

public class ExtendedPacket extends BvbMessageD {
	public short type;
	public short subType;
	public int sessionId;
	public byte version;
	public byte mode;
	public byte option;
	public byte[] keyA;
	public short checksum;
	public byte[] keyB;
	public short tail;

	/**
	 * return 0, when match everything
	 */
	public int findMismatch(ExtendedPacket other) {
		// Checks follow wire order, so the code names the first differing field: 1 type through 6
		// option, 7 keyA, 8 checksum, 9 keyB, 10 tail, or 0 when all match.
		int rc = 4;
		int keyLen = 4;

		if (this.type != other.type)
			rc = 1;
		else if (this.subType != other.subType)
			rc = 2;
		else if (this.sessionId != other.sessionId)
			rc = 3;
		else if (this.version != other.version)
			rc = 4;
		else if (this.mode != other.mode)
			rc = 5;
		else if (this.option != other.option)
			rc = 6;
		else {
			// Both options are equal at this point, so one key length fits both records: option 1
			// compares 16 bytes, option 0 compares 4. Both records need keys of at least that
			// length, as parse sets them.
			if ((this.option & 1) == 1)
				keyLen = 16;
			rc = 0;
			for (int i = 0; i < keyLen; ++i) {
				if (keyA[i] != other.keyA[i]) {
					rc = 7;
					break;
				}
			}
		}

		// Each later check runs only while rc is still 0, so the first mismatch code is kept.
		if (rc == 0) {
			if (this.checksum != other.checksum)
				rc = 8;
		}

		if (rc == 0) {
			for (int i = 0; i < keyLen; ++i) {
				if (keyB[i] != other.keyB[i]) {
					rc = 9;
					break;
				}
			}
		}

		if (rc == 0) {
			if (this.tail != other.tail)
				rc = 10;
		}

		return rc;
	}

	/**
	 * @return length of parsed data or negative error code
	 */
	public int parse(byte[] data, int offset, int len) {
		// Every read is guarded by a check of the bytes left in len, and any shortfall returns -1.
		int result = -1;
		int start = offset;

		if (len < 2)
			return result;
		type = readShort(data, offset);
		offset += 2;
		len -= 2;

		if (len < 2)
			return result;
		subType = readShort(data, offset);
		offset += 2;
		len -= 2;

		if (len < 4)
			return result;
		sessionId = readInt(data, offset);
		offset += 4;
		len -= 4;

		if (len < 1)
			return result;
		version = readByte(data, offset);
		++offset;
		--len;

		if (len < 1)
			return result;
		mode = readByte(data, offset);
		++offset;
		--len;

		if (len < 1)
			return result;
		// Only bits 3 to 7 of the wire byte survive: 0x08 becomes 1 and selects 16-byte keys,
		// while 0x07 becomes 0.
		option = readByte(data, offset);
		// bit 0 after shifting selects 16-byte instead of 4-byte keys
		option = (byte) ((option >> 3) & 0x1f);
		++offset;
		--len;

		if ((option & 0x1) == 0) {
			if (len < 4)
				return result;
			keyA = new byte[4];
			copyBytes(data, offset, keyA, 4);
			offset += 4;
			len -= 4;
		} else {
			if (len < 16)
				return result;
			keyA = new byte[16];
			copyBytes(data, offset, keyA, 16);
			offset += 16;
			len -= 16;
		}

		if (len < 2)
			return result;
		checksum = readShort(data, offset);
		offset += 2;
		len -= 2;

		if ((option & 0x1) == 0) {
			if (len < 4)
				return result;
			keyB = new byte[4];
			copyBytes(data, offset, keyB, 4);
			offset += 4;
			len -= 4;
		} else {
			if (len < 16)
				return result;
			keyB = new byte[16];
			copyBytes(data, offset, keyB, 16);
			offset += 16;
			len -= 16;
		}

		if (len < 2)
			return result;
		tail = readShort(data, offset);
		offset += 2;
		len -= 2;

		// Bytes consumed: 2+2+4+1+1+1+4+2+4+2 = 23 with short keys, or 47 with 16-byte keys.
		result = offset - start;
		return result;
	}

}
