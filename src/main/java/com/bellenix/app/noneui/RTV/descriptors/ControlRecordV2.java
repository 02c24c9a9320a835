package com.bellenix.app.noneui.RTV.descriptors;

/**
 * Control record with sequence, length and kind fields.
 */
public class ControlRecordV2 extends BvbNames {
    public int seqNumber;
    public short length;
    public byte kind;

    public ControlRecordV2() {
        initFrame();
    }

    protected int size() {
        // The payload size must match the writes: 4 + 2 + 1 = 7.
        return 7;
    }

    /**
     * Serializes the control record V2 to the local byte array.
     *
     * @return number of bytes written, or -1 on error
     */
    public int readRecord() {
        int byteCountEncoded = encodeFrame((short) 261, size());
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

        // length goes into the top 14 bits with the low 2 bits zero. For example, 10 is written as
        // 0x0028.
        ok &= writeShort((short) ((length << 2) & 0xFFFC));
        position += 2;

        ok &= writeByte(kind);
        position += 1;

        // The frame is rejected if any write failed or the byte total differs from the encoded
        // size.
        if (!ok || position != byteCountEncoded) {
            return -1;
        }
        return position;
    }
}
