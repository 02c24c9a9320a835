/*
 * Encodes and decodes one packet record in a single layout: a big-endian session id and a type
 * byte; for a nonzero type, a 16-bit length and that many payload bytes; then a 16-bit checksum
 * and a 32-bit timestamp. serialize writes the record into the shared PacketBuffer, parse reads it
 * from a raw array, and size() gives its encoded length.
 */
package com.bellenix.app.noneui.RTV;

public class Packet {
    public byte[] payload;
    public int sessionId;
    public short checksum;
    public short length;
    public byte type;
    public int timestamp;
    final PacketBuffer buffer;

    public Packet(PacketBuffer buffer) {
        this.buffer = buffer;
    }

    public int size() {
        // Type 0 has no length or payload, giving 5 + 2 + 4 = 11 bytes. Other types take length +
        // 13, e.g. a 10-byte payload gives 23.
        return ((this.type == (byte) 0 ? 5 : this.length + 7) + 2) + 4;
    }

    // returns 0 when equal, otherwise a number telling which field differs first
    public int compare(Packet packet) {
        // Results: 1 means the session id differs, 2 the type, 3 the length and 4 the payload. For
        // type 0 the length and payload steps are skipped, so a differing checksum or timestamp
        // gives 3 or 4 instead of 5 or 6.
        int diff = 1;
        if (this.sessionId == packet.sessionId) {
            diff = 2;
            if (this.type == packet.type) {
                if (this.type != (byte) 0) {
                    diff = 3;
                    if (this.length != packet.length) {
                        return diff;
                    }
                    // Both payloads must hold at least length bytes.
                    for (int i = 0; i < this.length; i++) {
                        if (this.payload[i] != packet.payload[i]) {
                            return 4;
                        }
                    }
                    diff = 4;
                }
                diff++;
                if (this.checksum == packet.checksum) {
                    diff++;
                    if (this.timestamp == packet.timestamp) {
                        diff = 0;
                    }
                }
            }
        }
        return diff;
    }

    /**
     * Returns bytes consumed, or -1 when the data runs short. For example, type 1 with length 4
     * consumes 4+1+2+4+2+4 = 17.
     */
    public int parse(byte[] data, int offset, int len) {
        int n = 0;
        if (len >= 4) {
            n = 0 + 4;
            this.sessionId = PacketBuffer.readInt(data, offset + 0);
            len -= 4;
            if (len >= 1) {
                n++;
                len--;
                this.type = PacketBuffer.readByte(data, (offset + n) - 1);
                if (this.type != 0) {
                    if (len < 2) {
                        return -1;
                    }
                    n += 2;
                    len -= 2;
                    this.length = PacketBuffer.readShort(data, (offset + n) - 2);
                    // A zero or negative length (a short read as signed) skips the payload and
                    // leaves the payload field unchanged.
                    if (this.length > 0) {
                        if (len < this.length) {
                            return -1;
                        }
                        this.payload = new byte[this.length];
                        PacketBuffer.copyBytes(data, offset + n, this.payload, this.length);
                        n += this.length;
                        len -= this.length;
                    }
                } else {
                    this.length = (short) 0;
                }
                if (len < 2) {
                    return -1;
                }
                n += 2;
                len -= 2;
                this.checksum = PacketBuffer.readShort(data, (offset + n) - 2);
                if (len < 4) {
                    return -1;
                }
                n += 4;
                len -= 4;
                this.timestamp = PacketBuffer.readInt(data, (offset + n) - 4);
                return n;
            }
        }
        return -1;
    }

    public int serialize() {
        // The non-short-circuit & runs every write even after one fails. Any write that lacked
        // room makes the method return -1.
        boolean ret = true & this.buffer.writeInt(this.sessionId) & this.buffer.writeByte(this.type);
        int len = 5;
        if (this.type != 0) {
            ret &= this.buffer.writeShort(Short.valueOf(this.length));
            len += 2;
            if (this.length > 0) {
                ret &= this.buffer.writeBytes(this.payload, this.length);
                len += this.length;
            }
        }
        ret &= this.buffer.writeShort(Short.valueOf(this.checksum));
        len += 2;
        ret &= this.buffer.writeInt(this.timestamp);
        len += 4;
        // len must also match size(); the two agree whenever length is not negative.
        if (!ret || len != size()) {
            return -1;
        }
        return len;
    }
}
