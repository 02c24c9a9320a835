/*
 * Encodes a version byte, a count byte and that many 5-byte entries. size() predicts the same
 * total, e.g. 3 entries give 17 bytes.
 */
package com.bellenix.app.noneui.RTV;

public class EntryList {
    final PacketBuffer buffer;
    public byte entryCount;
    public Entry[] entries;
    public byte version;

    public EntryList(PacketBuffer buffer) {
        this.buffer = buffer;
    }

    public int size() {
        return (this.entryCount * 5) + 2;
    }

    public int serialize() {
        this.buffer.writeByte(this.version);
        this.buffer.writeByte(this.entryCount);
        int len = 2;
        // entries must hold at least entryCount elements.
        for (int i = 0; i < this.entryCount; i++) {
            len += this.entries[i].serialize();
        }
        return len;
    }
}
