/*
 * Decodes a bit-packed header from a byte array into public fields and compares two decoded
 * headers field by field. parse reads the frame, a sequence number, a 16-bit word and three bytes
 * split into bit fields, two keys of 4 or 16 bytes chosen by wideMode and wideFlag, two 16-bit
 * lengths, a 32-bit stamp, then lenC 32-bit values. differs indexes the keys by the widths in
 * wideMode and wideFlag, so both objects must have been filled by parse first.
 */
package com.bellenix.app.noneui.RTV.descriptors;

/**
 * Bit-packed framing header with two keys, a stamp and a trailing value list.
 */
public class FullHeader extends BvbNames {

    public int seqNumber;           /* i32 */
    public short length;            /* u14 (0..16383) */
    public byte kind;               /* u2  (0..3)     */

    public byte level;              /* u4  (0..15)    */
    public byte flag;               /* u1             */
    public byte subFlag;            /* u1             */
    public byte subCode;            /* u2  (0..3)     */

    public byte tagA;               /* u1             */
    public byte nibble;             /* u4  (0..15)    */
    public byte bitB;               /* u1             */
    public byte bitsC;              /* u2  (0..3)     */

    public byte wideMode;           /* u1  (bitfield) */
    public byte wideFlag;           /* u1  (bitfield) */
    /**
     * Holds 4 bytes when wideMode is 0 and 16 otherwise; keyB follows the same rule with wideFlag.
     */
    public byte[] keyA;             /* 4 or 16 bytes */
    public byte[] keyB;             /* 4 or 16 bytes */
    public short lenA;              /* i16            */
    public short lenB;              /* i16            */
    public int stamp;               /* i32            */
    public short lenC;              /* number of entries in values */
    public int[] values;            /* i32[]          */

    public FullHeader() {
        initFrame();
    }

    /**
     * Returns the 1-based rank of the first differing field in declaration order, or 0 when all
     * checked fields match; e.g. only the stamp differing gives 18. lenC and values are not
     * compared.
     */
    protected int differs(FullHeader other) {
        if (this.seqNumber != other.seqNumber) {
            return 1;
        }
        if (this.length != other.length) {
            return 2;
        }
        if (this.kind != other.kind) {
            return 3;
        }
        if (this.level != other.level) {
            return 4;
        }
        if (this.flag != other.flag) {
            return 5;
        }
        if (this.subFlag != other.subFlag) {
            return 6;
        }
        if (this.subCode != other.subCode) {
            return 7;
        }
        if (this.tagA != other.tagA) {
            return 8;
        }
        if (this.nibble != other.nibble) {
            return 9;
        }
        if (this.bitB != other.bitB) {
            return 10;
        }
        if (this.bitsC != other.bitsC) {
            return 11;
        }
        if (this.wideMode != other.wideMode) {
            return 12;
        }
        if (this.wideFlag != other.wideFlag) {
            return 13;
        }
        // wideMode and wideFlag were found equal above, so both objects hold keys of the same
        // width here.
        int n = this.wideMode == 0 ? 4 : 16;
        for (int i = 0; i < n; i++) {
            if (this.keyA[i] != other.keyA[i]) {
                return 14;
            }
        }
        int m = this.wideFlag == 0 ? 4 : 16;
        for (int i = 0; i < m; i++) {
            if (this.keyB[i] != other.keyB[i]) {
                return 15;
            }
        }
        if (this.lenA != other.lenA) {
            return 16;
        }
        if (this.lenB != other.lenB) {
            return 17;
        }
        if (this.stamp != other.stamp) {
            return 18;
        }
        return 0;
    }

