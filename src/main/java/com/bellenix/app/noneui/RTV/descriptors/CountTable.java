/*
 * Decodes one framed table from a byte array into public fields: after the frame come a one-byte
 * kind, a 32-bit sequence number, a 16-bit count and then count 32-bit values. parse returns the
 * bytes consumed, frame included, or -1 as soon as any field would run past countRemaining.
 */
package com.bellenix.app.noneui.RTV.descriptors;

/**
 * Count-prefixed list of 32-bit values.
 */
public class CountTable extends BvbMessageC {

    public int kind;
    public int seqNumber;
    public short count;
    public int[] values;            /* u32 */

    public CountTable() {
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

        if (countRemaining < 1) {
            return -1;
        }
        this.kind = readByte(buf, pos);
        pos += 1;
        countRemaining -= 1;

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

        // A zero or negative count reads no entries and leaves values unassigned; a positive count
        // must fit whole before the array is made, e.g. count 3 needs 12 bytes.
        if (this.count > 0) {
            if (countRemaining < (this.count * 4)) {
                return -1;
            }
            this.values = new int[this.count];
            if (this.values == null) {
                return -1;
            }
            for (int i = 0; i < this.count; i++) {
                if (countRemaining < 4) {
                    return -1;
                }
                this.values[i] = readInt(buf, pos);
                pos += 4;
                countRemaining -= 4;
            }
        }

        return (pos - startPos);
    }
}
