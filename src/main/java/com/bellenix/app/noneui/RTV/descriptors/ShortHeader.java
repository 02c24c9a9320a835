package com.bellenix.app.noneui.RTV.descriptors;

/**
 * Framing header with a sequence number, a 14-bit length and a 5-bit kind.
 */
public class ShortHeader extends BvbNames {

    public int seqNumber;   /* i32 */
    public short length;    /* u14 (0..16383) */
    public byte kind;       /* u5  (0..31)    */

    public ShortHeader() {
        initFrame();
    }
    
    /**
     * Returns 1 to 3 for the first field that differs, or 0 when all match.
     */
    protected int differs(ShortHeader other) {
        if (this.seqNumber != other.seqNumber) {
            return 1;
        }
        if (this.length != other.length) {
            return 2;
        }
        if (this.kind != other.kind) {
            return 3;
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
        /* parse bytearray into thisDescriptor instance */
        int bvdMessageSize = frame.parse(buf, pos, countRemaining);
        if (bvdMessageSize <= 0) {
            return -1;
        }
        pos += bvdMessageSize;
        countRemaining -= bvdMessageSize;

        /* field 1 */
        if (countRemaining < 4) return -1;
        this.seqNumber = readInt(buf, pos);
        pos += 4;
        countRemaining -= 4;

        /* field 2 */
        if (countRemaining < 2) return -1;
        t = readShort(buf, pos);
        pos += 2;
        countRemaining -= 2;
        // Only the top 14 bits become length. The low 2 bits of the short are dropped here.
        this.length = (short) ((t >> 2) & 0x3FFF);

        /* field 3 */
        if (countRemaining < 1) return -1;
        t = readByte(buf, pos);
        pos += 1;
        countRemaining -= 1;
        // kind is the top 5 bits of the byte and the low 3 bits are discarded. For example, 0x4F
        // gives 9.
        this.kind   = (byte) ((t >> 3) & 0x1F);
        
    return (pos - startPos);
    }

}
