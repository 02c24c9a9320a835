/*
 * Declares a PacketBuffer subtype that adds no members of its own.
 */
package com.bellenix.app.noneui.RTV.descriptors;

import com.bellenix.app.noneui.RTV.PacketBuffer;

public class BvbMessageC extends PacketBuffer {
}
