/*
 * Decodes a bit-packed header from a byte array into public fields and compares two decoded
 * headers field by field. parse reads the frame, a sequence number, then a 16-bit word and three
 * bytes split into small bit fields, two keys whose widths (4 or 16 bytes) come from two of those
 * bits, three 16-bit lengths, and finally lenC 32-bit values. differs indexes keyA and keyB by the
 * widths in wideMode and wideFlag, so both objects must have been filled by parse before it is
 * called.
 */
package com.bellenix.app.noneui.RTV.descriptors;

/**
 * Bit-packed framing header with two keys and a trailing value list.
 */
public class ExtendedHeader extends BvbNames {

    public int seqNumber;           /* signed */
    public short length;            /* u14 (0..16383) */
    public byte kind;               /* u2  (0..3) */

    public byte level;              /* u4 */
    public byte fixedFlag;          /* u1 */
    public byte mask;               /* u1 */
    public byte code;               /* u2 (0..3) */

    public byte extraBits;          /* u1 */
    public byte tag;                /* u1 */
    public byte count;              /* u4 (0..15) */
    public byte marker;             /* u1 */

    public byte padding;            /* u2 */
    public byte wideMode;           /* u1 */
    public byte wideFlag;           /* u1 */
    /**
     * Holds 4 bytes when wideMode is 0 and 16 otherwise; keyB follows the same rule with wideFlag.
     */
    public byte[] keyA;             /* 4 or 16 bytes */
    public byte[] keyB;             /* 4 or 16 bytes */
    public short lenA;              /* signed */
    public short lenB;              /* signed */
    public short lenC;              /* number of entries in values */
    public int[] values;

    /** Constructs an ExtendedHeader descriptor and initializes its frame. */
    public ExtendedHeader() {
        initFrame();
    }

    /**
     * Returns the 1-based rank of the first differing field in declaration order, or 0 when every
     * checked field matches; e.g. equal sequence numbers but different lengths give 2. lenC and
     * values are not compared.
     */
    protected int differs(ExtendedHeader other) {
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
        if (this.fixedFlag != other.fixedFlag) {
            return 5;
        }
        if (this.mask != other.mask) {
            return 6;
        }
        if (this.code != other.code) {
            return 7;
        }
        if (this.extraBits != other.extraBits) {
            return 8;
        }
        if (this.tag != other.tag) {
            return 9;
        }
        if (this.count != other.count) {
            return 10;
        }
        if (this.marker != other.marker) {
            return 11;
        }
        if (this.padding != other.padding) {
            return 12;
        }
        if (this.wideMode != other.wideMode) {
            return 13;
        }
        if (this.wideFlag != other.wideFlag) {
            return 14;
        }
        // wideMode and wideFlag have already been found equal above, so both objects hold keys of
        // the same width by this point.
        int n = this.wideMode == 0 ? 4 : 16;
        for (int i = 0; i < n; i++) {
            if (this.keyA[i] != other.keyA[i]) {
                return 15;
            }
        }
        int m = this.wideFlag == 0 ? 4 : 16;
        for (int i = 0; i < m; i++) {
            if (this.keyB[i] != other.keyB[i]) {
                return 16;
            }
        }
        if (this.lenA != other.lenA) {
            return 17;
        }
        if (this.lenB != other.lenB) {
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
        // bytes; a frame result of zero is treated as a failure.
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
        // and kind 1. The mask after the shift keeps the length within 0..16383 even if t is
        // negative.
        this.length = (short) ((t >> 2) & 0x3FFF);
        this.kind   = (byte) (t & 0x3);

        /* field 3 */
        if (countRemaining < 1) {
            return -1;
        }
        t = readByte(buf, pos);
        pos += 1;
        countRemaining -= 1;
        // Bits 7-4 give level, bit 3 fixedFlag, bit 2 mask and bits 1-0 code; e.g. 0xA7 gives
        // level 10, fixedFlag 0, mask 1, code 3.
        this.level     = (byte) ((t >> 4) & 0xF);
        this.fixedFlag = (byte) ((t >> 3) & 1); 
        this.mask      = (byte) ((t >> 2) & 1);
        this.code      = (byte) (t & 0x3);

        /* field 4 */
        if (countRemaining < 1) {
            return -1;
        }
        t = readByte(buf, pos);
        pos += 1;
        countRemaining -= 1;
        // Bit 7 is extraBits, bit 6 tag, bits 5-2 count and bit 1 marker; bit 0 of this byte is
        // not stored.
        this.extraBits = (byte) ((t >> 7) & 1);
        this.tag       = (byte) ((t >> 6) & 1);
        this.count     = (byte) ((t >> 2) & 0xF);
        this.marker    = (byte) ((t >> 1) & 1);

        /* field 5 */
        if (countRemaining < 1) {
            return -1;
        }
        t = readByte(buf, pos);
        pos += 1;
        countRemaining -= 1;
        // Only the top three bits are kept: padding in bits 7-6, wideMode in bit 5, wideFlag in
        // bit 4; the low nibble is ignored.
        this.padding  = (byte) ((t >> 6) & 0x3);
        this.wideMode = (byte) ((t >> 5) & 0x1);
        this.wideFlag = (byte) ((t >> 4) & 0x1);

        // The key widths come from the flags just decoded, so this byte must be read before the
        // keys; e.g. wideMode 1 and wideFlag 0 take 16 then 4 bytes.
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

        // After the frame at least 23 bytes are consumed, the case with both keys narrow and an
        // empty list.
        return (pos - startPos);
    }
}
