/*
 * Builds a fixed 6-byte header in a new array: version and csrcCount share byte 0, Config.ssrc
 * fills bytes 1-4, and payloadType sits in byte 5's high nibble.
 */
package com.bellenix.app.noneui.RTV;

public class SimpleHeader {
    byte[] bytes;
    public byte csrcCount;
    int length;
    public byte payloadType;
    public byte version = (byte) 2;

    SimpleHeader(byte payload) {
        this.payloadType = payload;
    }

    public int size() {
        return 6;
    }

    public int serialize() {
        this.length = size();
        this.bytes = new byte[this.length];
        this.bytes[0] = (byte) ((this.version << 4) & 240);
        byte[] bArr = this.bytes;
        bArr[0] = (byte) (bArr[0] | ((this.csrcCount & 15) & 255));
        ByteWriter.writeInt(this.bytes, 1, Config.ssrc);
        this.bytes[5] = (byte) ((this.payloadType << 4) & 240);
        // Since size() is fixed at 6, this returns 6.
        return this.length != 6 ? -1 : 6;
    }
}
