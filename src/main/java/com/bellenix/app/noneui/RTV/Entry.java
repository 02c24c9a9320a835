/*
 * Encodes one list entry as a packed flag byte followed by a big-endian int.
 */
package com.bellenix.app.noneui.RTV;

public class Entry {
    public byte flagA;
    public byte flagB;
    public byte flagC;
    public byte flagD;
    public int value;
    final PacketBuffer buffer;

    public Entry(PacketBuffer buffer) {
        this.buffer = buffer;
    }

    public int serialize() {
        // Bit 7 holds flagA, bits 6-4 flagB, bits 3-2 flagC and bits 1-0 flagD. For example 1, 5,
        // 2, 3 packs to 0xDB.
        byte c = (byte) (((((this.flagA & 1) << 7) | ((this.flagB & 7) << 4)) | ((this.flagC & 3) << 2)) | (this.flagD & 3));
        this.buffer.writeByte(c);
        this.buffer.writeInt(this.value);
        return 5;
    }
}