    /**
     * Parses the descriptor fields from a byte buffer.
     *
     * @param buf byte buffer to parse
     * @param pos start offset
     * @param countRemaining number of bytes remaining
     * @return number of bytes consumed, or -1 on error
     */
    public int parse(byte[] buf, int pos, int countRemaining) {
        int startPos = pos;
        int t;

        // startPos is taken before the frame, so the returned count includes the frame's own
        // bytes; a frame result of zero counts as failure.
        int bvbSize = frame.parse(buf, pos, countRemaining);
        if (bvbSize <= 0) {
            return -1;
        }
        pos += bvbSize;
        countRemaining -= bvbSize;

        /* field 1 */
        if (countRemaining < 4) {
            return -1;
        }
        this.seqNumber = readInt(buf, pos);
        pos += 4;
        countRemaining -= 4;

        /* field 2 */
        if (countRemaining < 2) {
            return -1;
        }
        t = readShort(buf, pos);
        pos += 2;
        countRemaining -= 2;
        // The upper 14 bits hold the length and the lowest 2 the kind; e.g. 0x0105 gives length 65
        // and kind 1. Masking after the shift keeps the length in 0..16383 even if t is negative.
        this.length = (short) ((t >> 2) & 0x3FFF);
        this.kind   = (byte) (t & 0x3);

        /* field 3 */
        if (countRemaining < 1) {
            return -1;
        }
        t = readByte(buf, pos);
        pos += 1;
        countRemaining -= 1;
        // Bits 7-4 give level, bit 3 flag, bit 2 subFlag and bits 1-0 subCode; e.g. 0xA7 gives
        // level 10, flag 0, subFlag 1, subCode 3.
        this.level   = (byte) ((t >> 4) & 0xF);
        this.flag    = (byte) ((t >> 3) & 1);
        this.subFlag = (byte) ((t >> 2) & 1);
        this.subCode = (byte) (t & 0x3);

        /* field 4 */
        if (countRemaining < 1) {
            return -1;
        }
        t = readByte(buf, pos);
        pos += 1;
        countRemaining -= 1;
        // Bit 7 is tagA, bits 6-3 nibble, bit 2 bitB and bits 1-0 bitsC, so all eight bits are
        // used; e.g. 0xC6 gives tagA 1, nibble 8, bitB 1, bitsC 2.
        this.tagA   = (byte) ((t >> 7) & 1);
        this.nibble = (byte) ((t >> 3) & 0xF);
        this.bitB   = (byte) ((t >> 2) & 1);
        this.bitsC  = (byte) (t & 0x3);

        /* field 5 */
        if (countRemaining < 1) {
            return -1;
        }
        t = readByte(buf, pos);
        pos += 1;
        countRemaining -= 1;
        // Only bits 7 and 6 are kept, unlike the packed header in the sibling class where these
        // flags sit in bits 5 and 4; the lower six bits are ignored.
        this.wideMode = (byte) ((t >> 7) & 0x1);
        this.wideFlag = (byte) ((t >> 6) & 0x1);

        // The key widths depend on the flags just decoded, so this byte must be read before the
        // keys; e.g. both flags set take 16 plus 16 bytes.
        int needB = (this.wideMode == 0) ? 4 : 16;
        if (countRemaining < needB) {
            return -1;
        }
        this.keyA = new byte[needB];
        copyBytes(buf, pos, this.keyA, needB);
        pos += needB;
        countRemaining -= needB;

        int needC = (this.wideFlag == 0) ? 4 : 16;
        if (countRemaining < needC) {
            return -1;
        }
        this.keyB = new byte[needC];
        copyBytes(buf, pos, this.keyB, needC);
        pos += needC;
        countRemaining -= needC;

        /* field 7 */
        if (countRemaining < 2) {
            return -1;
        }
        this.lenA = readShort(buf, pos);
        pos += 2;
        countRemaining -= 2;

        /* field 8 */
        if (countRemaining < 2) {
            return -1;
        }
        this.lenB = readShort(buf, pos);
        pos += 2;
        countRemaining -= 2;

        /* field 9 */
        if (countRemaining < 4) {
            return -1;
        }
        // The stamp sits between lenB and lenC, so the list count is read only after these four
        // bytes.
        this.stamp = readInt(buf, pos);
        pos += 4;
        countRemaining -= 4;

        /* field 10 */
        if (countRemaining < 2) {
            return -1;
        }
        this.lenC = readShort(buf, pos);
        pos += 2;
        countRemaining -= 2;

        // A negative lenC is rejected and the whole list must fit before any read, so the loop
        // needs no per-entry check; e.g. lenC 3 needs 12 bytes. A zero lenC leaves values
        // unassigned.
        if (this.lenC != 0) {
            if (this.lenC < 0 || countRemaining < this.lenC * 4) {
                return -1;
            }
            this.values = new int[this.lenC];
            for (int i = 0; i < this.lenC; i++) {
                this.values[i] = readInt(buf, pos);
                pos += 4;
                countRemaining -= 4;
            }
        }

        // After the frame at least 27 bytes are consumed, the case with both keys narrow and an
        // empty list.
        return (pos - startPos);
    }
}
