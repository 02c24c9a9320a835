/*
 * Two self-checks of header packets, each returning true only when everything matches.
 * checkHeaderOne tests encoding: it sets fields on a LogonRequestPacket, writes each one
 * big-endian into a local array, and compares that array with request.bytes after validate().
 * checkHeaderTwo tests decoding: it fills an ExtendedPacket the same way, parses the hand-built
 * bytes into a second ExtendedPacket, and requires findMismatch to report 0. The two methods share
 * no state; each builds fresh objects and a 500-byte scratch array.
 */
package com.bellenix.app.noneui.RTV.descriptors;

// Self-checks for the logon and extended packets: the expected bytes are built by hand
// and compared with the packet's encoding or with a parse of those bytes.
public class HeaderSelfTest {
    public boolean checkHeaderOne() {
        LogonRequestPacket request = new LogonRequestPacket();
        // initDefaults() runs first, so every assignment below overrides the default it gave that
        // field.
        request.initDefaults();
        // Only the first pos bytes of this 500-byte scratch array are ever compared.
        byte[] expected = new byte[500];

        int pos = 0;
        request.protocolVersion = (short) 0xffff;
        // Multi-byte fields go most significant byte first: 0xffff gives 0xff, 0xff, and uid 4
        // later gives 0x00, 0x00, 0x00, 0x04.
        expected[pos++] = (byte) (request.protocolVersion >> 8 & 0xff);
        expected[pos++] = (byte) (request.protocolVersion & 0xff);
        request.uid = 4;
        expected[pos++] = (byte) (request.uid >> 24 & 0xff);
        expected[pos++] = (byte) (request.uid >> 16 & 0xff);
        expected[pos++] = (byte) (request.uid >> 8 & 0xff);
        expected[pos++] = (byte) (request.uid & 0xff);
        request.magic = (short) 0xcccc;
        expected[pos++] = (byte) (request.magic >> 8 & 0xff);
        expected[pos++] = (byte) (request.magic & 0xff);
        request.clientType = (byte) 0xaa;
        expected[pos++] = request.clientType;
        request.encryptMode = (byte) 0xab;
        expected[pos++] = request.encryptMode;
        request.flags = 0;
        // flags occupies the top five bits of its byte, so flags 0 yields 0x00.
        expected[pos++] = (byte) (request.flags << 3 & 0xf8);
        // Bit 0 of flags picks the address width; with flags 0 the four-byte branch runs, and the
        // cast keeps the low eight bits, giving 0xcd, 0xce, 0xcf, 0xd0.
        if ((request.flags & 0x1) == 0) {
            request.ipAddress = new byte[4];
            for (int byteIndex = 0x00; byteIndex < 4; byteIndex++) {
                request.ipAddress[byteIndex] = (byte) (byteIndex + 0xcd);
                expected[pos++] = request.ipAddress[byteIndex];
            }
        } else {
            request.ipAddress = new byte[16];
            for (int byteIndex = 0x00; byteIndex < 16; byteIndex++) {
                request.ipAddress[byteIndex] = (byte) (byteIndex + 0xab);
                expected[pos++] = request.ipAddress[byteIndex];
            }
        }

        // validate() must return pos, which is 15 here (2+4+2+1+1+1+4), and then that many bytes
        // of request.bytes must equal expected.
        int expectedLength = request.validate();
        int actualLength = pos;
        boolean result = actualLength == expectedLength;
        // Stops at the first differing byte, so result stays true only if both the length and
        // every byte agree.
        for (int byteIndex = 0; byteIndex < expectedLength; byteIndex++) {
            if (request.bytes[byteIndex] != expected[byteIndex]) {
                result = false;
                break;
            }
        }
        return result;
    }

    public boolean checkHeaderTwo() {
        ExtendedPacket target = new ExtendedPacket();
        ExtendedPacket source = new ExtendedPacket();
        byte[] expected = new byte[500];

        int pos = 0;
        source.type = (short) 0xffff;
        expected[pos++] = (byte) (source.type >> 8 & 0xff);
        expected[pos++] = (byte) (source.type & 0xff);
        source.subType = (short) 0xffff;
        expected[pos++] = (byte) (source.subType >> 8 & 0xff);
        expected[pos++] = (byte) (source.subType & 0xff);
        // As an int this is -1, and every shift masked with 0xff still yields 0xff, so all four
        // bytes are 0xff.
        source.sessionId = 0xffffffff;
        expected[pos++] = (byte) (source.sessionId >> 24 & 0xff);
        expected[pos++] = (byte) (source.sessionId >> 16 & 0xff);
        expected[pos++] = (byte) (source.sessionId >> 8 & 0xff);
        expected[pos++] = (byte) (source.sessionId & 0xff);
        source.version = (byte) 0xed;
        expected[pos++] = source.version;
        source.mode = (byte) 0xaa;
        expected[pos++] = source.mode;
        // option 0 selects the four-byte width for both keyA and keyB below, so neither 16-byte
        // branch runs here.
        source.option = 0;
        expected[pos++] = (byte) (source.option << 3 & 0xf8);
        if ((source.option & 0x1) == 0) {
            source.keyA = new byte[4];
            for (int byteIndex = 0; byteIndex < 4; byteIndex++) {
                source.keyA[byteIndex] = (byte) (byteIndex + 0xcd);
                expected[pos++] = source.keyA[byteIndex];
            }
        } else {
            source.keyA = new byte[16];
            for (int byteIndex = 0; byteIndex < 16; byteIndex++) {
                source.keyA[byteIndex] = (byte) (byteIndex + 0xab);
                expected[pos++] = source.keyA[byteIndex];
            }
        }
        // The checksum sits between the two keys, and a second 0xeded value, tail, closes the
        // packet.
        source.checksum = (short) 0xeded;
        expected[pos++] = (byte) (source.checksum >> 8 & 0xff);
        expected[pos++] = (byte) (source.checksum & 0xff);
        if ((source.option & 0x1) == 0) {
            source.keyB = new byte[4];
            for (int byteIndex = 0; byteIndex < 4; byteIndex++) {
                source.keyB[byteIndex] = (byte) (byteIndex + 0xcd);
                expected[pos++] = source.keyB[byteIndex];
            }
        } else {
            source.keyB = new byte[16];
            for (int byteIndex = 0; byteIndex < 16; byteIndex++) {
                source.keyB[byteIndex] = (byte) (byteIndex + 0xab);
                expected[pos++] = source.keyB[byteIndex];
            }
        }
        source.tail = (short) 0xeded;
        expected[pos++] = (byte) (source.tail >> 8 & 0xff);
        expected[pos++] = (byte) (source.tail & 0xff);

        int startPosition = 0;
        // parse must report consuming exactly pos bytes, 23 here (2+2+4+1+1+1+4+2+4+2); only then
        // is target compared with source, and 0 from findMismatch means a pass.
        if (target.parse(expected, startPosition, pos) != pos) {
            return false;
        } else {
            return 0 == target.findMismatch(source);
        }
    }
}
