/*
 * Parses a 6-byte frame header: a packed first byte, a byte whose low two bits become code, and a
 * big-endian int.
 */
package com.bellenix.app.noneui.RTV;

public class FrameHeader {
    public byte code;
    final PacketBuffer buffer;
    public ControlHeader header;
    public byte flag;
    public byte mode;
    public int value;

    public FrameHeader(PacketBuffer buffer) {
        this.buffer = buffer;
        this.header = new ControlHeader(buffer);
    }

    /**
     * Returns 6 on success or -1 when too few bytes remain. Fields read before a short input keep
     * their new values.
     */
    public int parse(byte[] data, int offset, int len) {
        int n = -1;
        if (len >= 1) {
            byte c = PacketBuffer.readByte(data, offset + 0);
            // First byte layout: bit 7 is flag, bits 6-5 kind, bits 4-2 subKind, bits 1-0 mode.
            this.flag = (byte) ((c >> 7) & 1);
            this.header.kind = (byte) ((c >> 5) & 3);
            this.header.subKind = (byte) ((c >> 2) & 7);
            this.mode = (byte) (c & 3);
            n = 0 + 1;
            len--;
            if (len < 1) {
                return -1;
            }
            this.code = (byte) (PacketBuffer.readByte(data, offset + n) & 3);
            n++;
            len--;
            if (len < 4) {
                return -1;
            }
            n += 4;
            len -= 4;
            this.value = PacketBuffer.readInt(data, (offset + n) - 4);
        }
        return n;
    }
}
