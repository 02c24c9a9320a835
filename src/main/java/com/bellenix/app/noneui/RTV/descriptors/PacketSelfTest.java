/*
 * Five self-checks for records that share a frame-and-packet prefix, each returning true only on a
 * full match. checkFrameOne and checkFrameFour test encoding: they set fields on a ControlRecord
 * or ShortControlRecord, write the expected bytes by hand, and compare them with source.bytes
 * after readRecord() returns the length. checkFrameTwo, checkFrameThree and checkFrameFive test
 * decoding: source.frame.serialize() writes the common prefix after allocate(100), that prefix is
 * copied into expected, the record's own fields are appended by hand, and the whole array is
 * parsed into a fresh target. For those three, findMismatch on the frames and differs on the
 * records must both return 0.
 */
package com.bellenix.app.noneui.RTV.descriptors;

// Self-checks for the packet records: each builds the expected bytes by hand and
// compares them with the record's own encoding or with a parse of those bytes.
public class PacketSelfTest {
    public boolean checkFrameOne() {
        ControlRecord source = new ControlRecord();
        byte[] expected = new byte[500];

        int pos = 0;
        // Packet length and type are set before the size() calls below, so those calls see the
        // values the expected bytes are built from.
        source.frame.packet.length = 12;
        source.frame.packet.type = (byte) 0xef;
        source.frame.hi = 10;
        source.frame.lo = 11;
        // hi fills the upper nibble and lo the lower: 10 and 11 give 0xa0 | 0x0b = 0xab.
        expected[pos++] = (byte) (byte) (source.frame.hi << 4 & 0xf0 | source.frame.lo & 0x0f);
        source.frame.opcode = (byte) 0xcd;
        expected[pos++] = source.frame.opcode;
        // frame.length is the record's size plus its packet's size, written next as two big-endian
        // bytes.
        source.frame.length = (short) (source.size() + source.frame.packet.size());
        expected[pos++] = (byte) (source.frame.length >> 8 & 0xff);
        expected[pos++] = (byte) (source.frame.length & 0xff);
        source.frame.packet.sessionId = 0xabcdabcd;
        expected[pos++] = (byte) (source.frame.packet.sessionId >> 24 & 0xff);
        expected[pos++] = (byte) (source.frame.packet.sessionId >> 16 & 0xff);
        expected[pos++] = (byte) (source.frame.packet.sessionId >> 8 & 0xff);
        expected[pos++] = (byte) (source.frame.packet.sessionId & 0xff);
        expected[pos++] = source.frame.packet.type;
        // Packet length and payload appear only when type is nonzero; 0xef is, so two length bytes
        // and twelve payload bytes 0xf0 to 0xfb follow.
        if (source.frame.packet.type != 0) {
            expected[pos++] = (byte) (source.frame.packet.length >> 8 & 0xff);
            expected[pos++] = (byte) (source.frame.packet.length & 0xff);
            if (source.frame.packet.length > 0) {
                source.frame.packet.payload = new byte[source.frame.packet.length];
                for (int n = 0; n < source.frame.packet.length; n++) {
                    source.frame.packet.payload[n] = (byte) (n + 0xf0);
                    expected[pos++] = source.frame.packet.payload[n];
                }
            }
        }
        source.frame.packet.checksum = 0x0103;
        expected[pos++] = (byte) (source.frame.packet.checksum >> 8 & 0xff);
        expected[pos++] = (byte) (source.frame.packet.checksum & 0xff);
        // timestamp takes the record's size() as its value, so these four bytes follow whatever
        // size() reports.
        source.frame.packet.timestamp = source.size();
        expected[pos++] = (byte) (source.frame.packet.timestamp >> 24 & 0xff);
        expected[pos++] = (byte) (source.frame.packet.timestamp >> 16 & 0xff);
        expected[pos++] = (byte) (source.frame.packet.timestamp >> 8 & 0xff);
        expected[pos++] = (byte) (source.frame.packet.timestamp & 0xff);
        // The sequence number is written as literal bytes, not shifted, so changing seqNumber
        // means changing the four bytes below as well.
        source.seqNumber = 0x00123456;
        expected[pos++] = 0x00;
        expected[pos++] = 0x12;
        expected[pos++] = 0x34;
        expected[pos++] = 0x56;
        source.flagA = 0;
        source.flagB = 0;
        source.flagC = 10;
        source.version = 2;
        // flagA is bit 7, flagB bit 6, flagC bits 5 to 2, and version bits 1 to 0: 0 | 0 | 10<<2 =
        // 0x28 | 2 gives 0x2a.
        expected[pos++] = (byte) (byte) (source.flagA << 7 & 0x80 | source.flagB << 6 & 0x40 | source.flagC << 2 & 0x3c | source.version & 0x03);
        source.kind = 2;
        source.level = 15;
        // kind takes the top two bits and level the next four, leaving bits 1 to 0 zero: 0x80 |
        // 0x3c gives 0xbc.
        expected[pos++] = (byte) (byte) (source.kind << 6 & 0xc0 | source.level << 2 & 0x3c);
        source.stampA = 0x01123456;
        expected[pos++] = 0x01;
        expected[pos++] = 0x12;
        expected[pos++] = 0x34;
        expected[pos++] = 0x56;
        // readRecord() must return pos, 39 here (1+1+2+4+1+2+12+2+4+4+1+1+4), and the loop then
        // compares that many bytes of source.bytes.
        int expectedLength = source.readRecord();
        int actualLength = pos;
        boolean result = actualLength == expectedLength;
        for (int n = 0; n < expectedLength; n++) {
            if (source.bytes[n] != expected[n]) {
                result = false;
                break;
            }
        }
        // An extra condition is ANDed in: the value PacketBuffer.readFieldAt reads at offset 0 of
        // expected must equal the checksum 0x0103, so matching bytes alone do not pass.
        int value =
                com.bellenix.app.noneui.RTV.PacketBuffer.readFieldAt(expected, 0);
        result &= value == source.frame.packet.checksum;
        return result;
    }

