package com.bellenix.app.noneui.RTV.descriptors;

/**
 * Base framing header descriptor.
 * Includes a sequence number and length.
 */
public class BasicHeader extends BvbNames {
    public int seqNumber;   /* signed */
    public short length;    /* u14 stored in upper bits */

    /** Constructs a BasicHeader descriptor and initializes its frame. */
    public BasicHeader() {
        initFrame();
    }

    /**
     * Parses the basic header fields from a byte buffer.
     *
     * @param buf byte buffer to parse
     * @param pos start offset
     * @param countRemaining number of bytes remaining
     * @return number of bytes consumed, or -1 on error
     */
    public int parse(byte[] buf, int pos, int countRemaining) {
        int startPos = pos;
        int t;

        // The base frame is parsed first. A size of zero or less is treated as failure.
        int bvbSize = frame.parse(buf, pos, countRemaining);
        if (bvbSize <= 0) {
            return -1;
        }
        pos += bvbSize;
        countRemaining -= bvbSize;

        if (countRemaining < 4) {
            return -1;
        }
        this.seqNumber = readInt(buf, pos);
        pos += 4;
        countRemaining -= 4;

        if (countRemaining < 2) {
            return -1;
        }
        t = readShort(buf, pos);
        pos += 2;
        countRemaining -= 2;
        // The low 2 bits of the short are not kept. For example, 0x0029 gives length 10.
        this.length = (short)((t >> 2) & 0x3FFF);

        // The total is the base frame size plus 6 bytes.
        return (pos - startPos);
    }
}
