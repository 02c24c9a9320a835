/*
 * Decodes one framed table of paired 32-bit values from a byte array into public fields: after the
 * frame, a 32-bit sequence number, a 16-bit count, then count pairs. parse returns the bytes
 * consumed, frame included, or -1 when data runs short.
 */
package com.bellenix.app.noneui.RTV.descriptors;

/**
 * Table with paired 32-bit entries (count * 8 bytes).
 */
public class OffsetTable extends BvbMessageC {

    public int seqNumber;
    public short count;
    public int[] starts;            /* u32 */
    public int[] ends;              /* u32 */

    public OffsetTable() {
        initFrame();
    }

    public int parse(byte[] buf, int pos, int countRemaining) {
        int startPos = pos;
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
        this.count = readShort(buf, pos);
        pos += 2;
        countRemaining -= 2;

        // Pairs are interleaved, each start followed by its end, so count 2 takes 16 bytes laid
        // out start0, end0, start1, end1. A zero or negative count reads nothing and leaves both
        // arrays unassigned.
        if (this.count > 0) {
            if (countRemaining < (this.count * 8)) {
                return -1;
            }
            this.starts = new int[this.count];
            this.ends = new int[this.count];
            if (this.starts == null || this.ends == null) {
                return -1;
            }
            for (int i = 0; i < this.count; i++) {
                if (countRemaining < 4) {
                    return -1;
                }
                this.starts[i] = readInt(buf, pos);
                pos += 4;
                countRemaining -= 4;
                if (countRemaining < 4) {
                    return -1;
                }
                this.ends[i] = readInt(buf, pos);
                pos += 4;
                countRemaining -= 4;
            }
        }

        return (pos - startPos);
    }
}