    public boolean checkFrameTwo() {
        ExtendedHeader target = new ExtendedHeader();
        ExtendedHeader source = new ExtendedHeader();
        byte[] expected = new byte[500];

        int index = 0;
        int pos = 0;
        source.frame.hi = 10;
        source.frame.lo = 11;
        source.frame.opcode = (byte) 0xcd;
        // Here frame.length is a fixed 0xabef rather than a computed size; the parsed frame is
        // compared against these same values.
        source.frame.length = (short) 0xabef;
        source.frame.packet.sessionId = 0xabcd1234;
        source.frame.packet.type = (byte) 0xef;
        // Twelve payload bytes, 0xf0 to 0xfb.
        source.frame.packet.length = 12;
        if (source.frame.packet.length > 0) {
            source.frame.packet.payload = new byte[source.frame.packet.length];
            for (index = 0; index < source.frame.packet.length; index++) {
                source.frame.packet.payload[index] = (byte) (index + 0xf0);
            }
        }
        source.frame.packet.checksum = (short) 0xedab;
        source.frame.packet.timestamp = 0xefab;

        // allocate(100) runs before serialize(), and the size serialize() returns is how many
        // bytes of source.bytes are taken; a size of 0 or less leaves result false.
        source.allocate(100);
        int size = source.frame.serialize();
        boolean result = false;
        if (size > 0) {
            // The serialized prefix becomes the start of expected, so only the ExtendedHeader's
            // own fields after it are built by hand.
            System.arraycopy(source.bytes, 0, expected, 0, size);
            pos = size;
            source.seqNumber = 0xabababab;
            expected[pos++] = (byte) 0xab;
            expected[pos++] = (byte) 0xab;
            expected[pos++] = (byte) 0xab;
            expected[pos++] = (byte) 0xab;
            // length is a 14-bit field split across two bytes, with kind in the last two bits:
            // 0x3cdf >> 6 gives 0xf3, and (0x3cdf << 2) & 0xff gives 0x7c, which plus kind 3 gives
            // 0x7f.
            source.length = 0x3cdf;
            source.kind = 3;
            expected[pos++] = (byte) (source.length >> 6 & 0xff);
            expected[pos++] = (byte) ((source.length << 2 & 0xff) + (source.kind & 0x3));
            source.level = 12;
            source.fixedFlag = 1;
            source.mask = 1;
            source.code = 3;
            // level 12 << 4 = 0xc0, fixedFlag 0x08, mask 0x04 and code 3 give 0xcf.
            expected[pos++] = (byte) (byte) (source.level << 4 & 0xf0 | source.fixedFlag << 3 & 0x08 | source.mask << 2 & 0x04 | source.code & 0x03);
            source.extraBits = 1;
            source.tag = 1;
            source.count = 13;
            source.marker = 1;
            // extraBits 0x80, tag 0x40, count 13 << 2 = 0x34 and marker 0x02, with bit 0 left
            // zero, give 0xf6.
            expected[pos++] = (byte) (byte) (source.extraBits << 7 & 0x80 | source.tag << 6 & 0x40 | source.count << 2 & 0x3c | source.marker << 1 & 0x02);
            source.padding = 3;
            source.wideMode = 1;
            source.wideFlag = 1;
            // padding 3 << 6 = 0xc0, wideMode 0x20 and wideFlag 0x10, with the low nibble zero,
            // give 0xf0.
            expected[pos++] = (byte) (byte) (source.padding << 6 & 0xc0 | source.wideMode << 5 & 0x20 | source.wideFlag << 4 & 0x10);
            // wideMode sets keyA's width, 4 bytes when 0 and 16 otherwise; it is 1, so sixteen
            // bytes 0xcf to 0xde.
            source.keyA = new byte[source.wideMode == 0 ? 4 : 16];
            for (index = 0; index < source.keyA.length; index++) {
                source.keyA[index] = (byte) (index + 0xcf);
                expected[pos++] = source.keyA[index];
            }
            // wideFlag sets keyB's width the same way, giving sixteen bytes 0xab to 0xba.
            source.keyB = new byte[source.wideFlag == 0 ? 4 : 16];
            for (index = 0; index < source.keyB.length; index++) {
                source.keyB[index] = (byte) (index + 0xab);
                expected[pos++] = source.keyB[index];
            }
            // lenA and lenB are each two big-endian bytes, 0x00 then 0xef.
            source.lenA = 0xef;
            expected[pos++] = (byte) (source.lenA >> 8 & 0xff);
            expected[pos++] = (byte) (source.lenA & 0xff);
            source.lenB = 0xef;
            expected[pos++] = (byte) (source.lenB >> 8 & 0xff);
            expected[pos++] = (byte) (source.lenB & 0xff);
            int startPosition = 0;
            // Passing needs three things: parse must consume exactly pos bytes, the value
            // readFieldAt reads at the start offset must equal the checksum parsed into target,
            // and both comparisons must return 0.
            if (target.parse(expected, startPosition, pos) == pos) {
                int value =
                        com.bellenix.app.noneui.RTV.PacketBuffer.readFieldAt(expected, startPosition);
                result = value == target.frame.packet.checksum &&
                        target.frame.findMismatch(source.frame) == 0 &&
                        target.differs(source) == 0;
            }
        }
        return result;
    }

