package com.bellenix.app.noneui.RTV.descriptors;

/**
 * Framing header with two flag bits and a trailing 32-bit stamp.
 */
public class FlaggedHeader extends BvbNames {

    public int seqNumber;           /* i32 */
    public short length;            /* u14 (0..16383) */
    public byte kind;               /* u2  (0..3)     */

    public byte flagA;              /* u1 */
    public byte flagB;              /* u1 */
    public int stamp;               /* i32 */
    
    public FlaggedHeader() {
        initFrame();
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
        // The top 14 bits are length and the low 2 bits are kind.
        this.length = (short) ((t >> 2) & 0x3FFF);
        this.kind   = (byte) (t & 0x3);

        /* field 3 */
        if (countRemaining < 1) {
            return -1;
        }
        t = readByte(buf, pos);
        pos += 1;
        countRemaining -= 1;
        // Only bits 7 and 6 are read. The whole byte is still consumed, so stamp starts at the
        // next byte.
        this.flagA = (byte) ((t >> 7) & 0x1);
        this.flagB = (byte) ((t >> 6) & 0x1);

        /* field 4 */
        if (countRemaining < 4) {
            return -1;
        }
        // stamp follows the flag byte directly, with no padding in between.
        this.stamp = readInt(buf, pos);
        pos += 4;
        countRemaining -= 4;

        // The total is the base frame size plus 11 bytes.
        return (pos - startPos);
    }
}
