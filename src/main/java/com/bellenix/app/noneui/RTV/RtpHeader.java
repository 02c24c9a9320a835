/*
 * Writes a 12-byte header: 0x80 in byte 0, a 16-bit sequence at offset 2 that wraps from 65535 to
 * 0, zero at 4, and Config.ssrc at 8.
 */
package com.bellenix.app.noneui.RTV;

public class RtpHeader {
    protected static int headerSize = 12;
    protected int sequence = 0;

    protected void writeHeader(byte[] buffer) {
        buffer[0] = Byte.MIN_VALUE;
        ByteWriter.writeShort(buffer, 2, Short.valueOf((short) this.sequence));
        ByteWriter.writeInt(buffer, 4, 0);
        ByteWriter.writeInt(buffer, 8, Config.ssrc);
        this.sequence++;
        if (this.sequence > 65535) {
            this.sequence = 0;
        }
        headerSize = 12;
    }
}