    public boolean checkFrameThree() {
        FullHeader target = new FullHeader();
        FullHeader source = new FullHeader();
        byte[] expected = new byte[500];

        int index = 0;
        int pos = 0;
        source.frame.hi = 10;
        source.frame.lo = 11;
        source.frame.opcode = (byte) 0xcd;
        source.frame.length = (short) 0xabef;
        source.frame.packet.sessionId = 0x12345678;
        source.frame.packet.type = (byte) 0xef;
        // Six payload bytes this time, 0xf0 to 0xf5.
        source.frame.packet.length = 6;
        if (source.frame.packet.length > 0) {
            source.frame.packet.payload = new byte[source.frame.packet.length];
            for (index = 0; index < source.frame.packet.length; index++) {
                source.frame.packet.payload[index] = (byte) (index + 0xf0);
            }
        }
        source.frame.packet.checksum = (short) 0xedab;
        source.frame.packet.timestamp = 0xefab;

        source.allocate(100);
        int size = source.frame.serialize();
        boolean result = false;
        if (size > 0) {
            System.arraycopy(source.bytes, 0, expected, 0, size);
            pos = size;
            source.seqNumber = 0x00123456;
            expected[pos++] = 0x00;
            expected[pos++] = 0x12;
            expected[pos++] = 0x34;
            expected[pos++] = 0x56;
            // This uses the same 14-bit length and 2-bit kind split as checkFrameTwo, giving bytes
            // 0xf3 and 0x7f.
            source.length = 0x3cdf;
            source.kind = 3;
            expected[pos++] = (byte) (source.length >> 6 & 0xff);
            expected[pos++] = (byte) ((source.length << 2 & 0xff) + (source.kind & 0x3));
            source.level = 12;
            source.flag = 1;
            source.subFlag = 1;
            source.subCode = 3;
            // level 0xc0, flag 0x08, subFlag 0x04 and subCode 3 give 0xcf.
            expected[pos++] = (byte) (byte) (source.level << 4 & 0xf0 | source.flag << 3 & 0x08 | source.subFlag << 2 & 0x04 | source.subCode & 0x03);
            source.tagA = 1;
            source.nibble = 15;
            source.bitB = 1;
            source.bitsC = 1;
            // tagA 0x80, nibble 15 << 3 = 0x78, bitB 0x04 and bitsC 1 give 0xfd.
            expected[pos++] = (byte) (byte) (source.tagA << 7 & 0x80 | source.nibble << 3 & 0x78 | source.bitB << 2 & 0x04 | source.bitsC & 0x03);
            source.wideMode = 1;
            source.wideFlag = 1;
            // Here wideMode takes bit 7 and wideFlag bit 6, not bits 5 and 4 as in ExtendedHeader,
            // giving 0xc0 with the low six bits zero.
            expected[pos++] = (byte) (byte) (source.wideMode << 7 & 0x80 | source.wideFlag << 6 & 0x40);
            source.keyA = new byte[source.wideMode == 0 ? 4 : 16];
            for (index = 0; index < source.keyA.length; index++) {
                source.keyA[index] = (byte) (index + 0xcf);
                expected[pos++] = source.keyA[index];
            }
            source.keyB = new byte[source.wideFlag == 0 ? 4 : 16];
            for (index = 0; index < source.keyB.length; index++) {
                source.keyB[index] = (byte) (index + 0xab);
                expected[pos++] = source.keyB[index];
            }
            source.lenA = 0xef;
            expected[pos++] = (byte) (source.lenA >> 8 & 0xff);
            expected[pos++] = (byte) (source.lenA & 0xff);
            source.lenB = 0xef;
            expected[pos++] = (byte) (source.lenB >> 8 & 0xff);
            expected[pos++] = (byte) (source.lenB & 0xff);
            // FullHeader ends with a four-byte stamp, written as literal bytes.
            source.stamp = 0x01123456;
            expected[pos++] = 0x01;
            expected[pos++] = 0x12;
            expected[pos++] = 0x34;
            expected[pos++] = 0x56;
            int startPosition = 0;
            // There is no readFieldAt check here; the parse length and the two comparisons alone
            // decide the result.
            if (target.parse(expected, startPosition, pos) == pos) {
                result = (0 == target.frame.findMismatch(source.frame)) &&
                        (0 == target.differs(source));
            }
        }
        return result;
    }

