package com.bellenix.app.noneui.RTV.descriptors;

/**
 * Fixed-length control record.
 */
public class ControlRecord extends BvbNames {
    public int seqNumber;
    public byte flagA;
    public byte flagB;
    public byte flagC;
    public byte version = 1;
    public byte kind;
    public byte level;
    public int stampA;
    public int stampB;

    /** Constructs a ControlRecord and initializes frame defaults. */
    public ControlRecord() {
        // initFrame runs first. The defaults below (level 2, version 1, stampB 0) are then set on
        // top of it.
        initFrame();
        this.level = 2;
        this.version = 1;
        this.stampB = 0;
    }

    /**
     * The payload size must equal the bytes written: 4 + 1 + 1 + 4 + 4 = 14.
     */
    protected int size() {
        return 14;
    }

    /**
     * Serializes the control record to the local byte array.
     *
     * @return number of bytes written, or -1 on error
     */
    public int readRecord() {
        // Returns the total frame size. The last check requires header size plus 14 to equal it.
        int byteCountEncoded = encodeFrame((short) 259, size());
        allocate(byteCountEncoded);
        int position = frame.serialize();
        boolean ok;

        /* u32 sequence */
        if (position == -1) {
            return -1;
        }
        ok = true;
        if (writeInt(seqNumber)) {
            position += 4;
        } else {
            ok = false;
        }

        /* u8 flags/version packed */
        ok &= writeByte(
                (byte) ((byte) ((byte) ((byte) ((flagA << 7) & 0x80)
                                      + (byte) ((flagB << 6) & 0x40))
                                      + (byte) ((flagC << 2) & 0x3C))
                                      + (byte) (version & 0x03)));
        // Bit 7 is flagA, bit 6 is flagB, bits 5-2 are flagC and bits 1-0 are version. The masks
        // do not overlap, so the additions act as OR. For example, flagA 1, flagB 0, flagC 3 and
        // version 1 give 0x8D.
        position += 1;

        /* u8 kind/level packed */
        ok &= writeByte((byte) ((byte) ((kind << 6) & 0xC0)
                                   + (byte) ((level << 2) & 0x3C)));
        // Bits 7-6 are kind, bits 5-2 are level and bits 1-0 are zero. With the default kind 0 and
        // level 2, this byte is 0x08.
        position += 1;

        /* u32 stamp A  */
        if (writeInt(stampA)) {
            position += 4;
        } else {
            ok = false;
        }

        /* u32 stamp B */
        if (writeInt(stampB)) {
            position += 4;
        } else {
            ok = false;
        }

        // position advances even when a write fails, so write failures are caught only through ok.
        if (!ok || position != byteCountEncoded) {
            return -1;
        }
        return position;
    }
    
}
