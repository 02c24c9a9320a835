package com.bellenix.app.noneui.RTV.descriptors;

import com.bellenix.app.noneui.RTV.FrameHeader;

/**
 * Count-prefixed table of nested 6-byte entries.
 */
public class IndexTable extends BvbMessageC {

    public int seqNumber;
    public byte flagA;
    public byte count;
    public FrameHeader[] entries;

    public IndexTable() {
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

        if (countRemaining < 1) {
            return -1;
        }
        this.flagA = readByte(buf, pos);
        pos += 1;
        countRemaining -= 1;

        if (countRemaining < 1) {
            return -1;
        }
        this.count = readByte(buf, pos);
        pos += 1;
        countRemaining -= 1;

        // count is a signed byte, so values from 0x80 to 0xFF are negative and skip the loop. In
        // that case, and when count is zero, entries keeps its earlier contents.
        if (this.count > 0) {
            // Space for all entries is checked up front, for example 127 * 6 = 762 bytes, so the
            // loop needs no per-entry check.
            if (countRemaining < (this.count * 6)) {
                return -1;
            }
            this.entries = new FrameHeader[this.count];
            if (this.entries == null) {
                return -1;
            }
            for (int i = 0; i < this.count; i++) {
                // Each entry gets a window of exactly 6 bytes. Any other consumed count fails the
                // whole table.
                this.entries[i] = new FrameHeader(this);
                if (this.entries[i].parse(buf, pos, 6) != 6) {
                    return -1;
                }
                pos += 6;
                countRemaining -= 6;
            }
        }

        // The total includes the base frame bytes.
        return (pos - startPos);
    }
}
