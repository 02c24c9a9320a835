/*
 * Carries two small fields that FrameHeader.parse unpacks from bit fields of a frame's first byte.
 */
package com.bellenix.app.noneui.RTV;

public class ControlHeader {
    final PacketBuffer buffer;
    public byte kind;
    public byte subKind;

    public ControlHeader(PacketBuffer buffer) {
        this.buffer = buffer;
    }
}
