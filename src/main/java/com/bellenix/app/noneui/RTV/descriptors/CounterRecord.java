package com.bellenix.app.noneui.RTV.descriptors;

/**
 * Fixed-size record: a 14-bit length, two 32-bit fields and a trailing byte.
 */
public class CounterRecord extends BvbNames {

    public short length;            /* u14 (0..16383) */
    public int seqNumber;           /* i32 */
    public int stamp;               /* i32 */
    public byte kind;               /* u8 */

    public CounterRecord() {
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
        if (countRemaining < 2) {
            return -1;
        }
        // Unlike the other headers, the length short comes first here, before seqNumber. The low 2
        // bits are dropped.
        t = readShort(buf, pos);
        pos += 2;
        countRemaining -= 2;
        this.length = (short) ((t >> 2) & 0x3FFF);

        /* field 2 */
        if (countRemaining < 4) {
            return -1;
        }
        this.seqNumber = readInt(buf, pos);
        pos += 4;
        countRemaining -= 4;

        /* field 3 */
        if (countRemaining < 4) {
            return -1;
        }
        this.stamp = readInt(buf, pos);
        pos += 4;
        countRemaining -= 4;

        /* field 4 */
        if (countRemaining < 1) {
            return -1;
        }
        // kind takes the whole byte, with no bit packing.
        this.kind = readByte(buf, pos);
        pos += 1;
        countRemaining -= 1;

        // The total is the base frame size plus 11 bytes.
        return (pos - startPos);
    }
}
