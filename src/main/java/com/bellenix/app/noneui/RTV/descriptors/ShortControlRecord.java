package com.bellenix.app.noneui.RTV.descriptors;

/**
 * Short control record.
 * Minimal fixed-size record with sequence and length fields.
 */
public class ShortControlRecord extends BvbNames {
    public int seqNumber;
    public short length;

    public ShortControlRecord() {
        initFrame();
    }

    /**
     * The payload size must match the writes: 4 + 2 = 6.
     */
    protected int size() {
        return 6;
    }

    /**
     * Serializes the short control record to the local byte array.
     *
     * @return number of bytes written, or -1 on error
     */
    public int readRecord() {
        int byteCountEncoded = encodeFrame((short) 260, size());
        allocate(byteCountEncoded);
        int position = frame.serialize();
        boolean ok = true;

        if (position == -1) {
            return -1;
        }

        if (writeInt(seqNumber)) {
            position += 4;
        } else {
            ok = false;
        }

        // length goes into the top 14 bits and the low 2 bits are zero, the reverse of the parse
        // side's >> 2. For example, 10 is written as 0x0028. Bits above 14 are lost.
        ok &= writeShort((short) ((length << 2) & 0xFFFC));
        position += 2;

        // position advances even when a write fails, so write failures are caught only through ok.
        if (!ok || position != byteCountEncoded) {
            return -1;
        }
        return position;
    }
}
