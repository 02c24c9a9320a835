/*
 * Decodes one framed table from a byte array into public fields: after the frame come a 32-bit
 * sequence number, a 32-bit stamp, a one-byte kind, a 16-bit count and then count 32-bit times.
 * parse returns the bytes consumed, frame included, or -1 as soon as a field would run past
 * countRemaining.
 */
package com.bellenix.app.noneui.RTV.descriptors;

/**
 * Count-prefixed table of 32-bit elements after two 32-bit fields and a kind byte.
 */
public class TimedTable extends BvbMessageC {

    public int seqNumber;
    public int stamp;
    public byte kind;
    public short count;
    public int[] times;

    public TimedTable() {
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

        if (countRemaining < 4) {
            return -1;
        }
        this.stamp = readInt(buf, pos);
        pos += 4;
        countRemaining -= 4;

        if (countRemaining < 1) {
            return -1;
        }
        this.kind = readByte(buf, pos);
        pos += 1;
        countRemaining -= 1;

        if (countRemaining < 2) {
            return -1;
        }
        this.count = readShort(buf, pos);
        pos += 2;
        countRemaining -= 2;

        // A zero or negative count reads no times and leaves the array unassigned; a positive
        // count must fit whole first, e.g. count 5 needs 20 bytes, giving 11 plus 20 bytes after
        // the frame.
        if (this.count > 0) {
            if (countRemaining < (this.count * 4)) {
                return -1;
            }
            this.times = new int[this.count];
            if (this.times == null) {
                return -1;
            }
            for (int i = 0; i < this.count; i++) {
                if (countRemaining < 4) {
                    return -1;
                }
                this.times[i] = readInt(buf, pos);
                pos += 4;
                countRemaining -= 4;
            }
        }

        return (pos - startPos);
    }
}