    public boolean checkFrameFour() {
        boolean result = false;
        ShortControlRecord source = new ShortControlRecord();
        byte[] expected = new byte[500];

        int pos = 0;
        source.frame.packet.length = 6;
        // Type 0 makes the encoding skip the packet length and payload, so no payload is built and
        // no length bytes are written, even though length is 6.
        source.frame.packet.type = 0x0;
        source.frame.hi = 10;
        source.frame.lo = 11;
        expected[pos++] = (byte) (byte) (source.frame.hi << 4 & 0xf0 | source.frame.lo & 0x0f);
        source.frame.opcode = (byte) 0xcd;
        expected[pos++] = source.frame.opcode;
        // This is computed only after type and length are set, because both feed the size() calls.
        source.frame.length = (short) (source.size() + source.frame.packet.size());
        expected[pos++] = (byte) (source.frame.length >> 8 & 0xff);
        expected[pos++] = (byte) (source.frame.length & 0xff);
        source.frame.packet.sessionId = 0xabcdabcd;
        expected[pos++] = (byte) (source.frame.packet.sessionId >> 24 & 0xff);
        expected[pos++] = (byte) (source.frame.packet.sessionId >> 16 & 0xff);
        expected[pos++] = (byte) (source.frame.packet.sessionId >> 8 & 0xff);
        expected[pos++] = (byte) (source.frame.packet.sessionId & 0xff);
        expected[pos++] = source.frame.packet.type;
        if (source.frame.packet.type != 0) {
            expected[pos++] = (byte) (source.frame.packet.length >> 8 & 0xff);
            expected[pos++] = (byte) (source.frame.packet.length & 0xff);
            if (source.frame.packet.length > 0) {
                source.frame.packet.payload = new byte[source.frame.packet.length];
                for (int n = 0; n < source.frame.packet.length; n++) {
                    source.frame.packet.payload[n] = (byte) (n + 0xf0);
                    expected[pos++] = source.frame.packet.payload[n];
                }
            }
        }
        // The checksum is the first field after the type byte, since no length or payload precede
        // it here.
        source.frame.packet.checksum = 0x0104;
        expected[pos++] = (byte) (source.frame.packet.checksum >> 8 & 0xff);
        expected[pos++] = (byte) (source.frame.packet.checksum & 0xff);
        source.frame.packet.timestamp = source.size();
        expected[pos++] = (byte) (source.frame.packet.timestamp >> 24 & 0xff);
        expected[pos++] = (byte) (source.frame.packet.timestamp >> 16 & 0xff);
        expected[pos++] = (byte) (source.frame.packet.timestamp >> 8 & 0xff);
        expected[pos++] = (byte) (source.frame.packet.timestamp & 0xff);
        // The sequence number is written as four literal 0xee bytes.
        source.seqNumber = 0xeeeeeeee;
        expected[pos++] = (byte) 0xee;
        expected[pos++] = (byte) 0xee;
        expected[pos++] = (byte) 0xee;
        expected[pos++] = (byte) 0xee;
        // length is 14 bits with the second byte's low two bits zero: 0x3abc >> 6 gives 0xea, and
        // (0x3abc << 2) & 0xff gives 0xf0.
        source.length = 0x3abc;
        expected[pos++] = (byte) (source.length >> 6 & 0xff);
        expected[pos++] = (byte) (source.length << 2 & 0xff);
        // readRecord() must return 21 (1+1+2+4+1+2+4+4+2), and that many bytes of source.bytes
        // must match.
        int expectedLength = source.readRecord();
        int actualLength = pos;
        result = actualLength == expectedLength;
        for (int n = 0; n < expectedLength; n++) {
            if (source.bytes[n] != expected[n]) {
                result = false;
                break;
            }
        }
        return result;
    }

