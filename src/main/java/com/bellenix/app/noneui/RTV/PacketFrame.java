package com.bellenix.app.noneui.RTV;

/**
 * The 4-byte frame header in front of every signalling record: one byte with hi in the high nibble
 * and lo in the low nibble, an opcode byte and a 2-byte length (the bytes after this header). The
 * Packet follows it. Signalling frames carry hi 1.
 */
public class PacketFrame {
    public byte hi;
    public byte lo;
    public byte opcode;
    public short length;
    public Packet packet;
    final PacketBuffer buffer;

    public PacketFrame(PacketBuffer buffer) {
        this.buffer = buffer;
        this.packet = new Packet(buffer);
        this.hi = (byte) 1;
    }

    public int headerLength() {
        return 4;
    }

    /**
     * Writes the header and then the packet into the buffer. Returns the bytes written, or -1 when
     * a write fails.
     */
    public int serialize() {
        boolean ret = this.buffer.writeByte((byte) (((this.hi << 4) & 0xf0) | (this.lo & 0x0f)))
                & this.buffer.writeByte(this.opcode)
                & this.buffer.writeShort(Short.valueOf(this.length));
        int n = this.packet.serialize();
        if (!ret || n == -1) {
            return -1;
        }
        return headerLength() + n;
    }

    /**
     * Returns the bytes consumed, or -1 when len runs out.
     */
    public int parse(byte[] data, int offset, int len) {
        if (len < headerLength()) {
            return -1;
        }
        byte b = PacketBuffer.readByte(data, offset);
        this.hi = (byte) ((b >> 4) & 0x0f);
        this.lo = (byte) (b & 0x0f);
        this.opcode = PacketBuffer.readByte(data, offset + 1);
        this.length = PacketBuffer.readShort(data, offset + 2);
        int n = this.packet.parse(data, offset + headerLength(), len - headerLength());
        if (n == -1) {
            return -1;
        }
        return headerLength() + n;
    }

    // returns 0 when equal, otherwise a number telling which field differs first
    public int findMismatch(PacketFrame other) {
        if (this.hi != other.hi) {
            return 1;
        }
        if (this.lo != other.lo) {
            return 2;
        }
        if (this.opcode != other.opcode) {
            return 3;
        }
        if (this.length != other.length) {
            return 4;
        }
        int diff = this.packet.compare(other.packet);
        return diff == 0 ? 0 : 4 + diff;
    }
}
