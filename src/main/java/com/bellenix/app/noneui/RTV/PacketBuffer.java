/*
 * Fixed-capacity big-endian write buffer plus the static big-endian readers the packet classes
 * use. A write that would pass capacity writes nothing and returns false, and allocate() replaces
 * the array and rewinds position. The buffer also owns a PacketFrame, which initFrame creates and
 * encodeFrame fills.
 */
package com.bellenix.app.noneui.RTV;

public class PacketBuffer {
    public byte[] bytes = null;
    public int capacity = 0;
    public PacketFrame frame = null;
    public int position = 0;

    /**
     * Reads byte 8 as a type. When it is zero, the short at offset+9 is returned. Otherwise the
     * length at offset+9 and its payload are skipped, so length 5 gives the short at offset+16. -1
     * is also returned when the data is too short.
     */
    public static short readFieldAt(byte[] data, int offset) {
        int pos = 9;
        short ret = (short) -1;
        int len = data.length - offset;
        if (len >= 9) {
            if (readByte(data, offset + 8) != (byte) 0) {
                if (len < 11) {
                    return ret;
                }
                pos = readShort(data, offset + 9) + 11;
            }
            if (len >= pos + 2) {
                ret = readShort(data, offset + pos);
            }
        }
        return ret;
    }

    public static void copyBytes(byte[] src, int offset, byte[] dst, int n) {
        System.arraycopy(src, offset, dst, 0, n);
    }

    /**
     * Each byte is masked after shifting so sign extension cannot spill into higher bytes. For
     * example FF 00 00 01 reads as -16777215.
     */
    public static int readInt(byte[] bytes, int offset) {
        return ((((bytes[offset] << 24) & -16777216) + ((bytes[offset + 1] << 16) & 16711680)) + ((bytes[offset + 2] << 8) & 65280)) + (bytes[offset + 3] & 255);
    }

    public static short readShort(byte[] bytes, int offset) {
        return (short) (((short) ((bytes[offset] << 8) & 65280)) + ((short) (bytes[offset + 1] & 255)));
    }

    public static byte readByte(byte[] bytes, int offset) {
        return bytes[offset];
    }

    /**
     * initFrame() must run first. The arguments go into the packet's checksum and timestamp. With
     * a type 0 packet (11 bytes) and payload 100, frame length becomes 111, and the result adds
     * the frame's header length.
     */
    public int encodeFrame(short version, int payload) {
        this.frame.packet.checksum = version;
        this.frame.packet.timestamp = payload;
        this.frame.length = (short) (this.frame.packet.size() + payload);
        return (this.frame.headerLength() + this.frame.packet.size()) + payload;
    }

    protected void initFrame() {
        this.frame = new PacketFrame(this);
        this.frame.packet.sessionId = Config.ssrc;
    }

    public void allocate(int capacity) {
        this.bytes = new byte[capacity];
        this.capacity = capacity;
        this.position = 0;
    }

    public boolean writeByte(byte value) {
        if (this.position + 1 > this.capacity) {
            return false;
        }
        int i = this.position;
        this.position = i + 1;
        this.bytes[i] = value;
        return true;
    }

    /**
     * Writes the high byte first. The check runs before any byte is written, so a failed call
     * leaves position unchanged.
     */
    public boolean writeShort(Short value) {
        if (this.position + 2 > this.capacity) {
            return false;
        }
        int i = this.position;
        this.position = i + 1;
        this.bytes[i] = (byte) ((65280 & value.shortValue()) >> 8);
        i = this.position;
        this.position = i + 1;
        this.bytes[i] = (byte) (value.shortValue() & 255);
        return true;
    }

    public boolean writeInt(int value) {
        if (this.position + 4 > this.capacity) {
            return false;
        }
        int i = this.position;
        this.position = i + 1;
        this.bytes[i] = (byte) ((-16777216 & value) >> 24);
        i = this.position;
        this.position = i + 1;
        this.bytes[i] = (byte) ((16711680 & value) >> 16);
        i = this.position;
        this.position = i + 1;
        this.bytes[i] = (byte) ((65280 & value) >> 8);
        i = this.position;
        this.position = i + 1;
        this.bytes[i] = (byte) (value & 255);
        return true;
    }

    public boolean writeBytes(byte[] bs, int length) {
        if (this.position + length > this.capacity) {
            return false;
        }
        System.arraycopy(bs, 0, this.bytes, this.position, length);
        this.position += length;
        return true;
    }
}