    public boolean checkFrameFive() {
        ShortHeader target = new ShortHeader();
        ShortHeader source = new ShortHeader();
        byte[] expected = new byte[500];

        int index = 0;
        int pos = 0;
        source.frame.hi = 10;
        source.frame.lo = 11;
        source.frame.opcode = (byte) 0xcd;
        // frame.length is a fixed value, which the parsed frame must reproduce.
        source.frame.length = (short) 0xabef;
        source.frame.packet.sessionId = 0x12345678;
        source.frame.packet.type = (byte) 0xef;
        source.frame.packet.length = 6;
        if (source.frame.packet.length > 0) {
            source.frame.packet.payload = new byte[source.frame.packet.length];
            for (index = 0; index < source.frame.packet.length; index++) {
                source.frame.packet.payload[index] = (byte) (index + 0xf0);
            }
        }
        source.frame.packet.checksum = (short) 0xedab;
        source.frame.packet.timestamp = 0xefab;

        source.allocate(100);
        int size = source.frame.serialize();
        boolean result = false;
        if (size > 0) {
            System.arraycopy(source.bytes, 0, expected, 0, size);
            pos = size;
            // The sequence number is written as four literal 0xee bytes after the serialized
            // prefix.
            source.seqNumber = 0xeeeeeeee;
            expected[pos++] = (byte) 0xee;
            expected[pos++] = (byte) 0xee;
            expected[pos++] = (byte) 0xee;
            expected[pos++] = (byte) 0xee;
            // 0x3cdf splits into 0xf3 and 0x7c; ShortHeader packs nothing into the low two bits,
            // so they stay zero.
            source.length = 0x3cdf;
            expected[pos++] = (byte) (source.length >> 6 & 0xff);
            expected[pos++] = (byte) (source.length << 2 & 0xff);
            int startPosition = 0;
            // The parse must consume exactly pos bytes, and then both the frame and the record
            // comparisons must return 0.
            if (target.parse(expected, startPosition, pos) == pos) {
                result = (0 == target.frame.findMismatch(source.frame)) &&
                        (0 == target.differs(source));
            }
        }
        return result;
    }
}
